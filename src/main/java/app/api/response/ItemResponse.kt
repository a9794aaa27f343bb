/*
 * Gson maps status, message and a DetailStatusResult into this class, and data is null without a
 * data key.
 */
package app.api.response

import app.model.DetailStatusResult
import com.google.gson.annotations.SerializedName

class ItemResponse(){
    @SerializedName("status")
    var status: Int =0

    @SerializedName("data")
    var data: DetailStatusResult? = null

    @SerializedName("message")
    var message: String =""

}
