/*
 * Carries a like count that Gson parses from the JSON key "count". It stays zero when the key is
 * absent.
 */
package app.model

import com.google.gson.annotations.SerializedName

class LikeNewsNumber {
    @SerializedName("count")
    var count: Int = 0

    override fun toString(): String {
        return "LikeNewsNumber(count=$count)"
    }
}
