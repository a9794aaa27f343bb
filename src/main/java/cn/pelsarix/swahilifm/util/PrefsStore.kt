/*
 * Wraps SharedPreferences reads and writes for Boolean, Int, Long and String keys. Each call looks
 * up the preferences file by name, and a read returns the given default or 0/"" when the key is
 * absent. Writes use apply(), which updates the in-memory copy at once and saves to disk in the
 * background, so a read right after a write sees the new value. Reading a key that was stored as
 * another type throws ClassCastException from SharedPreferences.
 */
package cn.pelsarix.swahilifm.util

import android.content.Context

/**
 * All keys live in one shared preferences file named PREFS_NAME, private to the app.
 */
object PrefsStore {
    const val PREFS_NAME = "Hola"

    fun readBoolean(context: Context, key: String, default: Boolean): Boolean {
        val preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val value = preferences.getBoolean(key, default)
        return value
    }

    /**
     * A missing key gives 0, so use readIntOr when 0 is a valid stored value.
     */
    fun readInt(context: Context, key: String): Int {
        val preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val value = preferences.getInt(key, 0)
        return value
    }

    fun readIntOr(context: Context, key: String, default: Int): Int {
        val preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val value = preferences.getInt(key, default)
        return value
    }

    /**
     * A missing key gives 0L.
     */
    fun readLong(context: Context, key: String): Long {
        val preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val value = preferences.getLong(key, 0)
        return value
    }

    fun readString(context: Context, key: String): String {
        val preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // The elvis turns a null from getString into "", so callers never get null.
        val value = preferences.getString(key, "") ?: ""
        return value
    }

    fun readStringOr(context: Context, key: String, default: String): String {
        val preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Also falls back to the default when getString returns null.
        val value = preferences.getString(key, default) ?: default
        return value
    }

    fun writeBoolean(context: Context, key: String, value: Boolean) {
        val editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
        // apply() does not report whether the disk write succeeded.
        editor.putBoolean(key, value).apply()
    }

    fun writeInt(context: Context, key: String, value: Int) {
        val editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
        editor.putInt(key, value).apply()
    }

    fun writeLong(context: Context, key: String, value: Long) {
        val editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
        editor.putLong(key, value).apply()
    }

    fun writeString(context: Context, key: String, value: String) {
        val editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
        editor.putString(key, value).apply()
    }

    /**
     * After removal the next read returns its default again.
     */
    fun removeKey(context: Context, key: String) {
        val editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
        editor.remove(key).apply()
    }
}
