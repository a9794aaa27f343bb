/*
 * Gson copies a reply's status, message and data keys into these fields.
 */
package app.api.response

import app.model.LikeNewsNumber
import com.google.gson.annotations.SerializedName

class CheckLikeNewsNumberResponse {
    @SerializedName("status")
    var status:Int = 0

    @SerializedName("message")
    var message:String = ""

    /**
     * A reply that lacks data leaves this preset object in place rather than null.
     */
    @SerializedName("data")
    var data: LikeNewsNumber = LikeNewsNumber()

    override fun toString(): String {
        return "CheckLikeNewsNumberResponse(status=$status, message='$message', data=$data)"
    }
}
