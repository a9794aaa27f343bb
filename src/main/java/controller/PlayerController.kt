/*
 * Binds the expanded player UI to MediaManager in both directions. Button taps, seek-bar drags and
 * playlist taps become MediaManager calls. As a registered PlaybackMonitor, it receives progress
 * ticks, play/pause incidents and track changes and updates the views from them. attachContainer
 * must run first, since it inflates the layout, binds every lateinit view and registers the
 * callback. Track changes go through onStatusChanged to refreshControls, which rebuilds the
 * playlist and the enabled state of the controls, while onIncident only swaps the play button's
 * label.
 */
package controller

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.SeekBar
import android.widget.TextView
import app.model.PlayModel
import app.player.PlaybackMonitor
import cn.pelsarix.swahilifm.AppController
import cn.pelsarix.swahilifm.MainActivity
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.media.MediaIncident
import cn.pelsarix.swahilifm.media.MediaManager
import cn.pelsarix.swahilifm.util.TimeFormatUtils
import com.bumptech.glide.Glide

/**
 * The expanded player in MainActivity's bottom sheet: artwork, titles, a seek bar, previous /
 * rewind / play-pause / fast-forward / next, the playback speed and the current playlist. The
 * collapse button hands back to MainActivity, which owns the sheet.
 */
class PlayerController(
    private val mainActivity: MainActivity,
    private val mediaManager: MediaManager
) : View.OnClickListener, PlaybackMonitor {
    /**
     * Bound in attachContainer; reading any of these earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var buttonCollapse: Button
    private lateinit var imageAlbum: ImageView
    private lateinit var textTitle: TextView
    private lateinit var textInfo: TextView
    private lateinit var seekBar: SeekBar
    private lateinit var textCurrent: TextView
    private lateinit var textDuration: TextView
    private lateinit var buttonPrevious: Button
    private lateinit var buttonRewind: Button
    private lateinit var buttonPlay: Button
    private lateinit var buttonForward: Button
    private lateinit var buttonNext: Button
    private lateinit var buttonSpeed: Button
    private lateinit var listPlaylist: ListView
    private lateinit var playlistAdapter: ArrayAdapter<String>
    /**
     * The adapter holds this same list, so refreshControls refills it in place and notifies
     * instead of replacing it.
     */
    private val playlistTitles = ArrayList<String>()
    /**
     * Index into SPEEDS for the speed button, starting at 1.0x; it is kept only here and never
     * read back from MediaManager.
     */
    private var speedIndex = 0
    // While the user drags the seek bar, progress ticks leave it alone.
    private var isSeeking = false

    /**
     * Inflates the expanded player into the sheet's container and starts listening to the
     * MediaManager. Must run before any other method here.
     */
    fun attachContainer(container: FrameLayout) {
        // With attachToRoot true, inflate returns the container itself, so the lookups below
        // search the whole sheet.
        val view = LayoutInflater.from(mainActivity)
            .inflate(R.layout.view_expanded_player, container, true)
        buttonCollapse = view.findViewById(R.id.button_player_collapse)
        imageAlbum = view.findViewById(R.id.image_player_album)
        textTitle = view.findViewById(R.id.text_player_title)
        textInfo = view.findViewById(R.id.text_player_info)
        seekBar = view.findViewById(R.id.seek_player_progress)
        textCurrent = view.findViewById(R.id.text_player_current)
        textDuration = view.findViewById(R.id.text_player_duration)
        buttonPrevious = view.findViewById(R.id.button_player_previous)
        buttonRewind = view.findViewById(R.id.button_player_rewind)
        buttonPlay = view.findViewById(R.id.button_player_play)
        buttonForward = view.findViewById(R.id.button_player_forward)
        buttonNext = view.findViewById(R.id.button_player_next)
        buttonSpeed = view.findViewById(R.id.button_player_speed)
        listPlaylist = view.findViewById(R.id.list_player_playlist)
        // One listener serves all the buttons; onClick tells them apart by which view was tapped.
        for (button in listOf(buttonCollapse, buttonPrevious, buttonRewind, buttonPlay,
                buttonForward, buttonNext, buttonSpeed)) {
            button.setOnClickListener(this)
        }
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
                // Playback ticks set the time in the monitor's onProgressChanged; here only a drag
                // updates it, so the label previews the position being dragged to.
                if (fromUser) textCurrent.text = TimeFormatUtils.formatClock(progress)
            }

            override fun onStartTrackingTouch(bar: SeekBar) {
                isSeeking = true
            }

            override fun onStopTrackingTouch(bar: SeekBar) {
                // Cleared before seeking so the next tick can move the bar again; for example, a
                // release at progress 90 seeks to 90000 ms.
                isSeeking = false
                // The bar counts seconds, MediaManager seeks in milliseconds.
                mediaManager.seekTo(bar.progress * 1000)
            }
        })
        playlistAdapter = ArrayAdapter(
            mainActivity, android.R.layout.simple_list_item_activated_1, playlistTitles
        )
        listPlaylist.adapter = playlistAdapter
        listPlaylist.setOnItemClickListener { _, _, position, _ -> playAt(position) }
        // refreshControls fills the views from MediaManager's current state right after
        // registering.
        mediaManager.addCallback(this)
        refreshControls()
    }

    override fun onClick(view: View?) {
        when (view) {
            buttonCollapse -> mainActivity.collapsePlayer()
            buttonPlay -> mediaManager.togglePlayPause()
            buttonPrevious -> mediaManager.playPrevious()
            buttonNext -> mediaManager.playNext()
            buttonRewind -> mediaManager.rewind()
            buttonForward -> mediaManager.fastForward()
            buttonSpeed -> {
                // Cycles 1.0, 1.25, 1.5, 2.0, 0.75 and back to 1.0: from index 4, (4 + 1) % 5 is
                // 0.
                speedIndex = (speedIndex + 1) % SPEEDS.size
                mediaManager.setSpeed(SPEEDS[speedIndex])
                // The label shows the Float's toString, for example "1.25" or "2.0".
                buttonSpeed.text = mainActivity.getString(R.string.player_speed, SPEEDS[speedIndex].toString())
            }
        }
    }

    /**
     * Plays the playlist entry the user picked. The outgoing track is paused first, as
     * playNext does, so its play time is reported and the tick stops.
     */
    private fun playAt(position: Int) {
        // playPlaylist clears its own list before copying, so it must get a copy of it.
        val playlist = ArrayList(mediaManager.getPlaylist())
        // Order: pause the outgoing track, load the copied list at the picked position, then start
        // it.
        mediaManager.pause()
        mediaManager.playPlaylist(playlist, position)
        mediaManager.play()
    }

    /**
     * Shows the playlist with the current entry checked, and enables what the current track
     * allows: a live stream has no previous/next and no seeking.
     */
    private fun refreshControls() {
        val playlist = mediaManager.getPlaylist()
        playlistTitles.clear()
        for (model in playlist) {
            playlistTitles.add(model.title)
        }
        playlistAdapter.notifyDataSetChanged()
        val current = mediaManager.getCurrentModel()
        if (current != null) {
            // The checked row is the one whose model equals the current one, as matched by
            // indexOf.
            listPlaylist.setItemChecked(playlist.indexOf(current), true)
        }
        buttonPrevious.isEnabled = mediaManager.hasPrevious()
        buttonNext.isEnabled = mediaManager.hasNext()
        // Disables dragging for a live stream; ticks still move the bar.
        seekBar.isEnabled = !mediaManager.isLive()
        updatePlayButton(mediaManager.isPlaying())
    }

    /**
     * Like the mini player, a live stream shows Stop instead of Pause.
     */
    private fun updatePlayButton(playing: Boolean) {
        // Not playing shows Play; playing shows Stop for a live stream and Pause otherwise.
        buttonPlay.setText(
            if (!playing) R.string.player_play
            else if (mediaManager.isLive()) R.string.player_stop
            else R.string.player_pause
        )
    }

    override fun onProgressChanged(current: Int, duration: Int) {
        if (!isSeeking) {
            // max is set before progress because SeekBar clamps progress to max: with an old max
            // of 100, a progress of 200 in a new duration of 300 would land at 100.
            seekBar.max = duration
            seekBar.progress = current
            textCurrent.text = TimeFormatUtils.formatClock(current)
        }
        // The duration label updates even during a drag; only the bar and the current time wait.
        textDuration.text = TimeFormatUtils.formatClock(duration)
    }

    override fun onIncident(incident: MediaIncident) {
        when (incident) {
            // playWhenReady changes arrive before the player is actually playing, so the
            // incident, not isPlaying(), decides the label.
            MediaIncident.MediaPlay -> updatePlayButton(true)
            MediaIncident.MediaPause -> updatePlayButton(false)
            else -> {}
        }
    }

    override fun onStatusChanged(model: PlayModel) {
        textTitle.text = model.title
        textInfo.text = model.info
        // A null or empty albumPic shows the default artwork.
        if (TextUtils.isEmpty(model.albumPic)) {
            // Glide is given AppController.instance rather than mainActivity, so loads are not
            // tied to the activity's lifecycle.
            Glide.with(AppController.instance).load(R.mipmap.default_live).into(imageAlbum)
        } else {
            Glide.with(AppController.instance).load(model.albumPic).into(imageAlbum)
        }
        // A new track can change the playlist, whether previous and next are available, and
        // whether it is live, so all controls are recomputed.
        refreshControls()
    }

    companion object {
        // The speed button steps through these; MediaManager.setSpeed leaves live streams at 1x.
        private val SPEEDS = floatArrayOf(1.0f, 1.25f, 1.5f, 2.0f, 0.75f)
    }
}
