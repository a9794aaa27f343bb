/*
 * Gson target for the navi/naviList reply: status and message with a list of CategoryItem. Keys
 * missing from the JSON leave the defaults in place.
 */
package cn.pelsarix.swahilifm.network.response

import cn.pelsarix.swahilifm.model.CategoryItem
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class GetNavigateResponse: Serializable {
    @SerializedName("status")
    var status: Int = 0
    @SerializedName("message")
    var message: String = ""
    @SerializedName("data")
    var data: ArrayList<CategoryItem> = arrayListOf()

    override fun toString(): String {
        return "GetNavigateResponse(status=$status, message='$message', data=$data)"
    }
}
