/*
 * Gson binds a reply's status, message and ThemeModel data, and the model stays null when data is
 * missing.
 */
package app.api.response

import app.model.ThemeModel
import com.google.gson.annotations.SerializedName

class GetThemeResponse {
    @SerializedName("status")
    var status : Int = 0
    @SerializedName("data")
    var data : ThemeModel? = null
    @SerializedName("message")
    var message : String = ""

    override fun toString(): String {
        return "GetThemeResponse(status=$status, message='$message', data=$data)"
    }

}
