/*
 * A program entry that Gson reads from the keys id, title, content, pic, mediaUrl and time. Text
 * fields default to empty strings, and nothing here is stored through ORMLite.
 */
package cn.pelsarix.swahilifm.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

// {"title":"program", "pic":"https://www.xxx.jpg", "content":"this is a program..."}
class ProgramItem : Serializable {
    @SerializedName("id")
    var id: Int = 0

    @SerializedName("title")
    var title = ""

    @SerializedName("content")
    var content = ""

    @SerializedName("pic")
    var pic = ""

    @SerializedName("mediaUrl")
    var mediaUrl: String = ""

    @SerializedName("time")
    var time = ""

    override fun toString(): String {
        return "ProgramItem(title='$title', content='$content', id=$id, pic='$pic', mediaUrl='$mediaUrl', time='$time')"
    }
}
