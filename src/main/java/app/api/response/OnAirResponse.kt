/*
 * All three fields are nullable, so any key missing from the reply stays null after Gson parses
 * it.
 */
package app.api.response

import app.model.OnAirDetailBean
import com.google.gson.annotations.SerializedName

class OnAirResponse {
    @SerializedName("status")
    var status: Int? = null

    @SerializedName("data")
    var data: OnAirDetailBean ? =null

    @SerializedName("message")
    var message: String? = null

    override fun toString(): String {
        return "OnAirResponse(status=$status, data=$data, message=$message)"
    }
}
