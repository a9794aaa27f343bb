/*
 * A feed cell video player built on the GSY standard player. It shows a cover image until the
 * first frame is drawn, and its sound button toggles the mute flag that all players share through
 * GSYVideoManager. It also has a live layout and a pay-required overlay. While preparing or
 * playing, the bottom controls and start button stay hidden until the user taps the view or drags
 * the seek bar. Progress ticks feed two counters: one is submitted as watch time and cleared after
 * each report, the other goes to statistics and is cleared on return to the normal state. The
 * fullscreen copy of the player receives the cover, live and pay settings from the cell that
 * opened it.
 */
package cn.pelsarix.swahilifm.ui.view

import android.content.Context
import android.graphics.Point
import android.text.TextUtils
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.util.MissionManager
import cn.pelsarix.swahilifm.util.StatisticsUtil

import com.bumptech.glide.Glide
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.utils.CommonUtil
import com.shuyu.gsyvideoplayer.utils.Debuger
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView

import app.player.PlaybackProgressCache
import app.viewholder.VideoViewHolder

import com.bumptech.glide.request.RequestOptions

import org.koin.core.KoinComponent
import org.koin.core.get

/**
 * Implementing KoinComponent lets the progressCache and missionManager initializers resolve their
 * instances with get().
 */
open class CellVideoView : StandardGSYVideoPlayer, KoinComponent {

    /**
     * Bound to R.id.thumbImage in init; loadCover and setCoverResource draw into it.
     */
    private lateinit var coverImageView: ImageView
    /**
     * imageUrl, defaultRes and imageId are kept so startWindowFullscreen can rebuild the cover on
     * the fullscreen copy. A non-empty imageUrl wins; otherwise a non-zero imageId is used.
     */
    var imageUrl: String = ""
    var defaultRes: Int = 0
    var imageId: Int = 0
    lateinit var buttonSound: ImageView
    lateinit var liveTip: TextView
    private lateinit var viewNeedPay: LinearLayout
    /**
     * Set by showLiveLayout. When true, reportPlayProgress skips the progress cache, and the flag
     * is carried to the fullscreen copy.
     */
    var living: Boolean = false
    /**
     * In the normal state, updateStartImage then clears the start button image instead of showing
     * the play icon.
     */
    var hidePlayButtonInNormal = false
    /**
     * Told of every start-image update, so it can match its title to mCurrentState.
     */
    var holder: VideoViewHolder? = null
    /**
     * videoType and videoId are sent with counter to StatisticsUtil.reportThrottled.
     */
    var videoType = 1
    var videoId: Int = 0
    /**
     * The setter reads the lateinit viewNeedPay. Assigning it before init has bound that view
     * throws UninitializedPropertyAccessException.
     */
    var needPay: Boolean = false
        set(value) {
            field = value
            viewNeedPay.visibility = if (value) View.VISIBLE else View.GONE
        }
    /**
     * Progress ticks since the last return to the normal state, reported with each statistics
     * call.
     */
    private var counter: Int = 0
    /**
     * Progress ticks since the last reportPlayProgress, submitted as watch time.
     */
    private var textProgressCount: Int = 0
    // Set once the user has interacted with the controls, so they are no longer auto-hidden
    private var controlsTouched = false
    private val progressCache: PlaybackProgressCache = get()
    private val missionManager: MissionManager = get()

    constructor(context: Context?, fullFlag: Boolean?) : super(context, fullFlag) {}
    constructor(context: Context?) : super(context) {}
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {}


    /**
     * Glide's frame option takes microseconds, so 1000000L picks the frame at one second when the
     * URL is a video. defaultRes serves as both placeholder and error image.
     */
    fun loadCover(url: String, defaultRes: Int) {
        imageUrl = url
        this.defaultRes = defaultRes
        val options = RequestOptions()
            .frame(1000000L)
            .centerCrop()
            .error(defaultRes)
            .placeholder(defaultRes)

        Glide.with(
            context.applicationContext)
            .applyDefaultRequestOptions(options)
            .load(url)
            .into(coverImageView)
    }

    /**
     * Shows a local drawable. defaultRes is only stored, for the fullscreen copy.
     */
    fun setCoverResource(imageId: Int, defaultRes: Int) {
        this.imageId = imageId
        this.defaultRes = defaultRes
        coverImageView.setImageResource(imageId)
    }

