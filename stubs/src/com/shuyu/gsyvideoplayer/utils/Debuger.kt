// A stand-in for GSYVideoPlayer's Debuger (com.shuyu.gsyvideoplayer), not the real library.
package com.shuyu.gsyvideoplayer.utils

import android.util.Log

object Debuger {
    @JvmStatic
    fun printfLog(log: String) {
        // Always logs here; GSYVideoPlayer logs only after Debuger.enable().
        Log.i("GSYVideoPlayer", log)
    }
}
