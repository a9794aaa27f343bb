// A stand-in for GSYVideoPlayer's GSYVideoManager (com.shuyu.gsyvideoplayer), not the real library:
// the one shared player (a kernel from PlayerFactory, ExoPlayer here) and the player view that
// currently owns it.
package com.shuyu.gsyvideoplayer

import android.app.Activity
import android.content.Context
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.Window
import com.shuyu.gsyvideoplayer.player.IPlayerManager
import com.shuyu.gsyvideoplayer.player.PlayerFactory
import com.shuyu.gsyvideoplayer.utils.CommonUtil
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView

class GSYVideoManager private constructor() : IPlayerManager.Listener {
    private var player: IPlayerManager? = null
    private var surface: Surface? = null
    private var listener: GSYVideoView? = null
    private var lastListener: GSYVideoView? = null

    var playTag = ""
    var playPosition = -22
    var currentVideoWidth = 0
        private set
    var currentVideoHeight = 0
        private set
    var isNeedMute = false
        set(value) {
            field = value
            player?.setNeedMute(value)
        }

    val currentPosition: Long get() = player?.currentPosition ?: 0L
    val duration: Long get() = player?.duration ?: 0L

    fun listener(): GSYVideoView? = listener
    fun setListener(view: GSYVideoView?) { listener = view }
    fun lastListener(): GSYVideoView? = lastListener
    fun setLastListener(view: GSYVideoView?) { lastListener = view }

    /** A new kernel from PlayerFactory for the url; the old one is released. */
    fun prepare(context: Context, url: String) {
        releaseMediaPlayer()
        currentVideoWidth = 0
        currentVideoHeight = 0
        // The kernel is made and prepared on the calling thread here, while GSYVideoPlayer
        // prepares it on its own handler thread.
        player = PlayerFactory.getPlayManager().also {
            it.initVideoPlayer(context, url, this)
            it.setNeedMute(isNeedMute)
            it.showDisplay(surface)
        }
    }

    fun start() { player?.start() }
    fun pause() { player?.pause() }
    fun seekTo(ms: Long) { player?.seekTo(ms) }

    fun setDisplay(surface: Surface?) {
        this.surface = surface
        player?.showDisplay(surface)
    }

    fun releaseMediaPlayer() {
        player?.release()
        player = null
    }

    /**
     * These go straight to the view on whichever thread the kernel calls from, unlike
     * GSYVideoPlayer, which posts them to the main thread.
     */
    override fun onPrepared() { listener?.onPrepared() }
    override fun onBufferingStart() { listener?.onBufferingStart() }
    override fun onBufferingEnd() { listener?.onBufferingEnd() }
    override fun onCompletion() { listener?.onAutoCompletion() }
    override fun onError() { listener?.onError() }

    /**
     * The size is only stored here; GSYVideoPlayer also tells the listening view, so that it can
     * resize its render view.
     */
    override fun onVideoSizeChanged(width: Int, height: Int) {
        currentVideoWidth = width
        currentVideoHeight = height
    }

    companion object {
        /** The id of the fullscreen player in the activity's content view. */
        @JvmField
        val FULLSCREEN_ID = View.generateViewId()
        private val manager = GSYVideoManager()

        @JvmStatic
        fun instance(): GSYVideoManager = manager

        /** Every player back to normal and the media released. */
        @JvmStatic
        fun releaseAllVideos() {
            manager.listener?.onCompletion()
            manager.releaseMediaPlayer()
            manager.listener = null
        }

        @JvmStatic
        fun onPause() {
            manager.listener?.onVideoPause()
        }

        @JvmStatic
        fun onResume() {
            manager.listener?.onVideoResume()
        }

        /** Leaves a fullscreen player if one is shown; true when it did. */
        @JvmStatic
        fun backFromWindowFull(context: Context): Boolean {
            if (!isFullState(CommonUtil.scanForActivity(context))) return false
            manager.lastListener?.onBackFullscreen()
            return true
        }

        @JvmStatic
        fun isFullState(activity: Activity?): Boolean {
            val vp = activity?.findViewById<ViewGroup>(Window.ID_ANDROID_CONTENT) ?: return false
            return vp.findViewById<View>(FULLSCREEN_ID) != null
        }
    }
}
