/*
 * Runs audio playback as a bound Android service. Clients get the instance through LocalBinder,
 * load tracks with playTrack, start them with play, and receive events and once-per-second
 * progress through the PlaybackMonitor stored in playbackListener. onCreate must run before any
 * other call, because it builds the player and the tick handler that the lateinit fields hold.
 * Player callbacks become MediaIncident events, and an error schedules a re-prepare 100 ms later
 * that the next ready change cancels. Each progress tick posts the next one, saves the position to
 * the progress cache every fifth tick, and reports listened minutes to the mission manager every
 * sixtieth tick.
 */
package cn.pelsarix.swahilifm.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.SystemClock
import app.player.AudioServiceProvider
import app.player.ExoMediaPlayer
import app.player.MediaPlayer
import app.player.PlaybackMonitor
import app.player.PlaybackProgressCache
import app.player.PlayerEventListener
import app.model.PlayModel
import cn.pelsarix.swahilifm.media.MediaIncident
import cn.pelsarix.swahilifm.util.MissionManager
import java.lang.ref.WeakReference
import java.util.Calendar
import org.koin.android.ext.android.get

class AudioService : Service() {
    private val binder = LocalBinder()
    /**
     * Assigned only by initPlayer; reading it before onCreate throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mediaPlayer: MediaPlayer
    /**
     * One handler carries both the tick chain (message 0) and the retry runnable. It is created in
     * onCreate on the main thread, so both run on the main looper.
     */
    lateinit var progressHandle: ProgressHandler
    private val retryRunnable = RetryRunnable()
    var playbackListener: PlaybackMonitor? = null
    /**
     * Koin resolves these at construction, so a missing definition fails when the service object
     * is created.
     */
    private val progressCache: PlaybackProgressCache = get()
    private val pointsManager: MissionManager = get()
    /**
     * Counts ticks, roughly seconds of playback, since the last playTrack; the multiples of 5 and
     * 60 drive the saves and minute reports.
     */
    var tickCount = 0
    var currentPlayModel: PlayModel? = null
    /**
     * Set by the first scheduleRetry after a cancel and cleared by cancelRetry; together these
     * mark the retry window.
     */
    private var delayActive: Boolean = false
    private var delayDeadline = 0L
    /**
     * The window, 400 ms, is measured from the first error, while each retry fires 100 ms after
     * the latest error.
     */
    private val retryWindow = 400L
    private val retryDelay = 100L

    private val playerListener = object : PlayerEventListener {
        // Every error re-posts the retry, so repeated errors keep re-preparing every 100 ms until
        // a ready change cancels it.
        override fun onError(message: String) {
            playbackListener?.onIncident(MediaIncident.MediaError)
            scheduleRetry()
        }

        override fun onPlaybackEnded() {
            // Saved as played to the end, so play starts it again from the beginning.
            reportPlayTime()
            playbackListener?.onIncident(MediaIncident.MediaFinish)
        }

        override fun onBufferingChanged(buffering: Boolean) {
            playbackListener?.onIncident(
                if (buffering) MediaIncident.BufferingStart else MediaIncident.BufferingEnd,
            )
        }

        override fun onPlayWhenReadyChanged(playWhenReady: Boolean) {
            playbackListener?.onIncident(
                if (playWhenReady) MediaIncident.MediaPlay else MediaIncident.MediaPause,
            )
        }

        // Both true and false send MediaPrepared and stop pending retries.
        override fun onReadyChanged(ready: Boolean) {
            playbackListener?.onIncident(MediaIncident.MediaPrepared)
            cancelRetry()
        }
    }

    /**
     * Re-prepares whatever media is already loaded; it does not reload the URL.
     */
    inner class RetryRunnable : Runnable {
        override fun run() {
            mediaPlayer.prepare()
        }
    }

    /**
     * Hands back the service instance itself, so same-process clients call its methods directly.
     */
    inner class LocalBinder : Binder(), AudioServiceProvider {
        override fun getAudioService(): AudioService = this@AudioService
    }

