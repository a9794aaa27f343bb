/*
 * Describes one program episode that is both parsed from JSON by Gson and stored as a row of the
 * ORMLite table download_record. Fields with @DatabaseField go to the table. Fields without it are
 * not stored, including length, hosts, the ad fields, canDownload and the trailing counters. Gson
 * still maps those fields, either by their @SerializedName key or by their field name. Each table
 * row is identified by downloadId.
 */
package app.model

import cn.pelsarix.swahilifm.model.HostDetailBean

import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "download_record")
class MoreDetailBean{
    @SerializedName("programUrl")
    @DatabaseField(columnName = "programUrl")
    var programUrl: String=""

    @SerializedName("title")
    @DatabaseField(columnName = "title")
    var title: String=""

    @SerializedName("programTitle")
    @DatabaseField(columnName = "programTitle")
    var programTitle: String =""

    @SerializedName("day")
    @DatabaseField(columnName = "day")
    var day: String=""

    @SerializedName("length")
    var length: String=""

    @SerializedName("categoryId")
    @DatabaseField(columnName = "categoryId")
    var categoryId: String=""

    @SerializedName("programId")
    @DatabaseField(columnName = "programId")
    var programId: String=""

    @SerializedName("adImageUrl")
    var adImageUrl: String=""

    @SerializedName("adText")
    var adText: String=""

    @SerializedName("adInfoUrl")
    var adInfoUrl: String=""

    @SerializedName("time")
    @DatabaseField(columnName = "time")
    var time: String=""

    /**
     * Nullable, unlike the string fields, so it stays null when the JSON gives no hosts list and
     * callers must check it.
     */
    @SerializedName("hosts")
    var hosts: MutableList<HostDetailBean>?=null

    @SerializedName("mediaUrl")
    @DatabaseField(columnName = "mediaUrl")
    var mediaUrl: String=""

    @SerializedName("programType")
    @DatabaseField(columnName = "programType")
    var programType: String=""

    /**
     * Primary key of download_record (id = true, not generated). The caller must set it before a
     * row can be created, updated or looked up.
     */
    @DatabaseField(columnName = "downloadId",id = true)
    var downloadId: String=""

    @DatabaseField(columnName = "downloadState")
    var downloadState:Int=0

    @SerializedName("hasDocument")
    @DatabaseField(columnName = "hasDocument")
    var hasDocument: Int=0

    @SerializedName("isFavorite")
    @DatabaseField(columnName = "isFavorite")
    var isFavorite: String=""

    @SerializedName("favoriteId")
    @DatabaseField(columnName = "favoriteId")
    var favoriteId: String=""

    @SerializedName("id")
    @DatabaseField(columnName = "id")
    var id: String=""

    @SerializedName("info")
    @DatabaseField(columnName = "info")
    var info: String=""

    @SerializedName("canDownload")
    var canDownload: String=""

    @SerializedName("baseId")
    @DatabaseField(columnName = "baseId")
    var baseId: String=""

    @SerializedName("detail")
    @DatabaseField(columnName = "detail")
    var detail: String=""

    @DatabaseField(columnName = "hasSong")
    @SerializedName("hasSong")
    var hasSong: Int=0

    /**
     * downloaded and the fields below have no column, so records loaded from download_record
     * always start with false and zeros here.
     */
    var downloaded:Boolean=false

    var newItem = 0

    var hasRead = 0

    var max = 0L

    var progress = 0L

    override fun toString(): String {
        return "MoreDetailBean(programUrl='$programUrl', title='$title', programTitle='$programTitle', day='$day', length='$length', categoryId='$categoryId', programId='$programId', adImageUrl='$adImageUrl', adText='$adText', adInfoUrl='$adInfoUrl', time='$time', hosts=$hosts, mediaUrl='$mediaUrl', programType='$programType', downloadId='$downloadId', downloadState=$downloadState, hasDocument=$hasDocument, isFavorite='$isFavorite', favoriteId='$favoriteId', id='$id', info='$info', canDownload='$canDownload', baseId='$baseId', detail='$detail', hasSong=$hasSong, newItem=$newItem, hasRead=$hasRead, max=$max, progress=$progress)"
    }


}
