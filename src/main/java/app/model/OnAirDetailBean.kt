/*
 * Holds one program item parsed by Gson, with ad fields, media and program URLs, schedule times,
 * favorite state, flags and nested host, history and selection lists. The class has a no-argument
 * constructor, so Gson runs the property initializers. Keys missing from the JSON therefore leave
 * strings empty and integers zero rather than null. The three lists have no default and stay null
 * when their keys are absent.
 */
package app.model

import cn.pelsarix.swahilifm.model.HostDetailBean
import com.google.gson.annotations.SerializedName

class OnAirDetailBean {

    @SerializedName("adImageUrl")
    var adImageUrl: String = ""
    @SerializedName("adInfoUrl")
    var adInfoUrl: String = ""
    @SerializedName("adText")
    var adText: String = ""
    @SerializedName("categoryId")
    var categoryId: String = ""
    @SerializedName("id")
    var id: String = ""
    @SerializedName("day")
    var day: String = ""
    @SerializedName("info")
    var info: String = ""
    @SerializedName("mediaUrl")
    var mediaUrl: String = ""
    @SerializedName("mediaUrl2")
    var mediaUrl2: String = ""
    @SerializedName("programUrl")
    var programUrl: String = ""
    @SerializedName("programId")
    var programId: String = ""
    @SerializedName("startTime")
    var startTime: String = ""
    @SerializedName("stopTime")
    var stopTime: String = ""
    @SerializedName("title")
    var title: String = ""
    @SerializedName("context")
    var context: String = ""
    /**
     * isFavorite and favoriteId arrive as strings, while the has- and canDownload flags are
     * integers.
     */
    @SerializedName("isFavorite")
    var isFavorite: String = ""
    @SerializedName("favoriteId")
    var favoriteId: String = ""
    @SerializedName("length")
    var length: String = ""
    @SerializedName("programState")
    var programState: String = ""
    @SerializedName("hasProgramList")
    var hasProgramList: Int = 0
    @SerializedName("hasSong")
    var hasSong: Int = 0
    @SerializedName("hasDocument")
    var hasDocument: Int = 0
    /**
     * history and selection share the MoreDetailBean element type, so code that reads one list can
     * read the other.
     */
    @SerializedName("history")
    var history: List<MoreDetailBean>? = null
    @SerializedName("hosts")
    var hosts: List<HostDetailBean>? = null
    @SerializedName("selection")
    var selection: List<MoreDetailBean>? = null
    @SerializedName("canDownload")
    var canDownload: Int = 0
    @SerializedName("programTitle")
    var programTitle: String = ""
    @SerializedName("messageAuthorization")
    var messageAuthorization: String = ""
    /**
     * With no annotation, Gson matches this to a JSON key named sign; it is the only nullable
     * string field.
     */
    var sign: String? = null
    @SerializedName("category")
    var category: String = ""

    /**
     * Prints every field, with string fields quoted and numbers, lists and sign unquoted; lists
     * print through their elements' own toString.
     */
    override fun toString(): String {
        return "OnAirDetailBean(adImageUrl='$adImageUrl', adInfoUrl='$adInfoUrl', adText='$adText', categoryId='$categoryId', id='$id', day='$day', info='$info', mediaUrl='$mediaUrl', mediaUrl2='$mediaUrl2', programUrl='$programUrl', programId='$programId', startTime='$startTime', stopTime='$stopTime', title='$title', context='$context', isFavorite='$isFavorite', favoriteId='$favoriteId', length='$length', programState='$programState', hasDocument=$hasDocument, history=$history, hosts=$hosts, selection=$selection, canDownload=$canDownload, programTitle='$programTitle', messageAuthorization='$messageAuthorization', sign=$sign, hasProgramList=$hasProgramList, hasSong=$hasSong, category='$category')"
    }


}
