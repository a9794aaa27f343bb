/*
 * Stores Serializable values under string keys, one file per key, through a single process-wide
 * instance obtained from the companion's get. Writes, reads and removes are synchronized on that
 * instance. Every path maps a key to its file through fileOf, so all three agree on where a key
 * lives.
 */
package cn.pelsarix.swahilifm.util

import android.content.Context
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import java.net.URLEncoder

/**
 * Key -> Serializable object cache kept as one serialized file per key under the app's cache
 * directory, so cached screens survive a restart. put/putObject and get/getObject are the same
 * store under two names.
 */
class DatabaseHelper private constructor(private val dir: File) {

    /**
     * A value that can't be written (disk full, a member that isn't Serializable) leaves nothing
     * stored under the key.
     */
    @Synchronized
    fun put(key: String, value: Serializable) {
        // CacheUtil.clearCache deletes this directory along with the rest of the cache, so mkdirs
        // runs before every write.
        dir.mkdirs()
        val file = fileOf(key)
        try {
            ObjectOutputStream(FileOutputStream(file)).use { it.writeObject(value) }
        } catch (e: IOException) {
            file.delete()
        }
    }

    fun putObject(key: String, value: Serializable) = put(key, value)

    /**
     * Null when nothing is stored under the key or the stored file can't be read back (e.g. its
     * class changed); an unreadable file is deleted.
     */
    @Synchronized
    operator fun get(key: String): Serializable? {
        val file = fileOf(key)
        if (!file.exists()) {
            return null
        }
        return try {
            ObjectInputStream(FileInputStream(file)).use { it.readObject() as Serializable }
        } catch (e: Exception) {
            file.delete()
            null
        }
    }

    fun getObject(key: String): Serializable? = get(key)

    @Synchronized
    fun remove(key: String) {
        fileOf(key).delete()
    }

    /**
     * URL-encoding keeps each key a single file name: "a/b c" becomes "a%2Fb+c" rather than a
     * subdirectory.
     */
    private fun fileOf(key: String) = File(dir, URLEncoder.encode(key, "UTF-8"))

    companion object {
        private var instance: DatabaseHelper? = null

        @Synchronized
        fun get(context: Context): DatabaseHelper {
            // The first caller's context fixes the directory for the rest of the process.
            return instance ?: DatabaseHelper(File(context.cacheDir, "object_cache")).also { instance = it }
        }
    }
}
