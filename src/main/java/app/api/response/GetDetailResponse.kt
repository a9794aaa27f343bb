/*
 * Gson turns a reply's status, data and message into these fields, with data being a single
 * DetailModel.
 */
package app.api.response

import app.model.DetailModel
import com.google.gson.annotations.SerializedName

class GetDetailResponse {
    @SerializedName("status")
    var status : Int = 0
    /**
     * Stays null without a data key.
     */
    @SerializedName("data")
    var data : DetailModel? = null
    @SerializedName("message")
    var message : String = ""

    override fun toString(): String {
        return "GetDetailResponse(status=$status, message='$message', data=$data)"
    }


}
