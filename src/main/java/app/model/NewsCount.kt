/*
 * Carries a news count that Gson parses from the key "count". It is zero when the key is absent.
 */
package app.model

import com.google.gson.annotations.SerializedName

class NewsCount {
    @SerializedName("count")
    var count: Int = 0
}
