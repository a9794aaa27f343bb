/*
 * Gson fills these two fields from a reply's status and message keys, and keys that are absent
 * keep their defaults.
 */
package app.api.response

import com.google.gson.annotations.SerializedName

class BaseResponse {
    @SerializedName("status")
    var status: Int = 0

    @SerializedName("message")
    var message: String = ""

    override fun toString(): String {
        return "BaseResponse(status=$status, message='$message')"
    }
}
