/*
 * Gson maps a reply's status, data and message keys onto these fields.
 */
package app.api.response

import app.model.CheckInResult
import com.google.gson.annotations.SerializedName

class CheckInResponse {
    @SerializedName("status")
    var status: Int = 0

    /**
     * Null when the reply has no data key, so read it with a null check.
     */
    @SerializedName("data")
    var data: CheckInResult? = null

    @SerializedName("message")
    var message: String = ""

    override fun toString(): String {
        return "CheckInResponse(status=$status, message='$message', data=$data)"
    }
}
