/*
 * Gson bean for a reply whose data is one SplashAdConfig. Status and message default to 0 and
 * empty.
 */
package app.api.response

import app.model.SplashAdConfig
import com.google.gson.annotations.SerializedName

class SplashResponse {
    @SerializedName("status")
    var status : Int =0
    /**
     * Payload type is SplashAdConfig; null when the data key is absent.
     */
    @SerializedName("data")
    var data : SplashAdConfig? =null
    @SerializedName("message")
    var message : String =""
}
