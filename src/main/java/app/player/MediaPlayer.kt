package app.player

import android.content.Intent

interface MediaPlayer {
    /**
     * True once the loaded URL contains "m3u8".
     */
    fun isHls():Boolean
    /**
     *
     * 当前播放URL
     */
    fun getUrl():String
    fun isLocalFile():Boolean
    fun isEnded():Boolean
    fun setSpeed(speed: Float)
    /**
     * ExoMediaPlayer treats this as milliseconds and ignores it for HLS sources.
     */
    fun seekTo(position: Int)
    fun setEventListener(eventListener: PlayerEventListener)
    fun setReferer(referer: String)
    fun prepare()

    /**
     * 加载URL
     */
    fun load(url: String)

    /**
     * 释放资源
     */
    fun release()

    /**
     * 播放位置
     */
    fun getCurrentPosition(): Int

    /**
     * 获取时长
     */
    fun getDuration(): Int

    /**
     * 是否播放中
     */
    fun isPlaying(): Boolean

    /**
     * 播放
     */
    fun play()

    /**
     * 暂停
     */
    fun pause()

    /**
     * 停止
     */
    fun stop()

    /**
     * Hands a MEDIA_BUTTON intent to the player's media session.
     */
    fun handleMediaButton(intent: Intent)
}
