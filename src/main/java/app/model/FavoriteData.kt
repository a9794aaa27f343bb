/*
 * Carries a single id read by Gson, zero when absent.
 */
package app.model

import com.google.gson.annotations.SerializedName

class FavoriteData {
    @SerializedName("id")
    var id : Int = 0

    override fun toString(): String {
        return "FavoriteData(id=$id)"
    }
}
