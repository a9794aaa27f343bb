/*
 * Every subclass gets a PermissionHelper bound to itself at construction. The helper checks and
 * requests only the camera permission.
 */
package cn.pelsarix.swahilifm.ui

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Base of the app's activities: gives them the permission helper that the avatar camera needs.
 */
open class BaseActivity : AppCompatActivity() {

    /**
     * Built during field initialization, before onCreate. It only stores the reference until
     * hasPermissions or request is called.
     */
    val permissionHelper = PermissionHelper(this)

    /** Checks and asks for the camera permission on behalf of the activity it is bound to. */
    class PermissionHelper(private var activity: Activity) {
        private val permissions = arrayOf(Manifest.permission.CAMERA)

        // Points the helper at another activity, whose onRequestPermissionsResult then receives
        // the answer.
        fun bind(activity: Activity) {
            this.activity = activity
        }

        // True only if every listed permission is granted.
        fun hasPermissions(): Boolean = permissions.all {
            ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED
        }

        fun request() {
            ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE)
        }

        companion object {
            const val REQUEST_CODE = 0x5a1
        }
    }
}
