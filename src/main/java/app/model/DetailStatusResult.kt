/*
 * Wraps a single detailStatus integer from JSON, zero when the key is absent.
 */
package app.model

import com.google.gson.annotations.SerializedName

class DetailStatusResult {
    @SerializedName("detailStatus")
    var detailStatus: Int = 0
}
