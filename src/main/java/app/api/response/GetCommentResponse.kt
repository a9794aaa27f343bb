/*
 * Gson parses a reply whose data key holds a list of CommentItem entries.
 */
package app.api.response

import app.model.CommentItem
import com.google.gson.annotations.SerializedName

class GetCommentResponse {
    @SerializedName("status")
    var status : Int = 0
    /**
     * Null rather than empty when data is missing, so check it before iterating.
     */
    @SerializedName("data")
    var data : List<CommentItem>?=null
    @SerializedName("message")
    var message : String = ""

    override fun toString(): String {
        return "GetCommentResponse(status=$status, message='$message', data=$data)"
    }


}
