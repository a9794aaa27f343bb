// A stand-in for GSYVideoPlayer's GSYVideoView (com.shuyu.gsyvideoplayer), not the real library:
// a player view's state (url, title, play state, position) and controls, playing through
// GSYVideoManager. The layout (getLayoutId) must hold GSY's view ids: start, surface_container,
// thumb, layout_top, back, title, layout_bottom, progress, current, total, fullscreen, loading,
// bottom_progressbar, lock_screen.
package com.shuyu.gsyvideoplayer.video.base

import android.content.Context
import android.graphics.SurfaceTexture
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack
import com.shuyu.gsyvideoplayer.utils.CommonUtil

abstract class GSYVideoView : FrameLayout, SeekBar.OnSeekBarChangeListener {
    // The fields below are set before init(), which the constructors call last.
    var mCurrentState = -1
    var mUrl = ""
    var mOriginUrl = ""
    var mTitle = ""
    var mPlayTag = ""
    var mPlayPosition = -22
    var mSeekOnStart = -1L
    var mRotate = 0
    var mIfCurrentIsFullscreen = false
    var mLockCurScreen = false
    var mNeedLockFull = false
    var mVideoAllCallBack: VideoAllCallBack? = null

    var mStartButton: View? = null
    lateinit var mTitleTextView: TextView
    lateinit var mBackButton: ImageView
    lateinit var mFullscreenButton: ImageView
    lateinit var mProgressBar: SeekBar
    lateinit var mCurrentTimeTextView: TextView
    lateinit var mTotalTimeTextView: TextView
    lateinit var mTopContainer: ViewGroup
    lateinit var mBottomContainer: ViewGroup
    lateinit var mTextureViewContainer: ViewGroup
    lateinit var mLoadingProgressBar: View
    lateinit var mBottomProgressBar: ProgressBar
    lateinit var mLockScreen: ImageView
    var mThumbImageViewLayout: ViewGroup? = null

    private val progressTask = object : Runnable {
        override fun run() {
            if (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE) {
                setTextAndProgress(0)
            }
            if (mCurrentState == CURRENT_STATE_PLAYING) postDelayed(this, 1000)
        }
    }

    constructor(context: Context?, fullFlag: Boolean?) : super(context) {
        mIfCurrentIsFullscreen = fullFlag == true
        init(context!!)
    }

    constructor(context: Context?) : super(context) {
        init(context!!)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init(context!!)
    }

    abstract fun getLayoutId(): Int
    abstract fun changeUiToNormal()
    abstract fun changeUiToPreparingShow()
    abstract fun changeUiToPlayingShow()
    abstract fun changeUiToPlayingBufferingShow()
    abstract fun changeUiToPauseShow()
    abstract fun changeUiToCompleteShow()
    abstract fun changeUiToError()
    abstract fun updateStartImage()
    abstract fun onClickUiToggle(e: MotionEvent)
    abstract fun showWifiDialog()

    private fun id(name: String) = resources.getIdentifier(name, "id", context.packageName)

    open fun init(context: Context) {
        View.inflate(context, getLayoutId(), this)
        mStartButton = findViewById(id("start"))
        mTitleTextView = findViewById(id("title"))
        mBackButton = findViewById(id("back"))
        mFullscreenButton = findViewById(id("fullscreen"))
        mProgressBar = findViewById(id("progress"))
        mCurrentTimeTextView = findViewById(id("current"))
        mTotalTimeTextView = findViewById(id("total"))
        mTopContainer = findViewById(id("layout_top"))
        mBottomContainer = findViewById(id("layout_bottom"))
        mTextureViewContainer = findViewById(id("surface_container"))
        mLoadingProgressBar = findViewById(id("loading"))
        mBottomProgressBar = findViewById(id("bottom_progressbar"))
        mLockScreen = findViewById(id("lock_screen"))
        mThumbImageViewLayout = findViewById(id("thumb"))

        mStartButton?.setOnClickListener { clickStartIcon() }
        mThumbImageViewLayout?.setOnClickListener { if (mCurrentState == CURRENT_STATE_NORMAL) clickStartIcon() }
        mProgressBar.setOnSeekBarChangeListener(this)
        mLockScreen.setOnClickListener {
            mLockCurScreen = !mLockCurScreen
            mLockScreen.isSelected = mLockCurScreen
        }
        // Taps only here: GSYVideoPlayer also turns swipes on the video into seeking, volume and
        // brightness changes.
        mTextureViewContainer.setOnTouchListener { _, e ->
            if (e.action == MotionEvent.ACTION_UP) {
                onClickUiToggle(e)
                if (mIfCurrentIsFullscreen) mVideoAllCallBack?.onClickBlankFullscreen(mOriginUrl, mTitle, this)
            }
            true
        }
    }

