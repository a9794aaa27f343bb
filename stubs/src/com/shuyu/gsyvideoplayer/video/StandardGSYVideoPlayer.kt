// A stand-in for GSYVideoPlayer's StandardGSYVideoPlayer (com.shuyu.gsyvideoplayer), not the real
// library: which controls each play state shows. The subclass gives the layout and the icons.
package com.shuyu.gsyvideoplayer.video

import android.app.AlertDialog
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer

abstract class StandardGSYVideoPlayer : GSYBaseVideoPlayer {
    constructor(context: Context?, fullFlag: Boolean?) : super(context, fullFlag)
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    private fun show(top: Int, bottom: Int, start: Int, loading: Int, thumb: Int, bottomProgress: Int) {
        setViewShowState(mTopContainer, top)
        setViewShowState(mBottomContainer, bottom)
        setViewShowState(mStartButton, start)
        setViewShowState(mLoadingProgressBar, loading)
        setViewShowState(mThumbImageViewLayout, thumb)
        setViewShowState(mBottomProgressBar, bottomProgress)
        setViewShowState(mLockScreen, if (mIfCurrentIsFullscreen && mNeedLockFull) View.VISIBLE else View.GONE)
    }

    override fun init(context: Context) {
        super.init(context)
        mFullscreenButton.setImageResource(getEnlargeImageRes())
        mFullscreenButton.setOnClickListener { startWindowFullscreen(context, true, true) }
    }

    override fun changeUiToNormal() = show(View.VISIBLE, View.INVISIBLE, View.VISIBLE, View.INVISIBLE, View.VISIBLE, View.INVISIBLE)
    override fun changeUiToPreparingShow() = show(View.VISIBLE, View.VISIBLE, View.INVISIBLE, View.VISIBLE, View.INVISIBLE, View.INVISIBLE)
    override fun changeUiToPlayingShow() = show(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE)
    override fun changeUiToPlayingBufferingShow() = show(View.VISIBLE, View.VISIBLE, View.INVISIBLE, View.VISIBLE, View.INVISIBLE, View.INVISIBLE)
    override fun changeUiToPauseShow() = show(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE)
    override fun changeUiToCompleteShow() = show(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.INVISIBLE, View.VISIBLE, View.INVISIBLE)
    override fun changeUiToError() = show(View.INVISIBLE, View.INVISIBLE, View.VISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE)

    /** The start button shows pause while playing and play otherwise. */
    override fun updateStartImage() {
        (mStartButton as? android.widget.ImageView)?.setImageResource(
            if (mCurrentState == CURRENT_STATE_PLAYING) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play)
    }

    /** A tap shows the controls, or hides them while playing; in locked fullscreen it does nothing. */
    override fun onClickUiToggle(e: MotionEvent) {
        if (mIfCurrentIsFullscreen && mLockCurScreen && mNeedLockFull) return
        if (mBottomContainer.visibility == View.VISIBLE && mCurrentState == CURRENT_STATE_PLAYING) {
            show(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.VISIBLE)
        } else {
            setStateAndUi(mCurrentState)
        }
    }

    /** Off Wi-Fi the user is asked first. */
    override fun showWifiDialog() {
        // The message is fixed English here; GSYVideoPlayer takes it from its string resources.
        AlertDialog.Builder(context)
            .setMessage("You are not on Wi-Fi. Play anyway?")
            .setPositiveButton(android.R.string.ok) { _, _ -> startPlayLogic() }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
