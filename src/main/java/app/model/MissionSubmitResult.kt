/*
 * Holds the integral value returned in JSON, zero when the key is missing.
 */
package app.model

import com.google.gson.annotations.SerializedName

class MissionSubmitResult {
    @SerializedName("integral")
    var integral: Int = 0
    override fun toString(): String {
        return "MissionSubmitResult(integral=$integral)"
    }
}