    /**
     * Returning to normal clears the touched flag, so the next playback auto-hides the controls
     * again.
     */
    override fun changeUiToNormal() {
        super.changeUiToNormal()
        controlsTouched = false
    }

    /**
     * Buffering keeps the controls hidden unless the user has already touched them.
     */
    override fun changeUiToPlayingBufferingShow() {
        super.changeUiToPlayingBufferingShow()
        if (!controlsTouched) {
            setViewShowState(mBottomContainer, View.INVISIBLE)
            setViewShowState(mStartButton, View.INVISIBLE)
        }
    }


    override fun changeUiToPlayingShow() {
        super.changeUiToPlayingShow()
        Debuger.printfLog("Sample changeUiToPlayingShow")
        if (!controlsTouched) {
            setViewShowState(mBottomContainer, View.INVISIBLE)
            setViewShowState(mStartButton, View.INVISIBLE)
        }
    }

    /**
     * Preparing always hides the controls, whether or not they were touched.
     */
    override fun changeUiToPreparingShow() {
        super.changeUiToPreparingShow()
        setViewShowState(mBottomContainer, View.INVISIBLE)
        setViewShowState(mStartButton, View.INVISIBLE)
    }


    /**
     * Leaving fullscreen does nothing until the enter animation has finished. The delay comes from
     * the orientation helper rotating back; it is zero when there is no helper or the animation is
     * off.
     */
    override fun clearFullscreenLayout() {
        if (!mFullAnimEnd) {
            return
        }
        var delay: Int
        mIfCurrentIsFullscreen = false
        if (mOrientationUtils != null) {
            delay = mOrientationUtils!!.backToProtVideo()
            mOrientationUtils!!.setEnable(false)
            if (mOrientationUtils != null) {
                mOrientationUtils!!.releaseListener()
                mOrientationUtils = null
            }
        } else {
            delay = 0
        }
        if (!mShowFullAnimation) {
            delay = 0
        }
        val vp = CommonUtil.scanForActivity(context).findViewById<ViewGroup>(Window.ID_ANDROID_CONTENT)
        // The fullscreen view is found by fullId in the activity content. The cast assumes it is a
        // CellVideoView and throws ClassCastException otherwise.
        val oldF = vp.findViewById<View>(fullId)
        if (oldF != null) {
            val gsyVideoPlayer = oldF as CellVideoView
            gsyVideoPlayer.mIfCurrentIsFullscreen = false
        }
        if (delay == 0) {
            backToNormal()
        } else {
            postDelayed({ backToNormal() }, delay.toLong())
        }
        // Fullscreen forced unmute, so this cell's icon must reread the shared flag.
        refreshSoundIcon()
    }

    /**
     * Also copies mShowFullAnimation. Both players must be CellVideoView, or the cast or !!
     * throws.
     */
    override fun cloneParams(from: GSYBaseVideoPlayer, to: GSYBaseVideoPlayer) {
        super.cloneParams(from, to)
        val sf = from as CellVideoView?
        val st = to as CellVideoView?
        st!!.mShowFullAnimation = sf!!.mShowFullAnimation
    }

    /**
     * Example: 1080 wide by 1920 high at rotation 0 gives h > w, so true. 1920 by 1080 at rotation
     * 90 swaps the test to w > h, also true. An unknown (zero) size gives false.
     */
    fun isVerticalVideo(): Boolean {
        val h = currentVideoHeight
        val w = currentVideoWidth
        if (h <= 0 || w <= 0) return false
        val swap = mRotate == 90 || mRotate == 270
        return if (swap) w > h else h > w
    }

    override fun getEnlargeImageRes(): Int {
        return R.mipmap.fullscreen_expand
    }

    override fun getLayoutId(): Int {
        return R.layout.video_layout_cover
    }

    override fun getShrinkImageRes(): Int {
        return R.mipmap.fullscreen_shrink
    }

    /**
     * The icon follows the manager's global mute flag, so it stays right even when another player
     * changed it.
     */
    fun refreshSoundIcon() {
        val isMute = GSYVideoManager.instance().isNeedMute
        buttonSound.setImageResource(if (isMute) R.mipmap.sound_mute else R.mipmap.sound_on)
    }

