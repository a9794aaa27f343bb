/*
 * A schedule slot that Gson reads from JSON. It carries time, endTime and columnId alongside the
 * title, pic, content and mediaUrl fields.
 */
package cn.pelsarix.swahilifm.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ScheduleItem : Serializable {
    @SerializedName("title")
    var title = ""

    @SerializedName("id")
    var id = 0

    @SerializedName("pic")
    var pic = ""

    @SerializedName("content")
    var content = ""

    @SerializedName("mediaUrl")
    var mediaUrl = ""

    @SerializedName("time")
    var time = ""

    @SerializedName("columnId")
    var columnId = 0

    @SerializedName("endTime")
    var endTime = ""

    var status = 0


    override fun toString(): String {
        return "ScheduleItem(title='$title', id=$id, pic='$pic', content='$content', mediaUrl='$mediaUrl', time='$time', columnId=$columnId, endTime='$endTime', status=$status)"
    }
}
