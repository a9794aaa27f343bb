/*
 * Describes a notification that Gson fills by JSON key. Every string defaults to empty, and id and
 * type default to zero, when a key is absent.
 */
package app.model

import com.google.gson.annotations.SerializedName

class NotificationItem {
    @SerializedName("id")
    var id: Int = 0

    @SerializedName("type")
    var type: Int = 0

    @SerializedName("content")
    var content: String = ""

    @SerializedName("title")
    var title: String = ""

    @SerializedName("pic")
    var pic: String = ""

    @SerializedName("url")
    var url: String = ""

    @SerializedName("category")
    var category: String = ""

    /**
     * Kept as the raw string from the JSON; no date parsing happens here.
     */
    @SerializedName("date")
    var date: String = ""

    override fun toString(): String {
        return "NotificationItem(content='$content', title='$title', id=$id, pic='$pic', type=$type, url='$url', category='$category', date='$date')"
    }


}
