/*
 * A news payload holding two ContentItem lists, top and data. Each list is empty rather than null
 * when its key is missing.
 */
package cn.pelsarix.swahilifm.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

//{"top":[],"data":[]}
class NewsModel : Serializable {
    @SerializedName("top")
    var top = ArrayList<ContentItem>()

    @SerializedName("data")
    var data = ArrayList<ContentItem>()

    override fun toString(): String {
        return "NewsModel(top=$top, data=$data)"
    }
}