    // Play start: the cover makes way for the picture and the sound icon follows the manager.
    fun onPlayStarted() {
        mThumbImageViewLayout?.visibility = View.INVISIBLE
        refreshSoundIcon()
    }

    // Controls back to untouched, so playback hides them again.
    fun resetView() {
        controlsTouched = false
        refreshSoundIcon()
    }

    // The cover shows until the first frame is drawn (onSurfaceUpdated hides it).
    fun showCover() {
        mThumbImageViewLayout?.visibility = View.VISIBLE
    }

    /**
     * Sends the running counter. It is called on every state change and from reportPlayProgress.
     */
    fun reportStatistics() {
        StatisticsUtil.reportThrottled(videoType, videoId, counter)
    }


    override fun init(context: Context) {
        super.init(context)
        coverImageView = findViewById(R.id.thumbImage)
        buttonSound = findViewById(R.id.button_sound)
        liveTip = findViewById(R.id.liveTip)
        viewNeedPay = findViewById(R.id.view_need_pay)


        // The cover shows for the unset state (-1), normal and error.
        if (mThumbImageViewLayout != null &&
            (mCurrentState == -1 || mCurrentState == GSYVideoView.CURRENT_STATE_NORMAL ||
                    mCurrentState == GSYVideoView.CURRENT_STATE_ERROR)
        ) {
            mThumbImageViewLayout!!.visibility = View.VISIBLE
        }
        // The tap flips the shared mute flag and sets the icon to match, without calling
        // refreshSoundIcon.
        buttonSound.setOnClickListener { clickView ->
            val isMute = GSYVideoManager.instance().isNeedMute
            if (isMute) {
                GSYVideoManager.instance().isNeedMute = false
                buttonSound.setImageResource(R.mipmap.sound_on)
            } else {
                GSYVideoManager.instance().isNeedMute = true
                buttonSound.setImageResource(R.mipmap.sound_mute)
            }
        }
    }

    /**
     * The position is cached only for non-live video with a URL and a position above zero. Watch
     * time and statistics are sent in every case.
     */
    fun reportPlayProgress() {
        if (!living && !TextUtils.isEmpty(mUrl) && gsyVideoManager.currentPosition > 0) {
            progressCache.save(mUrl, gsyVideoManager.currentPosition, gsyVideoManager.duration)
        }
        missionManager.submitWatchTime(textProgressCount)
        // Counted from here on, so the seconds just sent are not sent again.
        textProgressCount = 0
        reportStatistics()
    }


    /**
     * The progress bar and both time texts collapse by zeroing their heights. The casts require
     * their parent to be a LinearLayout.
     */
    fun showLiveLayout() {
        living = true
        val pl = mProgressBar.layoutParams as LinearLayout.LayoutParams
        pl.height = 0
        val cl = mCurrentTimeTextView.getLayoutParams() as LinearLayout.LayoutParams
        cl.height = 0

        val tl = mTotalTimeTextView.getLayoutParams() as LinearLayout.LayoutParams
        tl.height = 0

        liveTip.visibility = View.VISIBLE
    }

    /**
     * In locked fullscreen, a tap only reveals the lock button and does not count as touching the
     * controls.
     */
    override fun onClickUiToggle(e: MotionEvent) {
        if (mIfCurrentIsFullscreen && mLockCurScreen && mNeedLockFull) {
            setViewShowState(mLockScreen, View.VISIBLE)
            return
        }
        controlsTouched = true
        super.onClickUiToggle(e)
    }

    /**
     * Dragging the seek bar also counts as touching, so the controls stay visible.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar) {
        controlsTouched = true
        super.onStartTrackingTouch(seekBar)
    }

    /**
     * With a render type other than TEXTURE, the cover is hidden as soon as the surface exists.
     * With TEXTURE it waits for onSurfaceUpdated. Visibility is set directly because
     * setViewShowState refuses to hide the cover.
     */
    override fun onSurfaceAvailable(surface: Surface) {
        super.onSurfaceAvailable(surface)
        if (GSYVideoType.getRenderType() != GSYVideoType.TEXTURE) {
            if (mThumbImageViewLayout != null
                && mThumbImageViewLayout!!.visibility == View.VISIBLE
            ) {
                mThumbImageViewLayout!!.visibility = View.INVISIBLE
            }
        }
    }