    /**
     * Holds the service weakly so queued ticks do not keep a destroyed service alive; once the
     * service is collected, ticks are dropped.
     */
    class ProgressHandler(audioPlayerService: AudioService) : Handler() {
        val serviceRef: WeakReference<AudioService> = WeakReference(audioPlayerService)

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val instance = serviceRef.get()
            if (instance != null) {
                instance.onProgressTick()
            }
        }
    }

    /**
     * The listener is notified before the field is stored, so during onStatusChanged
     * currentPlayModel still holds the previous model.
     */
    fun updatePlayModel(playModel: PlayModel) {
        playbackListener?.let {
            it.onIncident(MediaIncident.MediaUpdate)
            it.onStatusChanged(playModel)
        }
        this.currentPlayModel = playModel
    }

    fun initPlayer() {
        mediaPlayer = ExoMediaPlayer(this)
        mediaPlayer.setEventListener(playerListener)
    }

    /**
     * Removing message 0 ends the tick chain, so tickCount and progress reports freeze while
     * paused. Pending retries are left as they are.
     */
    fun pause() {
        this.mediaPlayer.pause()
        this.progressHandle.removeMessages(0)
    }

    fun play() {
        mediaPlayer.play()
        // A play while ticking keeps one tick chain, so no second counted twice.
        progressHandle.removeMessages(0)
        progressHandle.sendEmptyMessageDelayed(0, 1000)
    }

    /**
     * Treats any HLS source as live.
     */
    fun isLive(): Boolean {
        return mediaPlayer.isHls()
    }

    fun isEnded(): Boolean {
        return mediaPlayer.isEnded()
    }

    fun isPlaying(): Boolean {
        return mediaPlayer.isPlaying()
    }

    override fun onBind(intent: Intent?): IBinder {
        return binder
    }

    /**
     * MediaButtonReceiver starts the service with headset buttons pressed while no media session
     * takes them; the player's session turns them into play, pause and seeks.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent?.action == Intent.ACTION_MEDIA_BUTTON) mediaPlayer.handleMediaButton(intent)
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onCreate() {
        super.onCreate()
        initPlayer()
        // Built after initPlayer; ticks and retries cannot be posted until this assignment runs.
        progressHandle = ProgressHandler(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        mediaPlayer.release()
        // Drops the next queued tick so the chain stops with the service.
        progressHandle.removeMessages(0)
    }

    fun onProgressTick() {
        tickCount++
        if (mediaPlayer.isHls()) {
            // Live streams report progress as the time elapsed within the current hour
            val calendar = Calendar.getInstance()
            val now = calendar.time
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.SECOND, 0)
            val hourStart = calendar.time
            // For example, at 14:25:30 hourStart is 14:00:00 with the same milliseconds, giving
            // 1,530,000 ms, which is reported as 1530 of 3600.
            val progress = now.time - hourStart.time

            playbackListener?.onProgressChanged((progress / 1000).toInt(), 3600)
        } else {
            // Positions are in milliseconds and truncated to whole seconds, so 61,999 ms is
            // reported as 61.
            playbackListener?.onProgressChanged(
                mediaPlayer.getCurrentPosition() / 1000,
                mediaPlayer.getDuration() / 1000,
            )
        }
        // Each tick posts the next, so the chain runs until pause, onDestroy or play clears
        // message 0.
        progressHandle.sendEmptyMessageDelayed(0, 1000)
        // Ticks 5, 10, 15 and so on save the position to the cache.
        if ((tickCount % 5) == 0) reportPlayTime()
        // At ticks 60, 120 and so on this submits 1, 2 and so on: whole minutes counted since the
        // last playTrack.
        if ((tickCount % 60) == 0) pointsManager.submitAudioProgress(tickCount / 60)
    }

    /**
     * Clearing the flag lets the next error open a fresh 400 ms window.
     */
    fun cancelRetry() {
        delayActive = false
        delayDeadline = 0
        progressHandle.removeCallbacks(retryRunnable)
    }

    /**
     * True while no delay is active, or within 400 ms of the first scheduleRetry call
     * since the last cancel.
     */
    fun isDelayWindowOpen(): Boolean {
        // For example, a first error at uptime 10,000 sets the deadline to 10,400, so this returns
        // true at 10,350 and false at 10,450 until cancelRetry runs.
        return !delayActive || SystemClock.uptimeMillis() < delayDeadline
    }

    /**
     * Only the first call since a cancel sets the deadline, so repeated errors never extend the
     * window. Each call replaces the pending runnable, so one prepare runs 100 ms after the latest
     * error.
     */
    fun scheduleRetry() {
        if (!delayActive) {
            delayActive = true
            delayDeadline = SystemClock.uptimeMillis() + retryWindow
        }
        progressHandle.removeCallbacks(retryRunnable)
        progressHandle.postDelayed(retryRunnable, retryDelay)
    }

    /**
     * Resetting tickCount restarts the save and minute counts for each track. Ticking starts only
     * when play is called.
     */
    fun playTrack(playModel: PlayModel) {
        tickCount = 0
        mediaPlayer.load(playModel.url)
        playbackListener?.let {
            it.onIncident(MediaIncident.MediaUpdate)
            it.onStatusChanged(playModel)
        }
        this.currentPlayModel = playModel
    }

    fun setReferer(referer: String) {
        mediaPlayer.setReferer(referer)
    }

    fun setSpeed(speed: Float) {
        mediaPlayer.setSpeed(speed)
    }

    /**
     * Returned in the player's milliseconds, which onProgressTick divides by 1000.
     */
    fun getPosition(): Int {
        return mediaPlayer.getCurrentPosition()
    }

    fun getCurrentUrl(): String {
        return mediaPlayer.getUrl()
    }

    /**
     * Saves whole seconds, truncated by long division, keyed by the current URL.
     */
    fun reportPlayTime() {
        val url = getCurrentUrl()
        val progress = mediaPlayer.getCurrentPosition() / 1000L
        val duration = mediaPlayer.getDuration() / 1000L
        progressCache.save(url, progress, duration)
    }

    fun seekTo(position: Int) {
        mediaPlayer.seekTo(position)
    }
}
