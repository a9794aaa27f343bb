/*
 * Checks a picked image off the main thread. doInBackground resolves the input to a file and
 * probes it with a bounds-only decode. onPostExecute then reports the outcome by whether the
 * resulting path is non-empty.
 */
package cn.pelsarix.swahilifm.util

import android.graphics.BitmapFactory
import android.net.Uri
import android.os.AsyncTask
import java.io.File

/**
 * Turns a picked image (a file path or a file:// uri) into the absolute path of a readable image
 * file, off the main thread. The callback runs on the main thread with true and the path, or with
 * false and "" when there is no such file or it does not decode as an image.
 */
@Suppress("DEPRECATION")
class ImagePathTask(private val callback: (Boolean, String) -> Unit) : AsyncTask<String?, Void, String>() {

    override fun doInBackground(vararg params: String?): String {
        val picked = params.firstOrNull() ?: return ""
        val file = File(if (picked.startsWith("file:")) Uri.parse(picked).path ?: "" else picked)
        if (!file.isFile || file.length() == 0L) return ""
        // Only the bounds are decoded: enough to tell an image from any other file.
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.absolutePath, options)
        // A failed decode leaves outWidth and outHeight at -1, so the path is returned only for a
        // real image.
        return if (options.outWidth > 0 && options.outHeight > 0) file.absolutePath else ""
    }

    override fun onPostExecute(result: String) {
        callback(result.isNotEmpty(), result)
    }
}
