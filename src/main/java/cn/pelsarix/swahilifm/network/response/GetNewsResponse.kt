/*
 * Gson target for the navi/naviDetailList reply, whose data is a single NewsModel object rather
 * than a list. Missing keys keep their defaults.
 */
package cn.pelsarix.swahilifm.network.response

import cn.pelsarix.swahilifm.model.NewsModel
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class GetNewsResponse : Serializable {
    @SerializedName("status")
    var status: Int = 0
    @SerializedName("message")
    var message: String = ""
    @SerializedName("data")
    var data: NewsModel = NewsModel()

    override fun toString(): String {
        return "GetNewsResponse(status=$status, message='$message', data=$data)"
    }
}
