/*
 * Gson fills a reply's status, message and ContentItem list, and with no data key the list stays
 * empty.
 */
package app.api.response

import cn.pelsarix.swahilifm.model.ContentItem
import com.google.gson.annotations.SerializedName

class GetHistoryResponse {
    @SerializedName("status")
    var status:Int = 0

    @SerializedName("message")
    var message:String = ""

    @SerializedName("data")
    var data:ArrayList<ContentItem> = ArrayList()

    override fun toString(): String {
        return "GetHistoryResponse(status=$status, message='$message', data=$data)"
    }
}
