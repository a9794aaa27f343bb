/*
 * Keeps the current user's session, profile and display settings in memory, loading them from
 * PrefsStore on construction and writing changes back through it. saveUser and clearUser update
 * the same three keys, and both also reset the local avatar to an empty path. setTheme persists
 * the theme, while setCurrentTheme changes it only in memory. Construction needs
 * AppController.instance to be ready, since both init and storage use it.
 */
package app.model

import android.content.Context
import android.text.TextUtils
import cn.pelsarix.swahilifm.AppController
import cn.pelsarix.swahilifm.model.CategoryItem
import cn.pelsarix.swahilifm.util.DatabaseHelper
import cn.pelsarix.swahilifm.util.DeviceInfo
import cn.pelsarix.swahilifm.util.PrefsStore
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 用户信息
 */
class UserSession {

    var label: String = ""
    var note: String = ""

    /**
     * 会话key，登录过才会有
     */
    var session: String
    var username: String
    var avatar: String
    var localAvatar: String
    /**
     * Nothing in this class updates the screen sizes, so they stay 1080 and 1920 until a caller
     * assigns them.
     */
    var screenWidth = 1080

    var screenHeight = 1920

    var date: String

    var uuid: String
    /**
     * The 11 and 12 initializers are replaced in init, which falls back to 1 and 2 when those keys
     * are unset.
     */
    var voiceId = 11
    var recommendId = 12
    var categories = ArrayList<CategoryItem>()

    /**
     * 数据库
     */
    val storage = DatabaseHelper.get(AppController.instance)
    var defaultChannel: LiveModel = LiveModel("FM91.5", "http://stream.example/kenya.m3u8")
    var testMode: Boolean
    var theme: String = "default"
        private set

    init {
        session = PrefsStore.readString(AppController.instance, "session")
        username = PrefsStore.readString(AppController.instance, "username")
        localAvatar = PrefsStore.readString(AppController.instance, "local_avatar")
        avatar = PrefsStore.readString(AppController.instance, "avatar")
        // Captured once at construction, so it does not change if the instance outlives the day.
        date = SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(Date())
        voiceId = PrefsStore.readIntOr(AppController.instance, "voiceId", 1)

        recommendId = PrefsStore.readIntOr(AppController.instance, "recommendId", 2)
        testMode = PrefsStore.readBoolean(AppController.instance, "testMode", false)
        uuid = PrefsStore.readString(AppController.instance, "UUID")
        // A UUID is generated only when none is stored, then written back so later instances reuse
        // the same value.
        if (TextUtils.isEmpty(uuid)) {
            uuid = DeviceInfo.generateUuid()
            PrefsStore.writeString(AppController.instance, "UUID", uuid)
        }

        // Replaces the declared initial value with the stored preference on every construction.
        theme = PrefsStore.readString(AppController.instance, "theme")
    }

    /**
     * The in-memory path changes even when context is null; only persisting is skipped.
     */
    fun saveLocalAvatar(context: Context?, imagePath: String) {
        if (context != null) {
            PrefsStore.writeString(context, "local_avatar", imagePath)
        }
        localAvatar = imagePath
    }

    fun saveUser(context: Context?, session: String, username: String, avatar: String) {
        this.username = username
        this.session = session
        this.avatar = avatar
        if (context != null) {
            PrefsStore.writeString(context, "username", username)
            PrefsStore.writeString(context, "session", session)
            PrefsStore.writeString(context, "avatar", avatar)
        }
        // Clears the local avatar path in memory, and in preferences too when a context is given.
        saveLocalAvatar(context, "")
    }

    /**
     * Empties the same three fields saveUser sets, which makes isLoggedIn report false.
     */
    fun clearUser(context: Context?) {
        this.session = ""
        this.username = ""
        this.avatar = ""
        if (context != null) {
            PrefsStore.writeString(context, "username", "")
            PrefsStore.writeString(context, "session", "")
            PrefsStore.writeString(context, "avatar", "")
        }
        saveLocalAvatar(context, "")
    }

    fun setTheme(newTheme: String) {
        theme = newTheme
        PrefsStore.writeString(AppController.instance, "theme", newTheme)
    }

    /**
     * The stored preference is left alone, so the next UserSession reads the previously saved
     * theme.
     */
    fun setCurrentTheme(newTheme: String) {
        theme = newTheme
    }

    /**
     * Only a non-empty session counts; username and avatar are not checked.
     */
    fun isLoggedIn(): Boolean {
        return !TextUtils.isEmpty(session)
    }

    /**
     * The same check for callers that read it as a property.
     */
    val isLoggedIn: Boolean
        /**
         * The JvmName gives the getter a distinct JVM name, since a getter for a property called
         * isLoggedIn would otherwise share the signature of the isLoggedIn() function.
         */
        @JvmName("loggedIn") get() = isLoggedIn()

    /**
     * Theme checks compare exact strings, so a stored value like "Grey" matches neither.
     */
    val isGreyTheme: Boolean
        get() = "grey" == theme

    val isRedTheme: Boolean
        get() = "red" == theme
}
