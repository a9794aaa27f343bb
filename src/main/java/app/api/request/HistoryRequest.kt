/*
 * Every envelope field is fixed when the object is built from a UserSession and DeviceInfo. Only
 * the data part is filled in later, through setHistory.
 */
package app.api.request

import app.model.UserSession
import cn.pelsarix.swahilifm.util.DeviceInfo
import com.google.gson.annotations.SerializedName

/**
 * Whole body of history/updateHistory: the usual envelope fields taken from the session, with the
 * history under "data" (not signed).
 */
class HistoryRequest(session: UserSession) {
    @SerializedName("session")
    private val session: String = session.session

    /**
     * Always sent as the constant 0; nothing here changes it.
     */
    @SerializedName("os")
    private val os: Int = 0

    @SerializedName("date")
    private val date: String = session.date

    @SerializedName("systemVersion")
    private val systemVersion: String = DeviceInfo.osVersion

    @SerializedName("version")
    private val version: String = DeviceInfo.versionName

    /**
     * Null until setHistory runs. Whether Gson then writes "data": null or leaves the key out
     * depends on the Gson instance's serializeNulls setting.
     */
    @SerializedName("data")
    private var history: HistoryItems? = null

    fun setHistory(history: HistoryItems) {
        this.history = history
    }
}
