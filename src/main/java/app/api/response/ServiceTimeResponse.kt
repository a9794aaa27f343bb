/*
 * Gson bean for a reply carrying one TimeInfo. Status stays 0 and message empty when missing.
 */
package app.api.response

import app.model.TimeInfo
import com.google.gson.annotations.SerializedName

class ServiceTimeResponse {
    @SerializedName("status")
    var status : Int = 0
    /**
     * Carries a TimeInfo; remains null if the reply has no data.
     */
    @SerializedName("data")
    var data : TimeInfo? = null
    @SerializedName("message")
    var message : String= ""
}
