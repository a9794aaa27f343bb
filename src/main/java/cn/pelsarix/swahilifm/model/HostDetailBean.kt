/*
 * Host details read by Gson from hostId, hostName and hostUrl. Each field stays null when its key
 * is absent.
 */
package cn.pelsarix.swahilifm.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class HostDetailBean : Serializable {
    @SerializedName("hostId")
    var hostId: String? = null

    @SerializedName("hostName")
    var hostName: String? = null

    @SerializedName("hostUrl")
    var hostUrl: String? = null
}
