/*
 * Holds one comment parsed by Gson, with counts, ids and author details.
 */
package app.model

import com.google.gson.annotations.SerializedName

class CommentItem {
    @SerializedName("dingNum")
    var dingNum: Int = 0
    @SerializedName("id")
    var id: Int = 0
    @SerializedName("commentId")
    var commentId: Int = 0
    @SerializedName("newsId")
    var newsId: Int = 0
    /**
     * Has no SerializedName, so Gson falls back to its field naming for liked and it stays false
     * when no matching key arrives.
     */
    var liked: Boolean = false

    @SerializedName("content")
    var content: String = ""
    @SerializedName("nickName")
    var nickName: String = ""
    @SerializedName("time")
    var time: String = ""
    @SerializedName("userIcon")
    var userIcon: String = ""
}
