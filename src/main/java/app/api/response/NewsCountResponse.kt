/*
 * Gson bean for a reply carrying one NewsCount. Status stays 0 and message empty when those keys
 * are missing.
 */
package app.api.response

import app.model.NewsCount
import com.google.gson.annotations.SerializedName

class NewsCountResponse {
    @SerializedName("status")
    var status : Int =0
    /**
     * Holds a NewsCount; stays null when the data key is missing.
     */
    @SerializedName("data")
    var data : NewsCount?=null
    @SerializedName("message")
    var message : String =""
}
