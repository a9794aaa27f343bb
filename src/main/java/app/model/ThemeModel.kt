/*
 * Wraps the theme string read from JSON, empty when the key is absent.
 */
package app.model

import com.google.gson.annotations.SerializedName

class ThemeModel {
    override fun toString(): String {
        return "ThemeModel(theme='$theme')"
    }

    @SerializedName("theme")
    var theme: String = ""
}
