/*
 * Describes one content item's detail as parsed from JSON by Gson: text fields, category, media
 * URLs, favorite state and a list of related ContentItem entries. Each scalar has a default, so
 * missing keys leave empty strings or zero. toString prints every field except cachedText.
 */
package app.model

import cn.pelsarix.swahilifm.model.ContentItem
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DetailModel {
    @SerializedName("id")
    var id: Int = 0

    @SerializedName("title")
    var title: String = ""
    @SerializedName("content")
    var content: String = ""
    @SerializedName("pic")
    var pic: String = ""
    @SerializedName("author")
    var author: String = ""
    @SerializedName("source")
    var source: String = ""

    @SerializedName("category")
    var category: String = ""
    @SerializedName("categoryId")
    var categoryId: Int = 0

    @SerializedName("audioUrl")
    var audioUrl: String = ""
    @SerializedName("videoUrl")
    var videoUrl: String = ""

    /**
     * 预收藏状态，1收藏 0未收藏
     */
    @SerializedName("favorite")
    var favorite: Int = 0

    @SerializedName("favoriteId")
    var favoriteId: Int = 0

    /**
     * Stays null, not an empty list, when the response omits related, so callers have to check it
     * before iterating.
     */
    @SerializedName("related")
    var related: MutableList<ContentItem>? = null

    /**
     * 本地处理用，后处理
     */
    @Expose(serialize = false,deserialize = false)
    var cachedText: String = ""

    override fun toString(): String {
        return "DetailModel(title='$title', id=$id, content='$content', pic='$pic', author='$author', source='$source', category='$category', categoryId=$categoryId, audioUrl='$audioUrl', videoUrl='$videoUrl', favorite=$favorite, favoriteId=$favoriteId, related=$related)"
    }
}
