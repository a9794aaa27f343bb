/*
 * Coordinates audio playback on top of a bound AudioService. It keeps the playlist and current
 * index, forwards play, pause, seek and track changes to the service, and relays the service's
 * playback events to registered PlaybackMonitor listeners. bindService must run first: it wires
 * the service's listener to the internal callback, creates the MediaSession and registers the
 * receivers that notification buttons and headphone unplugging drive. On play and pause events the
 * callback rebuilds a media-style foreground notification, posted by ArtworkTarget once Glide has
 * loaded the artwork. Pause and finish events also report listening statistics, and a finished
 * non-live track advances to the next one.
 */
package cn.pelsarix.swahilifm.media

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Color
import android.media.AudioManager
import android.media.session.MediaSession
import android.os.Build
import android.support.v4.media.session.MediaSessionCompat
import android.text.TextUtils
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationCompat
import androidx.media.session.MediaButtonReceiver

import cn.pelsarix.swahilifm.AppController
import cn.pelsarix.swahilifm.MainActivity
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.service.AudioService
import cn.pelsarix.swahilifm.util.BitmapUtil
import cn.pelsarix.swahilifm.util.NetworkUtil
import cn.pelsarix.swahilifm.util.PrefsStore
import cn.pelsarix.swahilifm.util.StatisticsUtil

import app.model.PlayModel
import app.player.PlaybackMonitor
import app.player.PlaybackProgressCache

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

import toast.ToastUtil

/**
 * Most methods act only through audioService and leave playback untouched before bindService,
 * while the playlist methods still change the list.
 */
class MediaManager {
    private var audioService: AudioService? = null
    private var activity: MainActivity? = null
    /**
     * Index into playlist of the current track; playPrevious, playNext and loadAndPlay move it,
     * and playPlaylist, playSingle and loadAndPlay reset it.
     */
    private var playPos = 0 //play position
    private var mediaSession: MediaSession? = null
    private var audioManager: AudioManager? = null
    private var progressManager: PlaybackProgressCache? = null
    /**
     * Set only when focus is lost while playing, so a later AUDIOFOCUS_GAIN resumes only playback
     * that this manager itself paused.
     */
    private var resumeOnFocus = false
    private var notificationManager: NotificationManager? = null
    /**
     * Last notification posted by ArtworkTarget; clearNotification sets it back to null, and
     * ArtworkTarget reads that to keep a closed notification from reappearing while paused.
     */
    private var notification: Notification? = null
    /**
     * True when the current track's URL contains "m3u8"; it picks the stream type sent with
     * statistics.
     */
    private var isM3u8Stream = false

    private val TAG = "MediaManager"

    /**
     * 当前播放列表
     */
    private var playlist: ArrayList<PlayModel> = ArrayList()

    /**
     * 通知栏按钮点击事件对应的Action
     */
    private val actionPrevious = "cn.pelsarix.swahilifm.action_previous"
    /**
     * The four action strings must stay distinct, because controlReceiver tells the notification
     * buttons apart only by action and all their PendingIntents share request code 0.
     */
    private val actionPlay = "cn.pelsarix.swahilifmaction_play"
    private val actionNext = "cn.pelsarix.swahilifmaction_pause"
    private val actionDestroy = "cn.pelsarix.swahilifmdestroy"

