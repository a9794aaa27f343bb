// A stand-in for GSYVideoPlayer's PlayerFactory (com.shuyu.gsyvideoplayer), not the real library:
// which kernel GSYVideoManager plays with. ExoPlayer is the only kernel here.
package com.shuyu.gsyvideoplayer.player

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager

object PlayerFactory {
    /**
     * Defaults to ExoPlayer here; GSYVideoPlayer defaults to its IjkPlayer kernel.
     */
    private var playManager: Class<out IPlayerManager> = Exo2PlayerManager::class.java

    @JvmStatic
    fun setPlayManager(playManager: Class<out IPlayerManager>) {
        this.playManager = playManager
    }

    @JvmStatic
    fun getPlayManager(): IPlayerManager = playManager.getDeclaredConstructor().newInstance()
}
