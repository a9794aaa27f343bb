/*
 * Gson fills status, message and data from a reply, where data holds a CheckFavoriteNumberModel.
 */
package app.api.response

import app.model.CheckFavoriteNumberModel
import com.google.gson.annotations.SerializedName

class FavoritesNumberResponse {
    @SerializedName("status")
    var status: Int = 0

    @SerializedName("message")
    var message: String = ""

    /**
     * An absent data key keeps this freshly built model.
     */
    @SerializedName("data")
    var data: CheckFavoriteNumberModel = CheckFavoriteNumberModel()

    override fun toString(): String {
        return "FavoritesNumberResponse(status=$status, message='$message', data=$data)"
    }
}
