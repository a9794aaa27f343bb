/*
 * Gson reads a reply whose data key is an array of ContentItem objects into an ArrayList.
 */
package app.api.response

import cn.pelsarix.swahilifm.model.ContentItem
import com.google.gson.annotations.SerializedName

class GetFavoriteResponse {
    @SerializedName("status")
    var status: Int = 0

    @SerializedName("message")
    var message: String = ""

    /**
     * Stays empty when data is absent.
     */
    @SerializedName("data")
    var data: ArrayList<ContentItem> = ArrayList()

    override fun toString(): String {
        return "GetFavoriteResponse(status=$status, message='$message', data=$data)"
    }
}
