/*
 * Gson deserializes status, message and data from a reply, and a missing data key leaves the
 * preset FavoriteData.
 */
package app.api.response

import app.model.FavoriteData
import com.google.gson.annotations.SerializedName

class FavoriteResponse {
    @SerializedName("status")
    var status: Int = 0

    @SerializedName("message")
    var message: String = ""

    @SerializedName("data")
    var data: FavoriteData = FavoriteData()

    override fun toString(): String {
        return "FavoriteResponse(status=$status, message='$message', data=$data)"
    }
}
