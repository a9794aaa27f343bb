/*
 * Gson splash settings whose defaults, fullScreen 1 and duration 3, apply when the JSON omits
 * those keys.
 */
package app.model

import com.google.gson.annotations.SerializedName

class SplashAdConfig {
    @SerializedName("fullScreen")
    var fullScreen: Int = 1
    @SerializedName("duration")
    var duration: Int = 3
    @SerializedName("pic")
    var pic: String = ""
    @SerializedName("url")
    var url: String = ""

}
