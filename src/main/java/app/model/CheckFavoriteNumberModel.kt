/*
 * Carries the audio and video counts Gson reads from JSON, each zero when its key is absent.
 */
package app.model

import com.google.gson.annotations.SerializedName

class CheckFavoriteNumberModel {
    @SerializedName("audioNums")
    var audioNums: Int = 0

    @SerializedName("videoNums")
    var videoNums: Int = 0

    override fun toString(): String {
        return "CheckFavoriteNumberModel(audioNums=$audioNums, videoNums=$videoNums)"
    }
}