    /**
     * Listeners added by addCallback; the callback below passes every service event to each of
     * them in the order they were added.
     */
    private val mediaCallbacks: MutableList<PlaybackMonitor> = ArrayList()
    /**
     * Installed as the service's playbackListener in bindService; it is the only path by which
     * service events reach the listeners, the notification and the statistics report.
     */
    private val callback: PlaybackMonitor = object : PlaybackMonitor {
        override fun onProgressChanged(pos: Int, duration: Int) {
            for (listener in mediaCallbacks) {
                listener.onProgressChanged(pos, duration)
            }
        }

        override fun onIncident(type: MediaIncident) {
            for (listener in mediaCallbacks) {
                listener.onIncident(type)
            }
            // Rebuilding on play and pause swaps the middle notification button between the pause
            // and play icons.
            if(type == MediaIncident.MediaPlay || type == MediaIncident.MediaPause) {
                showNotification()
            }
            if(type == MediaIncident.MediaPause || type == MediaIncident.MediaFinish){
                // Report statistics when media pauses or finishes
                if (audioService != null && playPos >= 0 && playPos < getPlaylist().size) {
                    val streamType = if (isM3u8Stream) 2 else 0 // 2 for m3u8 streams, 0 otherwise
                    // Sends the current track's id and the service's tick count; the index check
                    // above keeps an out-of-range playPos from throwing.
                    StatisticsUtil.reportThrottled(
                        streamType,
                        getPlaylist()[playPos].id,
                        audioService!!.tickCount
                    )
                }
            }
            // Listeners and the report hear the incident before any auto-advance, so they see the
            // finished track first.
            if(type == MediaIncident.MediaFinish && !isLive()){
                playNext()
            }
        }

        override fun onStatusChanged(track: PlayModel) {
            for (listener in mediaCallbacks) {
                listener.onStatusChanged(track)
            }
        }
    }

    /**
     * Pauses on audio focus loss and resumes when focus comes back
     */
    private val audioFocusListener =
        AudioManager.OnAudioFocusChangeListener { focusChange: Int ->
            when (focusChange) {
                // Resumes through play(), so the Wi-Fi reminder dialog can still appear instead of
                // sound.
                AudioManager.AUDIOFOCUS_GAIN -> if (!isPlaying() && resumeOnFocus) {
                    resumeOnFocus = false
                    play()
                }
                AudioManager.AUDIOFOCUS_LOSS -> if (isPlaying()) {
                    resumeOnFocus = true
                    pause()
                }
                // Transient losses, including ones that would allow ducking, pause fully rather
                // than lowering the volume; the same flag resumes them on gain.
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> if (isPlaying()) {
                    resumeOnFocus = true
                    pause()
                }
            }
        }


