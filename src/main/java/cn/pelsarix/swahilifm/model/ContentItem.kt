/*
 * One content entry that Gson builds from JSON and ORMLite saves as a row of the history table,
 * with id as the primary key. Only fields marked @DatabaseField become columns. The rest, such as
 * favorite, duration, style or data, exist only in memory and in JSON. An entry can hold child
 * entries in data, so the same type serves both single items and grouped lists.
 */
package cn.pelsarix.swahilifm.model

import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

import java.io.Serializable

/**
 * 主页频道适配器-item
 */
@DatabaseTable(tableName = "history")
class ContentItem : Serializable {
    @SerializedName("title")
    @DatabaseField(columnName = "title")
    var title = ""

    @SerializedName("id")
    @DatabaseField(columnName = "id", id = true)
    var id = 0

    @SerializedName("pic")
    @DatabaseField(columnName = "pic")
    var pic = ""

    /**
     * The default of -1 lets a missing type key be told apart from 0. Gson keeps these initial
     * values because the class has a no-arg constructor.
     */
    @SerializedName("type")
    @DatabaseField(columnName = "type")
    var type = -1

    @SerializedName("url")
    @DatabaseField(columnName = "url")
    var url = ""

    @SerializedName("category")
    @DatabaseField(columnName = "category")
    var category = ""

    @SerializedName("date")
    @DatabaseField(columnName = "date")
    var date = ""

    @DatabaseField(columnName = "lastModified")
    var lastModified = 0L

    @SerializedName("favorite")
    var favorite = 0 //是否喜欢

    @SerializedName("favoriteId")
    var favoriteId = 0

    @SerializedName("duration")
    var duration = 0

    @SerializedName("content")
    var content = ""

    @SerializedName("heavy")
    var heavy = 0

    @SerializedName("startTime")
    @DatabaseField(columnName = "startTime")
    var startTime = ""

    @SerializedName("tags")
    @DatabaseField(columnName = "tags")
    var tags = ""

    /**
     * This list is nullable and not stored. toString prints each child through that child's own
     * toString.
     */
    @SerializedName("data")
    var data: ArrayList<ContentItem>? = null //component item

    @SerializedName("style")
    var style = 2

    @SerializedName("row")
    var row = 1 //行数

    @SerializedName("showTitle")
    var showTitle = 1 //是否显示标题

    @SerializedName("praiseNums")
    var praiseNums = 0 //点赞数

    @SerializedName("naviDetailType")
    var naviDetailType = 0

    @SerializedName("info")
    var info = ""

    // 属性生成 JVM 方法 isPays() 与 setPays(int)
    @SerializedName("isPays")
    var isPays = 0 //是否收费

    @SerializedName("integral")
    var integral = 0 // 需要积分

    /**
     * This field has neither annotation. It is never stored, and Gson still fills it from a
     * checked key by its field name.
     */
    var checked = false

    @SerializedName("redTitle")
    var redTitle = 0

    var liked = false

    /**
     * 显示标题
     */
    fun showTitle(): String {
        return title
    }

    override fun toString(): String {
        return "ContentItem(title='$title', id=$id, pic='$pic', type=$type, url='$url', category='$category', date='$date', lastModified=$lastModified, favorite=$favorite, favoriteId=$favoriteId, duration=$duration, content='$content', heavy=$heavy, startTime='$startTime', tags='$tags', data=$data, style=$style, row=$row, showTitle=$showTitle, praiseNums=$praiseNums, naviDetailType=$naviDetailType, info='$info', isPays=$isPays, integral=$integral, redTitle=$redTitle, checked=$checked, liked=$liked)"
    }
}
