/*
 * Gson reads status, message and a ContentItem list, and data is null rather than empty when the
 * reply lacks it.
 */
package app.api.response

import cn.pelsarix.swahilifm.model.ContentItem
import com.google.gson.annotations.SerializedName

class GetSearchResponse {
    @SerializedName("status")
    var status : Int = 0
    @SerializedName("data")
    var data : List<ContentItem>?= null
    @SerializedName("message")
    var message : String = ""
}
