/*
 * Holds an article response that Gson fills by JSON key. The non-null defaults, such as the empty
 * title and the empty data list, remain when a key is absent.
 */
package app.model

import cn.pelsarix.swahilifm.model.ContentItem

import com.google.gson.annotations.SerializedName

class ArticleResponse {

    @SerializedName("pic")
    var pic: String? = null

    @SerializedName("content")
    var content: String? = null

    @SerializedName("integral")
    var integral: Int = 0

    @SerializedName("isPays")
    var isPays: Int = 0

    @SerializedName("title")
    var title: String = ""

    /**
     * Starts as an empty list, so callers can iterate it even when the JSON has no "data" key.
     */
    @SerializedName("data")
    var data: ArrayList<ContentItem> = ArrayList()



}
