// A stand-in for GSYVideoPlayer's CommonUtil (com.shuyu.gsyvideoplayer), not the real library.
package com.shuyu.gsyvideoplayer.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.net.ConnectivityManager

object CommonUtil {
    /** The activity behind a (possibly wrapped) context. */
    @JvmStatic
    fun scanForActivity(context: Context?): Activity {
        var c = context
        while (c is ContextWrapper) {
            if (c is Activity) return c
            c = c.baseContext
        }
        // Throws here, where GSYVideoPlayer's scanForActivity returns null, so callers here never
        // get null.
        throw IllegalStateException("no activity behind $context")
    }

    @JvmStatic
    fun isWifiConnected(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        @Suppress("DEPRECATION")
        val info = cm.activeNetworkInfo
        @Suppress("DEPRECATION")
        return info != null && info.isConnected && info.type == ConnectivityManager.TYPE_WIFI
    }

    @JvmStatic
    fun stringForTime(timeMs: Long): String {
        val total = timeMs / 1000
        val h = total / 3600
        val m = total / 60 % 60
        val s = total % 60
        return if (h > 0) String.format("%d:%02d:%02d", h, m, s) else String.format("%02d:%02d", m, s)
    }
}
