/*
 * Gson fills status, message and PayInfo data from a reply, and data stays null if absent.
 */
package app.api.response

import app.model.PayInfo
import com.google.gson.annotations.SerializedName

class GetVideoResponse {
    @SerializedName("status")
    var status : Int = 0
    @SerializedName("data")
    var data : PayInfo? = null
    @SerializedName("message")
    var message : String = ""
}
