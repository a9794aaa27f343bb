/*
 * Wraps a SimpleExoPlayer behind the MediaPlayer interface and turns its state reports into
 * PlayerEventListener callbacks. load picks an HLS source when the URL contains "m3u8" and a
 * progressive source otherwise, attaches the stored referer, then calls prepare, so setReferer and
 * setEventListener should come before load. The player listener and the command methods share the
 * flags hasError, isRestoring, isEnded and isHls, which decide which callbacks fire and which
 * commands are ignored. A MediaSessionCompat built in init maps session play, pause, rewind and
 * fast forward onto the same player, and handleMediaButton feeds intents into it.
 */
package app.player

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.media.session.MediaButtonReceiver
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.util.Util

class ExoMediaPlayer(private val context: Context) : MediaPlayer {
    private var mediaSource: MediaSource? = null
    private var eventListener: PlayerEventListener? = null
    private val player: SimpleExoPlayer
    private lateinit var mediaSession: MediaSessionCompat
    private lateinit var stateBuilder: PlaybackStateCompat.Builder
    /**
     * Last playback state seen by the listener; each new report is compared with it to detect a
     * real state change.
     */
    private var currentState: Int = 0
    /**
     * Set by onPlayerError and cleared on STATE_READY; while set, entering STATE_IDLE reports
     * onError.
     */
    private var hasError: Boolean = false
    private var isRestoring: Boolean = false
    /**
     * Makes setSpeed and seekTo do nothing for HLS streams.
     */
    private var isHls = false
    /**
     * Set only by the progressive branch of load: true when the URL does not start with "http".
     */
    private var isLocalFile = false
    /**
     * Starts true, so isEnded() is true before anything has played; set on STATE_ENDED, cleared on
     * STATE_READY or an error.
     */
    private var isEnded = true
    private var url: String = ""
    /**
     * The progressive branch copies this into its factory during load, while the HLS branch reads
     * it each time buildDataSource runs.
     */
    private var referer: String = "cheche"

