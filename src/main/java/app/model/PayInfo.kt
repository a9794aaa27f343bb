/*
 * Gson holder for a payment status, defaulting to 1, and payInfo text.
 */
package app.model

import com.google.gson.annotations.SerializedName

class PayInfo {
    @SerializedName("payStatus")
    var payStatus = 1
    @SerializedName("payInfo")
    var payInfo = ""

}
