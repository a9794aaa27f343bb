/*
 * Gson reads status, data and message from a reply into these fields, with data being a
 * MissionSubmitResult.
 */
package app.api.response

import app.model.MissionSubmitResult
import com.google.gson.annotations.SerializedName

class SubmitMissionResponse {

    @SerializedName("status")
    var status: Int = 0

    /**
     * Null when no data key arrives.
     */
    @SerializedName("data")
    var data: MissionSubmitResult? = null

    @SerializedName("message")
    var message: String = ""

    override fun toString(): String {
        return "SubmitMissionResponse(status=$status, message='$message', data=$data)"
    }
}
