package app.player

import android.content.Context
import android.net.Uri
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.source.p_2
import da.s0_2

class ExoMediaPlayer(private val context: Context) : MediaPlayer {
    private var mediaSource: com.google.android.exoplayer2.source.l_2? = null
    private var eventListener: PlayerEventListener? = null
    private val player: SimpleExoPlayer
    private lateinit var mediaSession: MediaSessionCompat
    private lateinit var stateBuilder: PlaybackStateCompat.Builder
    /**
     * Zero matches no player state, so the first state callback always counts as a change.
     */
    private var currentState: Int = 0
    private var hasError: Boolean = false
    private var isRestoring: Boolean = false
    private var isHls = false
    private var isLocalFile = false
    /**
     * Starts true and is cleared on the first READY state.
     */
    private var isEnded = true
    private var url: String = ""
    /**
     * Sent as the Referer header until setReferer replaces it; set it before load to take effect
     * on the next source.
     */
    private var referer: String = "cheche"

    init {
        val renderersFactory: DefaultRenderersFactory = DefaultRenderersFactory(context)
        player = SimpleExoPlayer.Builder(context, renderersFactory).build()
        player.S0(object :Player.d_2{

            override fun J0(playWhenReady: Boolean, playbackState: Int) {
                eventListener?.onPlayWhenReadyChanged(playWhenReady)
                // Only a real state change drives buffering, ready and ended events; a repeated
                // state only reports playWhenReady.
                if (currentState != playbackState) {
                    // For BUFFERING and READY the branch below repeats this call, so listeners get
                    // onBufferingChanged twice and must tolerate repeats.
                    eventListener?.onBufferingChanged(playbackState == Player.STATE_BUFFERING)
                    when (playbackState) {
                        Player.STATE_BUFFERING -> {
                            eventListener?.onBufferingChanged(true)
                        }
                        Player.STATE_READY -> {
                            hasError = false
                            // After a restore that the user has paused, only buffering is cleared
                            // and the early return skips updating currentState, so the next READY
                            // callback is handled as a new state.
                            if (isRestoring) {
                                isRestoring = false
                                // 恢复后自己主动点了暂停按钮
                                if (!isPlaying()) {
                                    eventListener?.onBufferingChanged(false)
                                    return
                                }
                                eventListener?.onReadyChanged(true)
                            } else {
                                eventListener?.onReadyChanged(false)
                            }
                            eventListener?.onBufferingChanged(false)
                            if (isEnded) {
                                isEnded = false
                            }
                        }
                        Player.STATE_ENDED -> {
                            eventListener?.onPlaybackEnded()
                            isEnded = true
                        }
                    }
                }
                currentState = playbackState
                // 1 = STATE_IDLE
                if (currentState == 1) {
                    eventListener?.onError("Poor Network, URL：${getUrl()}")
                }

            }

            // Clearing isEnded and isRestoring here means the next READY starts fresh and resets
            // hasError.
            override fun r0(error: ExoPlaybackException) {
                hasError = true
                isRestoring = false
                isEnded = false
                eventListener?.onError("${error.message},URL:${getUrl()}")
            }
        })
        setupMediaSession()
    }

    private fun buildDataSourceFactory(isForHls: Int): com.google.android.exoplayer2.upstream.a_2 {
        val httpDataSourceFactory = com.google.android.exoplayer2.upstream.d_2(s0_2.v0(context, "ACME"))
        // The Referer header is sent only when the factory lambda passes 1.
        if (isForHls == 1) {
            httpDataSourceFactory.d("Referer", referer)
        }
        return httpDataSourceFactory
    }

    /**
     * A playing source is stopped before the swap, and the new one is prepared at once. The HLS
     * branch leaves isLocalFile at its previous value.
     */
    override fun load(url: String) {
        if(isPlaying()){
            stop()
        }
        this.url = url
        isRestoring = false
        if (url.contains("m3u8")) {
            isHls = true
            mediaSource = HlsMediaSource.Factory { i: Int ->
                    buildDataSourceFactory(i)
                }.n(true)
                .f(Uri.parse(url))
        } else {
            // "https" also starts with "http", so only URLs without that prefix, such as a file
            // path, count as local.
            isLocalFile = !url.startsWith("http")
            isHls = false
            val userAgent:String = s0_2.v0(context, "acmeradio")
            val dataSourceFactory: com.google.android.exoplayer2.upstream.HttpDataSource.a_2 = com.google.android.exoplayer2.upstream.e_2(userAgent, null, 8000, 8000, true)
            dataSourceFactory.b().e("Referer", referer)
            val defaultDataSourceFactory: com.google.android.exoplayer2.upstream.c_2 = com.google.android.exoplayer2.upstream.c_2(context, null, dataSourceFactory)
            mediaSource = p_2.b_2(defaultDataSourceFactory).f(Uri.parse(url))
        }
        prepare()
    }

    override fun setVolume(volume: Float) {
        if (!isHls) {
            val volumeCommandTarget = PlaybackParameters(volume)
            player.setPlaybackParameters(volumeCommandTarget)
        }
    }

    override fun seekTo2(position: Int) {
        if (isHls) {
            return
        }
        player.seekTo(position.toLong())
    }

    override fun setEventListener(eventListener: PlayerEventListener) {
        this.eventListener = eventListener
    }

    override fun setReferer(referer: String) {
        this.referer = referer
    }

    /**
     * Does nothing until load has built a source.
     */
    override fun prepare() {
        mediaSource?.let {
            player.C(it)
            player.n()
        }
    }

    private fun setupMediaSession() {
        mediaSession = MediaSessionCompat(context, "ChechePlayer").apply {
            // Flags for handling media buttons and transport controls
            u(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS or MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS)
            v(null)
            stateBuilder = PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_PLAY_PAUSE  or PlaybackStateCompat.ACTION_PAUSE or
                            PlaybackStateCompat.ACTION_FAST_FORWARD or PlaybackStateCompat.ACTION_REWIND)
            setPlaybackState(stateBuilder.build())

            // Set up the callback
            setCallback(object : MediaSessionCompat.Callback() {
                // Rewind and fast-forward move 10_000 ms from the current position; at 4000 ms a
                // rewind requests -6000.
                private val seekStepMs = 10_000

                override fun h() {
                    pause()
                }

                override fun i() {
                    play()
                }

                override fun s() {
                    player.seekTo(player.currentPosition - seekStepMs)
                }

                override fun f() {
                    player.seekTo(player.currentPosition + seekStepMs)
                }
            })

            p(true)
        }
    }

    override fun isHls(): Boolean {
        return isHls
    }

    override fun getUrl(): String {
        return url
    }

    override fun isLocalFile(): Boolean {
        return isLocalFile
    }

    override fun release() {
        player.g()
    }

    override fun getCurrentPosition(): Int {
        return player.currentPosition.toInt()
    }

    override fun getDuration(): Int {
        // An unknown duration (C.TIME_UNSET) truncates to 1, not a negative value.
        return player.duration.toInt()
    }

    override fun isPlaying(): Boolean {
        return player.F0()
    }

    override fun play() {
        player.U(true)
    }

    override fun pause() {
        player.U(false)
    }

    override fun stop() {
        player.stop()
    }

    companion object {
        private const val TAG = "ChechePlayer"
    }
}
