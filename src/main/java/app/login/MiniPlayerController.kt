/*
 * Drives the bottom mini-player card of the main screen from MediaManager events and sends its
 * clicks back to MediaManager or the activity. bindViews must run before any other method, because
 * every view field is lateinit and set there. bindMediaListener then registers a PlaybackMonitor
 * that updates the progress bar, the play button icon, the title, the subtitle and the album art.
 * A play incident shows the card, the close button pauses playback and hides it, and the two
 * margin setters move the card up or down.
 */
package app.login

import android.text.TextUtils
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import app.model.PlayModel
import app.player.PlaybackMonitor
import cn.pelsarix.swahilifm.AppController
import cn.pelsarix.swahilifm.MainActivity
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.media.MediaIncident
import cn.pelsarix.swahilifm.media.MediaManager
import cn.pelsarix.swahilifm.util.DensityUtil
import cn.pelsarix.swahilifm.util.StatisticsUtil
import cn.pelsarix.swahilifm.util.TimeFormatUtils
import com.bumptech.glide.Glide

// 底部播放条的显示与播放控制；
class MiniPlayerController(
    private val mainActivity: MainActivity,
    private val mediaManager: MediaManager
) : View.OnClickListener {
    private lateinit var viewPlayer: CardView

    private lateinit var bottomPlayer: ConstraintLayout

    private lateinit var buttonClickView: View

    private lateinit var imageAlbum: ImageView

    private lateinit var textTitle: TextView

    private lateinit var textSubTitle: TextView

    private lateinit var buttonPlay: ImageView

    private lateinit var buttonClose: ImageView

    private lateinit var progressBar: ProgressBar

    // 隐藏播放条，正在播放时暂停
    fun hidePlayer() {
        // The animation is loaded on every call but started only when the card actually changes
        // state.
        val animation = AnimationUtils.loadAnimation(
            mainActivity, android.R.anim.fade_out
        )
        // Only a visible card is hidden, so repeated calls do not replay the fade.
        if (viewPlayer.visibility == View.VISIBLE) {
            viewPlayer.visibility = View.GONE
            viewPlayer.startAnimation(animation)
        }
        // Hiding the card also stops playback, so audio never keeps running with no card on
        // screen.
        if (mediaManager.isPlaying()) {
            mediaManager.pause()
        }
    }

    /**
     * This object is the click listener for all three clickable views, and onClick tells them
     * apart by reference.
     */
    fun bindViews() {
        viewPlayer = mainActivity.findViewById(R.id.view_player)
        bottomPlayer =
            mainActivity.findViewById(R.id.bottom_player)
        buttonClickView = mainActivity.findViewById(R.id.bottom_player_click_view)
        buttonClickView.setOnClickListener(this)
        imageAlbum = mainActivity.findViewById(R.id.image_album)
        textTitle =
            mainActivity.findViewById(R.id.text_music_title)
        textSubTitle =
            mainActivity.findViewById(R.id.text_music_subtitle)
        buttonPlay = mainActivity.findViewById(R.id.playButton)
        buttonPlay.setOnClickListener(this)
        buttonClose = mainActivity.findViewById(R.id.closeButton)
        buttonClose.setOnClickListener(this)
        progressBar = mainActivity.findViewById(R.id.bottomProgressBar)
    }

    /**
     * Edits the existing layout params in place without setting them again, so the 10 dp margin
     * takes effect on the next layout pass.
     */
    fun setBottomMarginSmall() {
        val layoutParams =
            viewPlayer.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.bottomMargin = DensityUtil.dpToPx(
            viewPlayer.context, 10f
        )
    }

    /**
     * Same as setBottomMarginSmall with 55 dp, enough to clear space below the card.
     */
    fun setBottomMarginLarge() {
        val layoutParams =
            viewPlayer.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.bottomMargin = DensityUtil.dpToPx(
            viewPlayer.context, 55f
        )
    }

    fun showPlayer() {
        val animation = AnimationUtils.loadAnimation(
            mainActivity,
            android.R.anim.fade_in
        )
        // Only a GONE card is shown, so an INVISIBLE card stays as it is.
        if (viewPlayer.visibility == View.GONE) {
            viewPlayer.visibility = View.VISIBLE
            viewPlayer.startAnimation(animation)
        }
    }

    /**
     * Checks use reference equality against the bound views. Any other view is ignored.
     */
    override fun onClick(view: View?) {
        if (view == buttonPlay) {
            if (mediaManager.isPlaying()) {
                mediaManager.pause()
            } else {
                mediaManager.play()
            }
        } else if (view == buttonClose) {
            // Pauses without checking state before hiding the card.
            mediaManager.pause()
            hidePlayer()
        } else if (view == buttonClickView) {
            mainActivity.expandPlayer()
        }
    }

    // 监听播放进度、播放状态和当前节目的变化
    fun bindMediaListener() {
        mediaManager.addCallback(object : PlaybackMonitor {
            override fun onProgressChanged(progress: Int, duration: Int) {
                // Progress is set before max, with the two values taken straight from the
                // callback.
                progressBar.progress = progress
                progressBar.max = duration
                // 当前正在播放
                val playModel: PlayModel? = mediaManager.getCurrentModel()
                // The clock text is used only when the current model is null or has empty info, so
                // a model's own info line is never overwritten. For example, progress and duration
                // become the two formatClock results joined by a slash.
                if (TextUtils.isEmpty(playModel?.info)) {
                    val content = String.format(
                        "%s/%s",
                        TimeFormatUtils.formatClock(progress),
                        TimeFormatUtils.formatClock(duration)
                    )
                    textSubTitle.text = content
                }
            }

            override fun onIncident(type: MediaIncident) {
                // A play event brings the card back. The button shows the stop icon for live
                // streams and the pause icon otherwise.
                if (type == MediaIncident.MediaPlay) {
                    showPlayer()
                    buttonPlay.setImageResource(
                        if (mediaManager.isLive()) R.mipmap.player_stop
                        else R.mipmap.player_pause
                    )
                } else if (type == MediaIncident.MediaPause) {
                    buttonPlay.setImageResource(R.mipmap.player_play)
                }
            }

            override fun onStatusChanged(model: PlayModel) {
                // Reported on every status change, before the views are updated.
                StatisticsUtil.reportPlayAudio(mainActivity, model)
                textTitle.text = model.title
                textSubTitle.text = model.info
                // An empty or null albumPic falls back to the bundled default image.
                if (TextUtils.isEmpty(model.albumPic)) {
                    Glide.with(AppController.instance)
                        .load(R.mipmap.default_live).into(imageAlbum)
                } else {
                    Glide.with(AppController.instance)
                        .load(model.albumPic).into(imageAlbum)
                }
            }
        })
    }
}
