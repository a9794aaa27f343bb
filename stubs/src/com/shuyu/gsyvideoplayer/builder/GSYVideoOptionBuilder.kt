// A stand-in for GSYVideoPlayer's GSYVideoOptionBuilder (com.shuyu.gsyvideoplayer), not the real
// library: the options this app sets, put on a player by build().
package com.shuyu.gsyvideoplayer.builder

import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer

class GSYVideoOptionBuilder {
    private var url = ""
    private var videoTitle = ""
    private var cacheWithPlay = false
    private var rotateViewAuto = true
    private var lockLand = false
    private var showFullAnimation = true
    private var needLockFull = false
    private var playTag = ""
    private var playPosition = -22
    private var seekOnStart = -1L
    private var videoAllCallBack: VideoAllCallBack? = null

    fun setUrl(url: String?) = apply { this.url = url ?: "" }
    fun setVideoTitle(videoTitle: String?) = apply { this.videoTitle = videoTitle ?: "" }
    fun setCacheWithPlay(cacheWithPlay: Boolean) = apply { this.cacheWithPlay = cacheWithPlay }
    /**
     * The flag is dropped here, whereas in GSYVideoPlayer it turns the swipe gestures for seeking,
     * volume and brightness on or off.
     */
    fun setIsTouchWiget(isTouchWiget: Boolean) = this
    fun setRotateViewAuto(rotateViewAuto: Boolean) = apply { this.rotateViewAuto = rotateViewAuto }
    fun setLockLand(lockLand: Boolean) = apply { this.lockLand = lockLand }
    fun setShowFullAnimation(showFullAnimation: Boolean) = apply { this.showFullAnimation = showFullAnimation }
    fun setNeedLockFull(needLockFull: Boolean) = apply { this.needLockFull = needLockFull }
    fun setPlayTag(playTag: String?) = apply { this.playTag = playTag ?: "" }
    fun setPlayPosition(playPosition: Int) = apply { this.playPosition = playPosition }
    fun setSeekOnStart(seekOnStart: Long) = apply { this.seekOnStart = seekOnStart }
    fun setVideoAllCallBack(videoAllCallBack: VideoAllCallBack?) = apply { this.videoAllCallBack = videoAllCallBack }

    fun build(player: GSYBaseVideoPlayer) {
        player.mPlayTag = playTag
        player.mPlayPosition = playPosition
        player.mRotateViewAuto = rotateViewAuto
        player.mLockLand = lockLand
        player.mShowFullAnimation = showFullAnimation
        player.mNeedLockFull = needLockFull
        player.mVideoAllCallBack = videoAllCallBack
        player.setSeekOnStart(seekOnStart)
        player.setUp(url, cacheWithPlay, videoTitle)
    }
}
