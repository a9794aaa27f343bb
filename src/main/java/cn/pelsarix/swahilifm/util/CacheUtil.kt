/*
 * Measures and empties the app's cache directories; both operations work over the same list from
 * cacheDirs.
 */
package cn.pelsarix.swahilifm.util

import android.content.Context
import java.io.File

/**
 * The app's cache: the internal and external cache directories (Glide's disk cache among them).
 */
object CacheUtil {

    /**
     * externalCacheDir is null when external storage is unavailable, and listOfNotNull then leaves
     * it out.
     */
    private fun cacheDirs(context: Context): List<File> = listOfNotNull(context.cacheDir, context.externalCacheDir)

    /** Bytes held in the cache directories. */
    fun getCacheSize(context: Context): Long =
        cacheDirs(context).sumOf { dir -> dir.walkTopDown().filter { it.isFile }.sumOf { it.length() } }

    /** Deletes everything inside the cache directories, keeping the directories. */
    fun clearCache(context: Context) {
        cacheDirs(context).forEach { dir -> dir.listFiles()?.forEach { it.deleteRecursively() } }
    }
}
