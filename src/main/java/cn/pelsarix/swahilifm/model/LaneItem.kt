/*
 * One lane of grouped content as Gson reads it from JSON: display settings plus the ContentItem
 * list in data.
 */
package cn.pelsarix.swahilifm.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * 泳道item
 */
class LaneItem : Serializable {
    var combinationLane: LaneItem? = null

    @SerializedName("title")
    var title = ""

    @SerializedName("id")
    var id = 0

    @SerializedName("showTitle")
    var showTitle = 1  // 1:显示 0 : 不显示

    @SerializedName("style")
    var style = 0

    @SerializedName("row")
    var row = 0

    @SerializedName("showDetail")
    var showDetail = 0

    @SerializedName("ad")
    var ad = 0 //是否有广告


    @SerializedName("imageRatio")
    var imageRatio = 0


    @SerializedName("type")
    var type = 0


    /**
     * Starts as an empty list, so a lane whose JSON lacks data has no items instead of null.
     */
    @SerializedName("data")
    var data = ArrayList<ContentItem>()


    override fun toString(): String {
        return "LaneItem(title='$title', id=$id, showTitle=$showTitle, style=$style, row=$row, showDetail=$showDetail, ad=$ad, imageRatio=$imageRatio, type=$type, data=$data)"
    }
}
