// A stand-in for GSYVideoPlayer's Exo2PlayerManager (gsyVideoPlayer-exo2), not the real library:
// the ExoPlayer kernel. HLS (.m3u8) goes through exoplayer-hls, picked by the url.
package tv.danmaku.ijk.media.exo2

import android.content.Context
import android.view.Surface
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.video.VideoSize
import com.shuyu.gsyvideoplayer.player.IPlayerManager

/**
 * Drives one ExoPlayer: initVideoPlayer must run first, as the other calls do nothing without a
 * player; the first ready state reports prepared and later ones end buffering, and duration gives
 * 0 where ExoPlayer's is unknown.
 */
class Exo2PlayerManager : IPlayerManager, Player.Listener {
    private var player: SimpleExoPlayer? = null
    private var listener: IPlayerManager.Listener? = null
    private var prepared = false

    override val currentPosition: Long get() = player?.currentPosition ?: 0L
    override val duration: Long get() = player?.duration?.takeIf { it > 0 } ?: 0L

    override fun initVideoPlayer(context: Context, url: String, listener: IPlayerManager.Listener) {
        this.listener = listener
        player = SimpleExoPlayer.Builder(context.applicationContext).build().also {
            it.addListener(this)
            it.setMediaItem(MediaItem.fromUri(url))
            it.prepare()
        }
    }

    override fun start() { player?.playWhenReady = true }
    override fun pause() { player?.playWhenReady = false }
    override fun seekTo(ms: Long) { player?.seekTo(ms) }
    override fun showDisplay(surface: Surface?) { player?.setVideoSurface(surface) }
    override fun setNeedMute(needMute: Boolean) { player?.volume = if (needMute) 0f else 1f }

    override fun release() {
        player?.release()
        player = null
        listener = null
    }

    override fun onPlaybackStateChanged(state: Int) {
        when (state) {
            Player.STATE_READY -> if (!prepared) {
                prepared = true
                listener?.onPrepared()
            } else listener?.onBufferingEnd()
            Player.STATE_BUFFERING -> if (prepared) listener?.onBufferingStart()
            Player.STATE_ENDED -> listener?.onCompletion()
        }
    }

    override fun onPlayerError(error: ExoPlaybackException) {
        listener?.onError()
    }

    override fun onVideoSizeChanged(videoSize: VideoSize) {
        listener?.onVideoSizeChanged(videoSize.width, videoSize.height)
    }
}
