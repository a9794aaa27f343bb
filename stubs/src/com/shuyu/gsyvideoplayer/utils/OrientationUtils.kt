// A stand-in for GSYVideoPlayer's OrientationUtils (com.shuyu.gsyvideoplayer), not the real library:
// turns the activity to landscape for a fullscreen player and back, by click or with the sensor.
package com.shuyu.gsyvideoplayer.utils

import android.app.Activity
import android.content.pm.ActivityInfo
import android.provider.Settings
import android.view.OrientationEventListener
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer

class OrientationUtils(private val activity: Activity, private val player: GSYBaseVideoPlayer?) {
    private var enable = true
    private var rotateWithSystem = true
    private var isLand = false

    private val listener = object : OrientationEventListener(activity.applicationContext) {
        override fun onOrientationChanged(rotation: Int) {
            // With rotateWithSystem the system's auto-rotate switch decides.
            val autoRotate = Settings.System.getInt(activity.contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0) == 1
            if (!enable || rotation < 0 || (rotateWithSystem && !autoRotate)) return
            val land = rotation in 60..120 || rotation in 240..300
            val portrait = rotation < 30 || rotation > 330
            if (land && !isLand || portrait && isLand) resolveByClick()
        }
    }

    init {
        listener.enable()
    }

    fun setEnable(enable: Boolean) {
        this.enable = enable
        if (enable) listener.enable() else listener.disable()
    }

    fun setRotateWithSystem(rotateWithSystem: Boolean) {
        this.rotateWithSystem = rotateWithSystem
    }

    /** Switches between landscape and portrait. */
    fun resolveByClick() {
        isLand = !isLand
        activity.requestedOrientation = if (isLand) ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        player?.fullscreenButton?.setImageResource(if (isLand) player.getShrinkImageRes() else player.getEnlargeImageRes())
    }

    /** Back to portrait; the delay (ms) the caller should give the rotation. */
    fun backToProtVideo(): Int {
        if (!isLand) return 0
        isLand = false
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        return 500
    }

    fun releaseListener() {
        listener.disable()
    }
}
