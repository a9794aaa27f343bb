/*
 * Gson binds the status, data and message keys to these fields, and data stays null when the reply
 * carries none.
 */
package app.api.response

import app.model.ColumnItem
import com.google.gson.annotations.SerializedName

class GetColumnProgramResponse {
    @SerializedName("status")
    var status : Int = 0
    @SerializedName("data")
    var data : ColumnItem? = null
    @SerializedName("message")
    var message : String = ""

    override fun toString(): String {
        return "GetColumnProgramResponse(status=$status, message='$message', data=$data)"
    }
}