    val titleTextView: TextView get() = mTitleTextView
    val backButton: ImageView get() = mBackButton
    val fullscreenButton: ImageView get() = mFullscreenButton
    val currentState: Int get() = mCurrentState
    val gsyVideoManager: GSYVideoManager get() = GSYVideoManager.instance()
    val currentVideoWidth: Int get() = gsyVideoManager.currentVideoWidth
    val currentVideoHeight: Int get() = gsyVideoManager.currentVideoHeight

    fun setUp(url: String, cacheWithPlay: Boolean, title: String): Boolean {
        // cacheWithPlay is ignored here, whereas GSYVideoPlayer then caches the video while it
        // plays.
        mOriginUrl = url
        mUrl = url
        mTitle = title
        mTitleTextView.text = title
        // A view that is playing keeps its state when bound again with its own url.
        if (isCurrentMediaListener() && mCurrentState != CURRENT_STATE_NORMAL) return false
        setStateAndUi(CURRENT_STATE_NORMAL)
        return true
    }

    fun setSeekOnStart(seekOnStart: Long) {
        mSeekOnStart = seekOnStart
    }

    fun isCurrentMediaListener(): Boolean = gsyVideoManager.listener() === this

    private fun clickStartIcon() {
        when (mCurrentState) {
            // The dialog is always offered off Wi-Fi here; GSYVideoPlayer skips it after
            // setNeedShowWifiTip(false).
            CURRENT_STATE_NORMAL, CURRENT_STATE_ERROR ->
                if (!mUrl.startsWith("file") && !CommonUtil.isWifiConnected(context)) showWifiDialog() else startPlayLogic()
            CURRENT_STATE_PLAYING -> onVideoPause()
            CURRENT_STATE_PAUSE -> onVideoResume()
            CURRENT_STATE_AUTO_COMPLETE -> startPlayLogic()
        }
    }

    open fun startPlayLogic() {
        // No audio focus is asked for here, unlike GSYVideoPlayer's prepareVideo, which requests
        // it before preparing.
        val manager = gsyVideoManager
        manager.listener()?.takeIf { it !== this }?.onCompletion()
        manager.setListener(this)
        manager.playTag = mPlayTag
        manager.playPosition = mPlayPosition
        addTextureView()
        manager.prepare(context, mUrl)
        setStateAndUi(CURRENT_STATE_PREPAREING)
    }

    /** The manager's player is ready. */
    fun onPrepared() {
        if (mCurrentState != CURRENT_STATE_PREPAREING) return
        mVideoAllCallBack?.onPrepared(mOriginUrl, mTitle, this)
        startAfterPrepared()
    }

    open fun startAfterPrepared() {
        if (mSeekOnStart > 0) {
            gsyVideoManager.seekTo(mSeekOnStart)
            mSeekOnStart = 0
        }
        gsyVideoManager.start()
        setStateAndUi(CURRENT_STATE_PLAYING)
    }

    fun onBufferingStart() {
        if (mCurrentState == CURRENT_STATE_PLAYING) setStateAndUi(CURRENT_STATE_PLAYING_BUFFERING_START)
    }

    fun onBufferingEnd() {
        if (mCurrentState == CURRENT_STATE_PLAYING_BUFFERING_START) setStateAndUi(CURRENT_STATE_PLAYING)
    }

    fun onAutoCompletion() {
        setStateAndUi(CURRENT_STATE_AUTO_COMPLETE)
        mTextureViewContainer.removeAllViews()
        mVideoAllCallBack?.onAutoComplete(mOriginUrl, mTitle, this)
    }

    /** Another view took the player, or it was released: back to normal. */
    fun onCompletion() {
        setStateAndUi(CURRENT_STATE_NORMAL)
        mTextureViewContainer.removeAllViews()
    }

    fun onError() {
        setStateAndUi(CURRENT_STATE_ERROR)
    }

    fun onVideoPause() {
        if (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PLAYING_BUFFERING_START) {
            gsyVideoManager.pause()
            setStateAndUi(CURRENT_STATE_PAUSE)
        }
    }

