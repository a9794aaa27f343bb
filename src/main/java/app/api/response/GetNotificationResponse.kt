/*
 * Gson maps a reply's status and message, plus a ContentItem array, into data.
 */
package app.api.response

import cn.pelsarix.swahilifm.model.ContentItem
import com.google.gson.annotations.SerializedName

class GetNotificationResponse {
    @SerializedName("status")
    var status: Int = 0

    @SerializedName("message")
    var message: String = ""

    @SerializedName("data")
    var data: ArrayList<ContentItem> = ArrayList()

    /**
     * Shows data through ArrayList's toString, which prints each ContentItem in turn.
     */
    override fun toString(): String {
        return "GetNotificationResponse(status=$status, message='$message', data=$data)"
    }

}