    init {
        val renderersFactory: DefaultRenderersFactory = DefaultRenderersFactory(context)
        player = SimpleExoPlayer.Builder(context, renderersFactory).build()
        player.addListener(object :Player.EventListener{

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                // An ended player is stopped, whatever playWhenReady says.
                eventListener?.onPlayWhenReadyChanged(playWhenReady && playbackState != Player.STATE_ENDED)
                // Buffering, ready and ended callbacks fire only on a real state change; a
                // repeated state, such as a playWhenReady toggle, only reaches
                // onPlayWhenReadyChanged above.
                if (currentState != playbackState) {
                    // Each change first reports whether the new state is buffering, and the
                    // BUFFERING branch then reports true again, so listeners can get the same
                    // value twice.
                    eventListener?.onBufferingChanged(playbackState == Player.STATE_BUFFERING)
                    when (playbackState) {
                        Player.STATE_BUFFERING -> {
                            eventListener?.onBufferingChanged(true)
                        }
                        Player.STATE_READY -> {
                            hasError = false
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
                // STATE_IDLE is reached by an error or by stop(); only the error is reported
                if (currentState == Player.STATE_IDLE && hasError) {
                    eventListener?.onError("Poor Network, URL：${getUrl()}")
                }

            }

            // Marks hasError, so while it stays set any later move into STATE_IDLE also reports
            // onError.
            override fun onPlayerError(error: ExoPlaybackException) {
                hasError = true
                isRestoring = false
                isEnded = false
                eventListener?.onError("${error.message},URL:${getUrl()}")
            }
        })
        setupMediaSession()
    }

    private fun buildDataSource(dataType: Int): DataSource {
        // Each call builds a fresh HTTP source, so a referer changed after load still applies to
        // later HLS segment requests.
        val httpDataSource = DefaultHttpDataSource(Util.getUserAgent(context, "ACME"))
        // The Referer header is sent only for media segments, not for the playlists.
        if (dataType == C.DATA_TYPE_MEDIA) {
            httpDataSource.setRequestProperty("Referer", referer)
        }
        return httpDataSource
    }

    override fun load(url: String) {
        // Only a playing item is stopped; a paused or buffering one is replaced when prepare sets
        // the new source.
        if(isPlaying()){
            stop()
        }
        this.url = url
        isRestoring = false
        // Any URL containing "m3u8" anywhere counts as HLS, e.g. "live.m3u8?t=1".
        if (url.contains("m3u8")) {
            isHls = true
            // The factory lambda gets the data type of each request, which lets buildDataSource
            // limit the Referer to media segments; chunkless preparation lets the source prepare
            // from playlist information without loading a segment first.
            mediaSource = HlsMediaSource.Factory { dataType: Int ->
                    buildDataSource(dataType)
                }.setAllowChunklessPreparation(true)
                .createMediaSource(Uri.parse(url))
        } else {
            isLocalFile = !url.startsWith("http")
            isHls = false
            val userAgent:String = Util.getUserAgent(context, "acmeradio")
            // The last argument allows cross-protocol redirects, so an http URL that redirects to
            // https still plays.
            val dataSourceFactory: HttpDataSource.Factory = DefaultHttpDataSourceFactory(userAgent, null, DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS, DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS, true)
            dataSourceFactory.getDefaultRequestProperties().set("Referer", referer)
            // DefaultDataSourceFactory handles file, asset and content URIs itself and passes
            // network URIs to the HTTP factory, which is how local paths play through the same
            // source.
            val defaultDataSourceFactory: DefaultDataSourceFactory = DefaultDataSourceFactory(context, null, dataSourceFactory)
            mediaSource = ProgressiveMediaSource.Factory(defaultDataSourceFactory).createMediaSource(Uri.parse(url))
        }
        prepare()
    }

    override fun setSpeed(speed: Float) {
        // For example, setSpeed(1.5f) plays a file at 1.5x but leaves an HLS stream at its current
        // speed.
        if (!isHls) {
            player.setPlaybackParameters(PlaybackParameters(speed))
        }
    }

    /**
     * Position is in milliseconds and is widened to Long for ExoPlayer.
     */
    override fun seekTo(position: Int) {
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
     * Does nothing until load has set a source; calling it again re-prepares the same source, for
     * instance after stop.
     */
    override fun prepare() {
        mediaSource?.let {
            player.setMediaSource(it)
            player.prepare()
        }
    }

    private fun setupMediaSession() {
        mediaSession = MediaSessionCompat(context, "ChechePlayer").apply {
            // Flags for handling media buttons and transport controls
            setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS or MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS)
            setMediaButtonReceiver(null)
            // The five transport actions advertised here are the ones the callback below handles.
            stateBuilder = PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_PLAY_PAUSE  or PlaybackStateCompat.ACTION_PAUSE or
                            PlaybackStateCompat.ACTION_FAST_FORWARD or PlaybackStateCompat.ACTION_REWIND)
            setPlaybackState(stateBuilder.build())

            // Set up the callback
            setCallback(object : MediaSessionCompat.Callback() {
                // Rewind and fast forward move by this many milliseconds, e.g. from 25,000 ms fast
                // forward seeks to 35,000 ms.
                private val seekStepMs = 10_000

                override fun onPause() {
                    pause()
                }

                override fun onPlay() {
                    play()
                }

                override fun onRewind() {
                    // Calls player.seekTo directly, so unlike seekTo() this step is not skipped
                    // for HLS.
                    player.seekTo(player.currentPosition - seekStepMs)
                }

                override fun onFastForward() {
                    player.seekTo(player.currentPosition + seekStepMs)
                }
            })

            setActive(true)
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

    override fun isEnded(): Boolean {
        return isEnded
    }

    override fun release() {
        player.release()
    }

    override fun getCurrentPosition(): Int {
        // ExoPlayer milliseconds narrowed to Int.
        return player.currentPosition.toInt()
    }

    override fun getDuration(): Int {
        return player.duration.toInt()
    }

    override fun isPlaying(): Boolean {
        // ExoPlayer's isPlaying is false while buffering or paused, even if playWhenReady is true.
        return player.isPlaying
    }

    override fun play() {
        // Play after the end starts the item again.
        if (player.playbackState == Player.STATE_ENDED) player.seekTo(0)
        player.playWhenReady = true
    }

    override fun pause() {
        player.playWhenReady = false
    }

    override fun stop() {
        // The source stays set, so prepare can start it again; the resulting STATE_IDLE reports
        // onError only if hasError is still set.
        player.stop()
    }

    override fun handleMediaButton(intent: Intent) {
        // The key event is dispatched to the session callback, so play and pause keys end in
        // play() and pause().
        MediaButtonReceiver.handleIntent(mediaSession, intent)
    }

    companion object {
        private const val TAG = "ChechePlayer"
    }
}