    private val controlReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            when {
                // Destroy comes from the Close button and from swiping the notification away.
                // Pausing first reports play time before the foreground notification is removed.
                action == getDestroyAction() -> {
                    pause()
                    clearNotification()
                }
                // The notification's "Next" button sends this action (see ArtworkTarget).
                action == getNextAction() -> {
                    playNext()
                }
                // The single play button toggles; its icon is chosen from isPlaying() when the
                // notification is built.
                action == getPlayAction() -> {
                    if(isPlaying()){
                        pause()
                    }else{
                        play()
                    }
                }
                action == getPreviousAction() -> {
                    playPrevious()
                }
            }
        }
    }

    /**
     * 音频输出变为外放时暂停播放
     */
    private val noisyReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Fires when output is about to move from headphones to the speaker. Playback is only
            // paused and resumeOnFocus is left alone, so nothing resumes it automatically.
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY == intent.action && isPlaying()) {
                pause()
            }
        }
    }

    fun setProgressManager(progressManager: PlaybackProgressCache) {
        this.progressManager = progressManager
    }

    fun setReferer(referer: String) {
        audioService?.setReferer(referer)
    }

    /**
     * Order matters. The listener is set so service events reach the callback, and
     * initMediaSession must run after audioService is assigned because it returns early without
     * it.
     */
    fun bindService(service: AudioService) {
        audioService = service
        service.playbackListener = callback
        initMediaSession()
        registerReceivers()
    }

    /**
     * Initialize media session
     * This method sets up the media session and registers necessary listeners
     */
    fun initMediaSession() {
        if (audioService == null) return
        // The session takes the service as its context and the package name as its tag. Only play
        // and pause are mapped, so other session commands do nothing here.
        mediaSession = MediaSession(audioService!!, audioService!!.packageName)
        mediaSession!!.setCallback(object : MediaSession.Callback() {
            override fun onPause() {
                super.onPause()
                pause()
            }

            override fun onPlay() {
                super.onPlay()
                play()
            }
        })

        // Media button receiver component
        val componentName =
            ComponentName(audioService!!.packageName, MediaButtonReceiver::class.java.name)
        // Register to AudioManager
        audioManager = audioService!!.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
        audioManager?.registerMediaButtonEventReceiver(componentName)
    }

    /**
     * 请求Focus
     */
    fun requestFocus() {
        // Requests long-term focus for the music stream, after which focus changes arrive at
        // audioFocusListener; startPlayback calls this on every start.
        audioManager?.requestAudioFocus(
            audioFocusListener,
            AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN
        )
    }

    /**
     * 移除Focus
     */
    fun abandonFocus() {
        // Passes the same listener instance as requestFocus, which is how the system matches the
        // request being abandoned.
        audioManager?.abandonAudioFocus(audioFocusListener)
    }

    fun seekTo(position: Int) {
        if (audioService != null) audioService!!.seekTo(position)
    }

    fun setSpeed(speed: Float) {
        if (audioService != null) audioService!!.setSpeed(speed)
    }

    fun getPlaylist(): ArrayList<PlayModel> {
        return playlist
    }

    /**
     * Keeps the caller's list object itself, not a copy, and leaves playPos unchanged;
     * getCurrentModel checks the index against the new size.
     */
    fun setPlaylist(list: ArrayList<PlayModel>) {
        playlist = list
    }

    /**
     * Copies the items into the manager's own list and loads the chosen track without calling
     * play(), so focus, the Wi-Fi check and the saved-position seek are left to the caller.
     * isM3u8Stream keeps its previous value. An out-of-range pos, for example 3 for a three-item
     * list, leaves everything unchanged.
     */
    fun playPlaylist(list: ArrayList<PlayModel>, pos: Int) {
        if (pos < 0 || pos >= list.size) return
        playlist.clear()
        playlist.addAll(list)
        playPos = pos
        if (audioService != null) audioService!!.playTrack(playlist[playPos])
    }

    /**
     * Replace the playlist with a single track without starting playback
     * @param playModel: Track to load
     */
    fun playSingle(playModel: PlayModel) {
        // Any occurrence of "m3u8" in the URL counts, including one in a query string.
        isM3u8Stream = playModel.url.contains("m3u8") // Check if it's an m3u8 stream
        playlist.clear()
        playlist.add(playModel)
        playPos = 0
        audioService?.playTrack(playModel)
    }

    fun play() {
        // Ask before playing when the Wi-Fi reminder is on and there is no Wi-Fi
        if(activity != null){
            // The preference is read on each call and defaults to off.
            val wifiReminder = PrefsStore.readBoolean(
                activity!!, "wifi_reminder", false)
            if(wifiReminder && !NetworkUtil.isWifi(activity!!)){
                val builder: AlertDialog.Builder = AlertDialog.Builder(activity!!)
                builder.setTitle(R.string.notice)
                builder.setMessage(R.string.tip_wifi_reminder)
                builder.setNegativeButton(
                    R.string.yes
                ) { dialog, which -> confirmWifiPlay(dialog, which) }
                builder.setPositiveButton(
                    R.string.no
                ) { dialog: DialogInterface, which: Int -> dialog.dismiss() }
                builder.show()
                // Returning here leaves playback stopped until the dialog button wired to
                // confirmWifiPlay is pressed.
                return
            }
        }
        startPlayback()
    }

    /**
     * Start playback after the user agrees to play without Wi-Fi
     */
    private fun confirmWifiPlay(dialog: DialogInterface, which: Int) {
        startPlayback()
        dialog.dismiss()
    }

    fun startPlayback() {
        // Focus is requested before play so the focus listener is active for the new playback.
        requestFocus()
        audioService?.play()
        // The saved position is in seconds, so 90 becomes 90000 ms. With no service the lookup key
        // is an empty string. An item played to its end starts again from the beginning.
        val url = audioService?.getCurrentUrl() ?: ""
        val pos: Number? = progressManager?.getPosition(url)
        // Example: a saved position of 90 with progress 40 seeks to 90000 ms; with progress 100 no
        // seek happens.
        if (pos != null && progressManager!!.getProgress(url) < 100) {
            seekTo(pos.toInt() * 1000) //ms
        }
    }

    fun pause() {
        // Play time is reported before pausing, so it covers the span that just ended. playNext,
        // playPrevious and loadAndPlay pause first so the outgoing track is reported.
        audioService?.reportPlayTime()

        audioService?.pause()
    }

    fun togglePlayPause() {
        if (isPlaying()) {
            pause()
        } else {
            play()
        }
    }

    fun isPlaying(): Boolean {
        return audioService?.isPlaying() ?: false
    }

    /**
     * 是否有上一首
     */
    fun hasPrevious(): Boolean {
        // Example: at playPos 0 there is no previous track; at playPos 2 there is.
        return if (isLive()) false else if (playPos - 1 < 0) false else true
    }

    /**
     * 是否有下一首
     */
    fun hasNext(): Boolean {
        // Returns false while isLive() is true, which makes playNext() do nothing then. The
        // MediaFinish handler only advances when isLive() is false.
        return if (isLive()) false else if (playPos + 1 >= playlist.size) false else true
    }

    /**
     * 播放上一首
     */
    fun playPrevious() {
        // The order pause, move index, load, play matters. Pausing first reports time for the old
        // track, and play() then runs the focus, Wi-Fi and saved-position steps for the new one.
        if (hasPrevious() && audioService != null) {
            pause()
            playPos--
            audioService?.playTrack(playlist[playPos])
            play()
        }
    }

    /**
     * 播放下一首
     */
    fun playNext() {
        // Example: with three tracks and playPos 2, hasNext() is false and nothing happens, so
        // finishing the last track ends playback.
        if (hasNext() && audioService != null) {
            pause()
            playPos++
            audioService?.playTrack(playlist[playPos])
            play()
        }
    }

    /**
     * 注册播放通知栏事件
     */
    fun registerReceivers() {
        // All four notification actions go to controlReceiver. The receivers are registered on the
        // service context and must be undone with unregisterReceivers.
        val filter = IntentFilter(actionPlay)
        filter.addAction(actionDestroy)
        filter.addAction(actionNext)
        filter.addAction(actionPrevious)
        filter.addAction(Intent.ACTION_SCREEN_OFF)
        // From Android 13 a receiver of app broadcasts states its export; these come only from this
        // app's notification.
        if (audioService != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) audioService!!.registerReceiver(controlReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        else if (audioService != null) audioService!!.registerReceiver(controlReceiver, filter)
        val noisyFilter =
            IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
        // Becoming-noisy is a system broadcast, so it is registered without the export flag.
        if (audioService != null) audioService!!.registerReceiver(noisyReceiver, noisyFilter)
    }


    /**
     * 绑定播放回调
     */
    fun addCallback(mediaCallback: PlaybackMonitor) {
        mediaCallbacks.add(mediaCallback)
    }

    /**
     * 移除播放回调
     */
    fun removeCallback(mediaCallback: PlaybackMonitor) {
        mediaCallbacks.remove(mediaCallback)
    }

    fun getCurrentModel(): PlayModel? {
        // Returns null for an empty list or when playPos is past the end, which can happen after
        // setPlaylist supplies a shorter list.
        return if (playlist.size > 0 && playPos < playlist.size) playlist[playPos] else null
    }

    fun getCurrentUrl(): String {
        // With no service, the null URL becomes the text "null" through toString, not an empty
        // string.
        return audioService?.getCurrentUrl().toString()
    }

    /**
     * 根据提供的URL判断是否当前播放对象
     */
    fun isCurrentUrl(url: String): Boolean {
        // An empty current URL never matches, so an empty url argument is not reported as current.
        return if (TextUtils.isEmpty(getCurrentUrl())) false else url == getCurrentUrl()
    }

    fun fastForward() {
        // Jumps 10 s ahead only once the position is above 0; for example, 30000 ms seeks to 40000
        // ms.
        if (audioService != null && audioService!!.getPosition() > 0) {
            audioService!!.seekTo(audioService!!.getPosition() + 10 * 1000)
        }
    }

    fun isLive(): Boolean {
        return audioService?.isLive() ?: false
    }

    fun getActivity(): MainActivity? {
        return activity
    }

    fun setActivity(activity: MainActivity?) {
        this.activity = activity
    }

    fun rewind() {
        // Rewinds only when more than 0 ms would remain after going back 10 s; for example, 25000
        // ms seeks to 15000 ms, while at 8000 ms nothing happens.
        if (audioService != null && audioService!!.getPosition() - 10 * 1000 > 0) {
            audioService!!.seekTo(audioService!!.getPosition() - 10 * 1000)
        }
    }

    fun unregisterReceivers() {
        // Must follow registerReceivers on the same service, because Android throws for a receiver
        // that was never registered.
        if (audioService != null) audioService!!.unregisterReceiver(controlReceiver)
        if (audioService != null) audioService!!.unregisterReceiver(noisyReceiver)
    }

    fun prepareModel(model: PlayModel) {
        // Passes the model to the service without touching the playlist or playPos.
        audioService?.updatePlayModel(model)
    }

    fun loadAndPlay(model: PlayModel) {
        // An empty URL is rejected with a toast before any state changes, so the current track
        // keeps playing.
        if (TextUtils.isEmpty(model.url)) {
            if(audioService != null){
                ToastUtil.makeText(audioService!!, "Empty media url", Toast.LENGTH_SHORT).show()
            }
            return
        }
        isM3u8Stream = model.url.contains("m3u8") // Check if it's an m3u8 stream

        // With an empty list the model becomes the only item and starts at once.
        if (playlist.isEmpty()) {
            playPos = 0
            playlist.add(model)

            if (audioService != null)
                audioService!!.playTrack(playlist[playPos])

            play()
        } else {
            var isInList = false
            var pos = playPos

            // The scan does not stop at the first match, so with duplicate URLs the last matching
            // index wins.
            for (i in 0 until playlist.size) {
                val tModel = playlist[i]
                if (tModel.url == model.url) {
                    isInList = true
                    pos = i
                }
            }

            // Example: list [A, B, C] at playPos 0 and a model with C's URL switches to index 2 in
            // place. If the model matches the current track or is not in the list, the else branch
            // replaces the whole list with just this model and starts it.
            if (pos != playPos && isInList) {
                pause()
                playPos = pos
                if (audioService != null)
                    audioService!!.playTrack(playlist[pos])
                play()
            } else {
                pause()
                playPos = 0
                playlist.clear()
                playlist.add(model)

                if (audioService != null) {
                    audioService!!.playTrack(playlist[playPos])
                }
                play()
            }
        }
    }


    fun showNotification() {
        // Nothing is posted without a service or a current track.
        if(audioService == null) return
        val model = getCurrentModel()
        if(model == null) return
        // Below Android 8 no notification is built.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The manager's own media session gives the media style its token
            val token = MediaSessionCompat.Token.fromToken(mediaSession?.sessionToken)

            // Android 8 required
            val channelId = "cn.pelsarix.swahilifm.notification"
            val CHANNEL_NAME = "cn.pelsarix.swahilifm.channel"
            // The channel is created on every call, which the platform accepts when it already
            // exists.
            val channel = NotificationChannel(
                channelId, CHANNEL_NAME,
                NotificationManager.IMPORTANCE_NONE
            )
            channel.setLightColor(Color.BLUE)
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE)
            notificationManager = audioService!!
                .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager!!.createNotificationChannel(channel)
            // Uses the application instance, so the load is not tied to an activity. The album
            // picture replaces the default image only when it is non-empty.
            val glideRequestBuilder = Glide.with(AppController.instance)
                .asBitmap()
            var request = glideRequestBuilder.load(R.mipmap.default_live)
            if (!TextUtils.isEmpty(model.albumPic)) {
                request = glideRequestBuilder.load(model.albumPic)
            }
            // The notification is built only when the bitmap arrives, so it can appear after the
            // state change that triggered it.
            request.into(
                ArtworkTarget(
                    audioService!!,
                    channelId,
                    model,
                    this,
                    token
                )
            )
        }
    }

    /**
     * Receives the loaded artwork, then builds and posts the media notification. It captures the
     * track and session token at request time, while play state is read from the manager when the
     * image arrives.
     */
    class ArtworkTarget(private val service: AudioService,
                        private val channelId: String,
                        private val playModel: PlayModel,
                        private val manager: MediaManager,
                        private val token: MediaSessionCompat.Token?
    ) : SimpleTarget<Bitmap>() {
        override fun onResourceReady(
            resource: Bitmap,
            transition: Transition<in Bitmap>?
        ) {
            // A closed notification stays closed, whatever the player reports, until it plays again.
            if (!manager.isPlaying() && manager.notification == null) return
            // BitmapUtil.scale is given 400 to produce the large icon.
            val bm = BitmapUtil.scale(resource, 400)
            val builder: NotificationCompat.Builder = NotificationCompat.Builder(
                service,
                channelId
            )
            builder.setOngoing(false).setSmallIcon(R.drawable.ic_notification)
            builder.setContentTitle(playModel.title).setLargeIcon(bm)
            // Action order matters: indexes 0, 1 and 2 in the compact view are Previous, Play and
            // Next, so Close shows only in the expanded notification.
            builder.addAction(
                R.drawable.icon_previous, "Previous",
                manager.createPreviousPendingIntent()
            )
            builder.addAction(
                if (manager.isPlaying()) R.drawable.icon_pause else R.drawable.icon_play, "Play",
                manager.createPlayPendingIntent()
            )
            builder.addAction(
                R.drawable.icon_next, "Next",
                manager.createNextPendingIntent()
            )
            builder.addAction(
                R.drawable.icon_close, "Close",
                manager.createDestroyPendingIntent()
            )
            // Swiping the notification away sends the same destroy broadcast as Close.
            builder.setDeleteIntent(manager.createDestroyPendingIntent())
            builder.setSubText(service.getString(R.string.app_name))
            builder.setStyle(
                androidx.media.app.NotificationCompat.MediaStyle()
                    .setShowActionsInCompactView(0, 1, 2) //action 可按照最多三个显示
                    .setMediaSession(token)
            )
            builder.setContentText(playModel.info).setPriority(NotificationCompat.PRIORITY_HIGH)
            builder.setCategory("service")
            manager.notification = builder.build()
            // Id 2 must match the cancel(2) in clearNotification; posting as foreground keeps the
            // service running while the notification is shown.
            service.startForeground(2, manager.notification)
        }
    }

    /**
     * Clear current notification
     */
    private fun clearNotification() {
        notification = null
        if(notificationManager != null){
            // Cancelling id 2 and stopping foreground with removal both take down the notification
            // that ArtworkTarget posted.
            notificationManager!!.cancel(2)
        }
        if(audioService != null){
            audioService!!.stopForeground(true)
        }
    }

    private fun createPreviousPendingIntent(): PendingIntent {
        // setPackage limits delivery to this app, matching the not-exported registration on
        // Android 13 and later. All four intents share request code 0 yet stay distinct because
        // their actions differ, and FLAG_UPDATE_CURRENT refreshes an existing one.
        val intent = Intent(actionPrevious).setPackage(AppController.instance.packageName)
        return PendingIntent.getBroadcast(
            AppController.instance, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    private fun createPlayPendingIntent(): PendingIntent {
        val intent = Intent(actionPlay).setPackage(AppController.instance.packageName)
        return PendingIntent.getBroadcast(
            AppController.instance, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    private fun createNextPendingIntent(): PendingIntent {
        val intent = Intent(actionNext).setPackage(AppController.instance.packageName)
        return PendingIntent.getBroadcast(
            AppController.instance, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    private fun createDestroyPendingIntent(): PendingIntent {
        val intent = Intent(actionDestroy).setPackage(AppController.instance.packageName)
        return PendingIntent.getBroadcast(
            AppController.instance, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    /**
     * These getters let controlReceiver compare incoming actions with the same strings the
     * PendingIntents use.
     */
    fun getPreviousAction(): String {
        return actionPrevious
    }

    fun getPlayAction(): String {
        return actionPlay
    }

    fun getNextAction(): String {
        return actionNext
    }

    fun getDestroyAction(): String {
        return actionDestroy
    }

}
