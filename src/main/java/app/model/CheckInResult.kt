/*
 * Gson result holding signedDay and the days list, which stays null, not empty, when the key is
 * missing.
 */
package app.model

import com.google.gson.annotations.SerializedName

class CheckInResult {
    override fun toString(): String {
        return "CheckInResult(signedDay=$signedDay, days=$days)"
    }
    @SerializedName("signedDay")
    var signedDay: Int = 0
    @SerializedName("days")
    var days: ArrayList<String>? = null
}
