/*
 * Gson fills the status, message and LiveModel list of a reply; the list starts empty, so an
 * absent data key yields no entries.
 */
package app.api.response

import app.model.LiveModel
import com.google.gson.annotations.SerializedName

class GetLiveChannelResponse {
    @SerializedName("status")
    var status: Int = 0

    @SerializedName("message")
    var message: String = ""

    @SerializedName("data")
    var data: ArrayList<LiveModel> = ArrayList()

    override fun toString(): String {
        return "GetLiveChannelResponse(status=$status, message='$message', data=$data)"
    }
}
