/*
 * Gson target for the navi/naviLaneList reply: status and message alongside a list of LaneItem.
 * Fields keep their defaults when the JSON omits their keys.
 */
package cn.pelsarix.swahilifm.network.response

import cn.pelsarix.swahilifm.model.LaneItem
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class GetNavigateContentResponse : Serializable {
    @SerializedName("status")
    var status: Int = 0
    @SerializedName("message")
    var message: String = ""
    @SerializedName("data")
    var data: ArrayList<LaneItem> = arrayListOf()

    override fun toString(): String {
        return "GetNavigateContentResponse(status=$status, message='$message', data=$data)"
    }
}
