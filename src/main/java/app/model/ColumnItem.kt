/*
 * Maps one column object from JSON, including its nested ProgramItem list.
 */
package app.model

import cn.pelsarix.swahilifm.model.ProgramItem
import com.google.gson.annotations.SerializedName

class ColumnItem {

    @SerializedName("title")
    var title: String = ""
    @SerializedName("content")
    var content: String = ""
    @SerializedName("id")
    var id = 0
    @SerializedName("pic")
    var pic: String = ""
    /**
     * Starts empty, so a response without a data key yields an empty list rather than null.
     */
    @SerializedName("data")
    var data: ArrayList<ProgramItem> = ArrayList()
    override fun toString(): String {
        return "ColumnItem(title='$title', content='$content', id=$id, pic='$pic', data=$data)"
    }
}
