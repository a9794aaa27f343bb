// A stand-in for GSYVideoPlayer's GSYBaseVideoPlayer (com.shuyu.gsyvideoplayer), not the real library:
// fullscreen (a copy of the player over the activity's content) and the small window.
package com.shuyu.gsyvideoplayer.video.base

import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.utils.CommonUtil
import com.shuyu.gsyvideoplayer.utils.OrientationUtils

abstract class GSYBaseVideoPlayer : GSYVideoView {
    var mFullAnimEnd = true
    var mShowFullAnimation = true
    var mRotateViewAuto = true
    var mLockLand = false
    var mOrientationUtils: OrientationUtils? = null

    constructor(context: Context?, fullFlag: Boolean?) : super(context, fullFlag)
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    abstract fun getEnlargeImageRes(): Int
    abstract fun getShrinkImageRes(): Int

    val fullId: Int get() = GSYVideoManager.FULLSCREEN_ID

    private fun contentView(): ViewGroup =
        CommonUtil.scanForActivity(context).findViewById(Window.ID_ANDROID_CONTENT)

    /** The fullscreen copy while it is shown, else this player. */
    val currentPlayer: GSYBaseVideoPlayer
        get() = if (mIfCurrentIsFullscreen) this else (contentView().findViewById<View>(fullId) as? GSYBaseVideoPlayer ?: this)

    private fun newPlayer(context: Context, fullFlag: Boolean?): GSYBaseVideoPlayer =
        if (fullFlag == null) javaClass.getConstructor(Context::class.java).newInstance(context)
        else javaClass.getConstructor(Context::class.java, Boolean::class.javaObjectType).newInstance(context, fullFlag)

    open fun startWindowFullscreen(context: Context, actionBar: Boolean, statusBar: Boolean): GSYBaseVideoPlayer {
        val activity = CommonUtil.scanForActivity(context)
        if (actionBar) (activity as? AppCompatActivity)?.supportActionBar?.hide()
        if (statusBar) activity.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        val vp = contentView()
        vp.findViewById<View>(fullId)?.let { vp.removeView(it) }
        mTextureViewContainer.removeAllViews()
        mFullAnimEnd = false
        val full = newPlayer(activity, true)
        full.id = fullId
        cloneParams(this, full)
        // Added without an animation here; GSYVideoPlayer animates the entry when
        // mShowFullAnimation is set, which here only decides the exit delay.
        vp.addView(full, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        full.mFullscreenButton.setImageResource(getShrinkImageRes())
        full.mFullscreenButton.setOnClickListener { clearFullscreenLayout() }
        full.mBackButton.setOnClickListener { clearFullscreenLayout() }
        mOrientationUtils = OrientationUtils(activity, full).also {
            it.setEnable(mRotateViewAuto)
            full.mOrientationUtils = it
            if (mLockLand) it.resolveByClick()
        }
        val manager = GSYVideoManager.instance()
        if (isCurrentMediaListener()) {
            manager.setLastListener(this)
            manager.setListener(full)
            full.addTextureView()
        }
        full.setStateAndUi(mCurrentState)
        mFullAnimEnd = true
        mVideoAllCallBack?.onEnterFullscreen(mOriginUrl, mTitle, full)
        return full
    }

    open fun clearFullscreenLayout() {
        if (!mFullAnimEnd) return
        mIfCurrentIsFullscreen = false
        var delay = mOrientationUtils?.backToProtVideo() ?: 0
        mOrientationUtils?.setEnable(false)
        mOrientationUtils?.releaseListener()
        mOrientationUtils = null
        if (!mShowFullAnimation) delay = 0
        if (delay == 0) backToNormal() else postDelayed({ backToNormal() }, delay.toLong())
    }

    /** Takes the state back from the fullscreen copy, removes it and shows this player again. */
    fun backToNormal() {
        val activity = CommonUtil.scanForActivity(context)
        val vp = contentView()
        (vp.findViewById<View>(fullId) as? GSYBaseVideoPlayer)?.let {
            cloneParams(it, this)
            vp.removeView(it)
        }
        (activity as? AppCompatActivity)?.supportActionBar?.show()
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        val manager = GSYVideoManager.instance()
        if (manager.lastListener() === this) {
            manager.setListener(this)
            manager.setLastListener(null)
            addTextureView()
        }
        mIfCurrentIsFullscreen = false
        setStateAndUi(mCurrentState)
        mVideoAllCallBack?.onQuitFullscreen(mOriginUrl, mTitle, this)
    }

    override fun onBackFullscreen() {
        clearFullscreenLayout()
    }

    open fun cloneParams(from: GSYBaseVideoPlayer, to: GSYBaseVideoPlayer) {
        to.mUrl = from.mUrl
        to.mOriginUrl = from.mOriginUrl
        to.mTitle = from.mTitle
        to.mTitleTextView.text = from.mTitle
        to.mPlayTag = from.mPlayTag
        to.mPlayPosition = from.mPlayPosition
        to.mSeekOnStart = from.mSeekOnStart
        to.mCurrentState = from.mCurrentState
        to.mVideoAllCallBack = from.mVideoAllCallBack
        to.mRotateViewAuto = from.mRotateViewAuto
        to.mLockLand = from.mLockLand
        to.mNeedLockFull = from.mNeedLockFull
    }

    /** A copy of this player of the given size in the bottom corner, which takes the playback over. */
    open fun showSmallVideo(size: Point, actionBar: Boolean, statusBar: Boolean): GSYBaseVideoPlayer {
        val small = newPlayer(context, null)
        cloneParams(this, small)
        // This window stays where it is put; GSYVideoPlayer's small window can be dragged with a
        // finger.
        contentView().addView(small, FrameLayout.LayoutParams(size.x, size.y, Gravity.BOTTOM or Gravity.END))
        val manager = GSYVideoManager.instance()
        if (isCurrentMediaListener()) {
            manager.setLastListener(this)
            manager.setListener(small)
            small.addTextureView()
        }
        small.setStateAndUi(mCurrentState)
        return small
    }
}
