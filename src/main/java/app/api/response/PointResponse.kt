/*
 * Gson bean holding a status, a message and one IntegralBean, which is null if absent.
 */
package app.api.response

import app.model.IntegralBean
import com.google.gson.annotations.SerializedName

class PointResponse {
    @SerializedName("status")
    var status: Int = 0
    @SerializedName("message")
    var message: String = ""
    @SerializedName("data")
    var data: IntegralBean? = null
}
