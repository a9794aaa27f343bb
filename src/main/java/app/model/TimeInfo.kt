/*
 * Gson maps one time string here, empty when the key is absent.
 */
package app.model

import com.google.gson.annotations.SerializedName

class TimeInfo {

    @SerializedName("time")
    var time: String = ""


}
