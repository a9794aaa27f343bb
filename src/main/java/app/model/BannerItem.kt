/*
 * Holds one banner parsed by Gson; id defaults to 1, not 0, when the JSON omits it.
 */
package app.model

import com.google.gson.annotations.SerializedName

class BannerItem {
    @SerializedName("id")
    var id: Int = 1

    @SerializedName("title")
    var title: String = ""
    @SerializedName("pic")
    var pic: String = ""
    @SerializedName("url")
    var url: String = ""
}
