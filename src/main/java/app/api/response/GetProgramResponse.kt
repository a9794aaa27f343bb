/*
 * Gson fills status, message and a nullable ArticleResponse from a reply, and data is null when
 * absent.
 */
package app.api.response

import app.model.ArticleResponse
import com.google.gson.annotations.SerializedName

class GetProgramResponse {
    @SerializedName("status")
    var status : Int = 0
    @SerializedName("data")
    var data : ArticleResponse? = null
    @SerializedName("message")
    var message : String = ""
}
