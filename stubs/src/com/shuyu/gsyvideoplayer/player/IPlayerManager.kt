// A stand-in for GSYVideoPlayer's IPlayerManager (com.shuyu.gsyvideoplayer), not the real library:
// the playback kernel behind GSYVideoManager.
package com.shuyu.gsyvideoplayer.player

import android.content.Context
import android.view.Surface

interface IPlayerManager {
    val currentPosition: Long
    val duration: Long

    fun initVideoPlayer(context: Context, url: String, listener: Listener)
    fun start()
    fun pause()
    fun seekTo(ms: Long)
    fun showDisplay(surface: Surface?)
    fun setNeedMute(needMute: Boolean)
    fun release()

    /** What the kernel reports back to GSYVideoManager. */
    interface Listener {
        fun onPrepared()
        fun onBufferingStart()
        fun onBufferingEnd()
        fun onCompletion()
        fun onError()
        fun onVideoSizeChanged(width: Int, height: Int)
    }
}