    override fun onSurfaceUpdated(surface: Surface) {
        super.onSurfaceUpdated(surface)
        if (mThumbImageViewLayout != null
            && mThumbImageViewLayout!!.visibility == View.VISIBLE
        ) {
            mThumbImageViewLayout!!.visibility = View.INVISIBLE
        }

    }

    /**
     * Statistics go out with the count before the reset. Example: 30 ticks, then a return to
     * normal, reports 30 and then counter becomes 0.
     */
    override fun setStateAndUi(state: Int) {
        super.setStateAndUi(state)
        reportStatistics()
        if (state == GSYVideoView.CURRENT_STATE_NORMAL) {
            counter = 0
        }

    }

    override fun setTextAndProgress(secProgress: Int) {
        super.setTextAndProgress(secProgress)
        // textProgressCount is cleared once reported, while counter is cleared on every return to
        // normal.
        textProgressCount++
        counter++
    }

    // The cover thumbnail may only be shown through here, never hidden
    override fun setViewShowState(view: View?, visibility: Int) {
        if (view === mThumbImageViewLayout && visibility != View.VISIBLE) {
            return
        }
        super.setViewShowState(view, visibility)
    }

    /**
     * The small-window copy has its start button hidden and dropped. Its updateStartImage then
     * skips icons because null fails the ImageView check.
     */
    override fun showSmallVideo(size: Point, actionBar: Boolean, statusBar: Boolean): GSYBaseVideoPlayer {
        val gsyBaseVideoPlayer = super.showSmallVideo(size, actionBar, statusBar)
        (gsyBaseVideoPlayer as CellVideoView?)?.apply {
            mStartButton?.visibility = View.GONE
            mStartButton = null
        }

        return gsyBaseVideoPlayer
    }

    /**
     * No Wi-Fi dialog is shown; playback starts straight away.
     */
    override fun showWifiDialog() {
        startPlayLogic();
    }

    override fun startAfterPrepared() {
        super.startAfterPrepared()
        // The prepared callback may have muted the manager (feed rows do).
        refreshSoundIcon()
        setViewShowState(mBottomContainer, View.INVISIBLE)
        setViewShowState(mStartButton, View.INVISIBLE)
        // Once prepared, only the thin bottom progress bar stays visible.
        setViewShowState(mBottomProgressBar, View.VISIBLE)
    }

    /**
     * Builds the fullscreen copy with this cell's cover, live layout and pay state, and unmutes
     * the shared manager. This cell then reports its progress and watch time.
     */
    override fun startWindowFullscreen(context: Context, actionBar: Boolean, statusBar: Boolean): GSYBaseVideoPlayer {
        val gsyBaseVideoPlayer = super.startWindowFullscreen(context, actionBar, statusBar)
        val videoView = gsyBaseVideoPlayer as CellVideoView?
        videoView?.apply {
            if (this@CellVideoView.imageUrl != "") {
                loadCover(this@CellVideoView.imageUrl, this@CellVideoView.defaultRes)
            } else if (this@CellVideoView.imageId != 0) {
                setCoverResource(this@CellVideoView.imageId, this@CellVideoView.defaultRes);
            }
            GSYVideoManager.instance().isNeedMute = false;
            refreshSoundIcon()

            if (this@CellVideoView.living) {
                showLiveLayout()
            }
            this.needPay = this@CellVideoView.needPay
        }
        reportPlayProgress();
        return gsyBaseVideoPlayer
    }

    /**
     * Paused and the other states not listed fall through to the play icon. A start button that is
     * not an ImageView gets no icon change.
     */
    override fun updateStartImage() {
        holder?.updateTitleVisibility(mCurrentState)
        val startBtn = mStartButton
        if (startBtn is ImageView) {
            when (mCurrentState) {

                GSYVideoView.CURRENT_STATE_PLAYING -> startBtn.setImageResource(R.mipmap.pause)
                GSYVideoView.CURRENT_STATE_ERROR -> startBtn.setImageResource(R.mipmap.error)
                GSYVideoView.CURRENT_STATE_NORMAL -> if (hidePlayButtonInNormal) {
                    startBtn.setImageDrawable(null)
                } else {
                    startBtn.setImageResource(R.mipmap.play)
                }
                else -> startBtn.setImageResource(R.mipmap.play)
            }
        }
    }
}
