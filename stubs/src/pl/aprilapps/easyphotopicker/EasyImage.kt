// A stand-in for EasyImage (pl.aprilapps.easyphotopicker), not the real library: opens the camera
// or the gallery with Android's own intents and hands back the picked file. The camera writes
// through androidx FileProvider (authority <package>.easyphotopicker.fileprovider, declared in the
// app manifest with @xml/easyimage_filepaths).
package pl.aprilapps.easyphotopicker

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.MediaStore
import androidx.core.content.FileProvider
import java.io.File

/**
 * Starts a camera or gallery pick with its own request codes and keeps the camera file's path and
 * the caller's type in SharedPreferences across the round trip; handleActivityResult ignores other
 * codes, reports a cancel, or hands back exactly one file (the camera file, or the gallery image
 * copied into the cache), and reports any failure as an error.
 */
object EasyImage {
    private const val REQ_CAMERA = 0x3a71
    private const val REQ_GALLERY = 0x3a72
    private const val PREFS = "pl.aprilapps.easyphotopicker"
    private const val KEY_PHOTO = "last_photo"
    private const val KEY_TYPE = "type"

    enum class ImageSource { GALLERY, CAMERA_IMAGE }

    interface Callbacks {
        fun onImagePickerError(e: Exception, source: ImageSource, type: Int)
        fun onImagesPicked(imageFiles: MutableList<File>, source: ImageSource, type: Int)
        fun onCanceled(source: ImageSource, type: Int)
    }

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    private fun pickDir(context: Context) = File(context.cacheDir, "EasyImage").apply { mkdirs() }

    @JvmStatic
    fun openCamera(activity: Activity?, type: Int) {
        val act = requireNotNull(activity)
        val photo = File(pickDir(act), "ima_${System.currentTimeMillis()}.jpg")
        prefs(act).edit().putString(KEY_PHOTO, photo.path).putInt(KEY_TYPE, type).apply()
        val uri = FileProvider.getUriForFile(act, act.packageName + ".easyphotopicker.fileprovider", photo)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, uri)
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        act.startActivityForResult(intent, REQ_CAMERA)
    }

    @JvmStatic
    fun openGallery(activity: Activity?, type: Int) {
        val act = requireNotNull(activity)
        prefs(act).edit().putInt(KEY_TYPE, type).apply()
        act.startActivityForResult(Intent(Intent.ACTION_PICK).setType("image/*"), REQ_GALLERY)
    }

    /** The camera file of a capture that was cancelled, if it is still there. */
    @JvmStatic
    fun lastlyTakenButCanceledPhoto(context: Context): File? =
        prefs(context).getString(KEY_PHOTO, null)?.let { File(it) }?.takeIf { it.exists() }

    @JvmStatic
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?, activity: Activity?, callbacks: Callbacks) {
        if (requestCode != REQ_CAMERA && requestCode != REQ_GALLERY) return
        val act = requireNotNull(activity)
        val source = if (requestCode == REQ_CAMERA) ImageSource.CAMERA_IMAGE else ImageSource.GALLERY
        val type = prefs(act).getInt(KEY_TYPE, 0)
        if (resultCode != Activity.RESULT_OK) {
            callbacks.onCanceled(source, type)
            return
        }
        try {
            val file = if (source == ImageSource.CAMERA_IMAGE) {
                File(requireNotNull(prefs(act).getString(KEY_PHOTO, null)) { "no camera file" })
            } else {
                // The picked image is copied, so the caller gets a file it can read and crop.
                val uri = requireNotNull(data?.data) { "no image picked" }
                File(pickDir(act), "ima_${System.currentTimeMillis()}.jpg").also { out ->
                    act.contentResolver.openInputStream(uri)!!.use { input -> out.outputStream().use { input.copyTo(it) } }
                }
            }
            if (source == ImageSource.CAMERA_IMAGE) prefs(act).edit().remove(KEY_PHOTO).apply()
            callbacks.onImagesPicked(mutableListOf(file), source, type)
        } catch (e: Exception) {
            callbacks.onImagePickerError(e, source, type)
        }
    }
}
