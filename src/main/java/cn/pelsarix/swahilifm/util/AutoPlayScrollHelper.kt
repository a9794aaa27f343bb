/*
 * Drives autoplay in a video list from the RecyclerView's scroll callbacks. onScroll records the
 * visible range and stops any playing row that has left the band. onScrollStateChanged, on
 * reaching idle, starts the first in-band row of that recorded range. Both find a row's player
 * through playerAt and test its centre with inBand, so onScroll must have run at least once before
 * an idle state can start anything.
 */
package cn.pelsarix.swahilifm.util

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView

/**
 * Autoplay for a list of video rows. A row's player is the view with id [playViewId]; the band is
 * [rangeTop]..[rangeBottom] in screen pixels. When scrolling stops, the first visible player whose
 * centre lies in the band starts playing (unless it already plays or was paused); while
 * scrolling, a playing player whose centre leaves the band is stopped.
 */
class AutoPlayScrollHelper(private val playViewId: Int, private val rangeTop: Int, private val rangeBottom: Int) {

    /**
     * Before any onScroll the range is 0..-1, which is empty, so an idle state then starts
     * nothing.
     */
    private var firstVisible = 0
    private var lastVisible = -1

    fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState != RecyclerView.SCROLL_STATE_IDLE) return
        for (position in firstVisible..lastVisible) {
            val player = playerAt(recyclerView, position) ?: continue
            if (!inBand(player)) continue
            val state = player.currentPlayer.currentState
            if (state == GSYVideoView.CURRENT_STATE_NORMAL || state == GSYVideoView.CURRENT_STATE_ERROR) {
                player.startPlayLogic()
            }
            // Only the first in-band player counts: if it is already playing or paused, the search
            // still ends here without starting another.
            return
        }
    }

    /**
     * [visibleCount] is how many rows follow the first visible one; the rows looked at are
     * [first]..[last].
     */
    fun onScroll(recyclerView: RecyclerView, first: Int, last: Int, visibleCount: Int) {
        firstVisible = first
        // Example: first 3, last 5, visibleCount 4 gives 3..7; positions without a laid-out row
        // are skipped by playerAt.
        lastVisible = maxOf(last, first + visibleCount)
        for (position in firstVisible..lastVisible) {
            val player = playerAt(recyclerView, position) ?: continue
            // A video in fullscreen (the fullscreen copy shown) is left alone.
            if (player.currentPlayer === player && isActive(player.currentState) && !inBand(player)) {
                // Stops playback through the shared GSYVideoManager rather than through this row's
                // player.
                GSYVideoManager.releaseAllVideos()
                // Rebinds the row so it shows its cover again.
                recyclerView.adapter?.notifyItemChanged(position)
            }
        }
    }

    private fun playerAt(recyclerView: RecyclerView, position: Int): StandardGSYVideoPlayer? {
        if (position < 0) return null
        val row: View = recyclerView.layoutManager?.findViewByPosition(position) ?: return null
        return row.findViewById<View>(playViewId) as? StandardGSYVideoPlayer
    }

    private fun inBand(player: View): Boolean {
        val location = IntArray(2)
        player.getLocationOnScreen(location)
        // Centre in screen y: a 400-pixel player whose top is at 300 has its centre at 500, inside
        // a band of 200..800; both ends of the band count.
        val centre = location[1] + player.height / 2
        return centre in rangeTop..rangeBottom
    }

    private fun isActive(state: Int): Boolean {
        return state == GSYVideoView.CURRENT_STATE_PREPAREING ||
                state == GSYVideoView.CURRENT_STATE_PLAYING ||
                state == GSYVideoView.CURRENT_STATE_PLAYING_BUFFERING_START ||
                state == GSYVideoView.CURRENT_STATE_PAUSE
    }
}