    fun onVideoResume() {
        if (mCurrentState == CURRENT_STATE_PAUSE) {
            gsyVideoManager.start()
            setStateAndUi(CURRENT_STATE_PLAYING)
        }
    }

    /** Leaves fullscreen (see GSYVideoManager.backFromWindowFull). */
    abstract fun onBackFullscreen()

    /** Releases the media when this view holds it. */
    open fun release() {
        if (isCurrentMediaListener()) GSYVideoManager.releaseAllVideos()
    }

    open fun setStateAndUi(state: Int) {
        mCurrentState = state
        when (state) {
            CURRENT_STATE_NORMAL -> changeUiToNormal()
            CURRENT_STATE_PREPAREING -> changeUiToPreparingShow()
            CURRENT_STATE_PLAYING -> changeUiToPlayingShow()
            CURRENT_STATE_PLAYING_BUFFERING_START -> changeUiToPlayingBufferingShow()
            CURRENT_STATE_PAUSE -> changeUiToPauseShow()
            CURRENT_STATE_AUTO_COMPLETE -> changeUiToCompleteShow()
            CURRENT_STATE_ERROR -> changeUiToError()
        }
        removeCallbacks(progressTask)
        if (state == CURRENT_STATE_PLAYING) post(progressTask)
        updateStartImage()
    }

    /** Called each second while playing: the position, the duration and their labels. */
    open fun setTextAndProgress(secProgress: Int) {
        val position = gsyVideoManager.currentPosition
        val duration = gsyVideoManager.duration
        val progress = if (duration > 0) (position * 100 / duration).toInt() else 0
        mProgressBar.progress = progress
        mBottomProgressBar.progress = progress
        if (secProgress > 0) mProgressBar.secondaryProgress = secProgress
        mCurrentTimeTextView.text = CommonUtil.stringForTime(position)
        mTotalTimeTextView.text = CommonUtil.stringForTime(duration)
    }

    open fun setViewShowState(view: View?, visibility: Int) {
        view?.visibility = visibility
    }

    /** A TextureView in surface_container that hands its surface to the manager. */
    fun addTextureView() {
        mTextureViewContainer.removeAllViews()
        val texture = TextureView(context)
        texture.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            private var surface: Surface? = null
            override fun onSurfaceTextureAvailable(st: SurfaceTexture, w: Int, h: Int) {
                surface = Surface(st).also { onSurfaceAvailable(it) }
            }
            override fun onSurfaceTextureSizeChanged(st: SurfaceTexture, w: Int, h: Int) {}
            override fun onSurfaceTextureDestroyed(st: SurfaceTexture): Boolean {
                if (isCurrentMediaListener()) gsyVideoManager.setDisplay(null)
                surface?.release()
                return true
            }
            override fun onSurfaceTextureUpdated(st: SurfaceTexture) {
                surface?.let { onSurfaceUpdated(it) }
            }
        }
        mTextureViewContainer.addView(texture, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    open fun onSurfaceAvailable(surface: Surface) {
        if (isCurrentMediaListener()) gsyVideoManager.setDisplay(surface)
    }

    /** A frame was drawn: the cover gives way to the picture. */
    open fun onSurfaceUpdated(surface: Surface) {
        mThumbImageViewLayout?.takeIf { it.visibility == View.VISIBLE }?.let { setViewShowState(it, View.INVISIBLE) }
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (fromUser) mCurrentTimeTextView.text = CommonUtil.stringForTime(gsyVideoManager.duration * progress / 100)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        removeCallbacks(progressTask)
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        if (isCurrentMediaListener() && mCurrentState != CURRENT_STATE_NORMAL) {
            gsyVideoManager.seekTo(gsyVideoManager.duration * seekBar.progress / 100)
        }
        if (mCurrentState == CURRENT_STATE_PLAYING) post(progressTask)
    }

    companion object {
        const val CURRENT_STATE_NORMAL = 0
        const val CURRENT_STATE_PREPAREING = 1
        const val CURRENT_STATE_PLAYING = 2
        const val CURRENT_STATE_PLAYING_BUFFERING_START = 3
        const val CURRENT_STATE_PAUSE = 5
        const val CURRENT_STATE_AUTO_COMPLETE = 6
        const val CURRENT_STATE_ERROR = 7
    }
}
