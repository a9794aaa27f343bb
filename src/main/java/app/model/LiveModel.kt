/*
 * Describes a live item that Gson can fill by JSON key, or that code can build directly from a
 * title and a media URL.
 */
package app.model

import com.google.gson.annotations.SerializedName

class LiveModel {

    /**
     * The no-argument constructor lets Gson create instances with the field defaults in place.
     */
    constructor()

    /**
     * Sets only title and mediaUrl; id stays 0 and the other strings stay empty.
     */
    constructor(title: String, mediaUrl: String) {
        this.title = title
        this.mediaUrl = mediaUrl
    }

    @SerializedName("id")
    var id: Int = 0

    @SerializedName("title")
    var title: String = ""

    @SerializedName("content")
    var content: String = ""

    @SerializedName("pic")
    var pic: String = ""

    @SerializedName("mediaUrl")
    var mediaUrl: String = ""

    override fun toString(): String {
        return "LiveModel(id=$id, title='$title', content='$content', pic='$pic', mediaUrl='$mediaUrl')"
    }

}
