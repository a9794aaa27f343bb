/*
 * Gson maps a reply with a ScheduleItem array under data, and the list is empty when that key is
 * absent.
 */
package app.api.response

import cn.pelsarix.swahilifm.model.ScheduleItem
import com.google.gson.annotations.SerializedName

class GetScheduleResponse {
    @SerializedName("status")
    var status : Int =0

    @SerializedName("message")
    var message : String =""

    @SerializedName("data")
    var data : ArrayList<ScheduleItem> = ArrayList()
}
