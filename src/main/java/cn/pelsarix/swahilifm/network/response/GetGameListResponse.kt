/*
 * Holds the parsed game/list reply for Gson. Status and message sit beside a list of BannerItem,
 * and each field keeps its default whenever its key is absent from the JSON.
 */
package cn.pelsarix.swahilifm.network.response

import app.model.BannerItem
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class GetGameListResponse : Serializable {
    @SerializedName("status")
    var status: Int = 0
    @SerializedName("message")
    var message: String = ""
    @SerializedName("data")
    var data: ArrayList<BannerItem> = arrayListOf()

    override fun toString(): String {
        return "GetNavigateContentResponse(status=$status, message='$message', data=$data)"
    }
}
