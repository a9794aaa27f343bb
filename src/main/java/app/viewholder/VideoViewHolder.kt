/*
 * Shows one ContentItem as an inline video cell in a RecyclerView, with title, tag, publish time,
 * like count and share, favorite and like buttons. The constructor wires the buttons and the tag
 * text to one shared click listener. It also links the CellVideoView back to this holder. Each
 * bind refills the texts and icons and rebuilds the player settings on one builder kept for the
 * holder's life. When the player reports it is prepared, the cover and title are hidden and the
 * play is reported.
 */
package app.viewholder

import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.model.ContentItem
import cn.pelsarix.swahilifm.model.LaneItem
import cn.pelsarix.swahilifm.ui.view.CellVideoView
import cn.pelsarix.swahilifm.util.MediaContentUtils
import cn.pelsarix.swahilifm.util.StatisticsUtil
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import app.listener.ItemClickListener

class VideoViewHolder private constructor(private val activity: Activity?, view: View, onItemClickListener: ItemClickListener?) : RecyclerView.ViewHolder(view) {

    private val videoView: CellVideoView = itemView.findViewById(R.id.videoView)
    private val textView: TextView = itemView.findViewById(R.id.textView)
    private val textSubText: TextView
    private val textTime: TextView
    private val coverView: View
    private val buttonShare: ImageView
    private val buttonFavorite: ImageView
    private val textLikeNum: TextView
    private val buttonLike: ImageView
    /**
     * One builder is reused for every bind, so each bind overwrites the settings it chains before
     * build applies them to videoView.
     */
    private val builder: GSYVideoOptionBuilder

    init {
        coverView = itemView.findViewById(R.id.coverView)
        textSubText = itemView.findViewById(R.id.textSubText)
        textTime = itemView.findViewById(R.id.textTime)
        buttonShare = view.findViewById(R.id.button_share)
        // One listener receives all four clicks, so these tag strings are what tell the views
        // apart. Each click passes the value of bindingAdapterPosition.
        buttonShare.tag = "share"
        buttonShare.setOnClickListener { v -> onItemClickListener?.onItemClick(v, bindingAdapterPosition) }
        buttonFavorite = view.findViewById(R.id.button_favorite)
        buttonFavorite.tag = "favorite"
        buttonFavorite.setOnClickListener { v -> onItemClickListener?.onItemClick(v, bindingAdapterPosition) }
        buttonLike = view.findViewById(R.id.button_like)
        buttonLike.tag = "like"
        buttonLike.setOnClickListener { v -> onItemClickListener?.onItemClick(v, bindingAdapterPosition) }
        textLikeNum = view.findViewById(R.id.text_like_num)
        textSubText.tag = "tag"
        textSubText.setOnClickListener { v -> onItemClickListener?.onItemClick(v, bindingAdapterPosition) }
        builder = GSYVideoOptionBuilder()
        videoView.holder = this
    }

    fun bind(item: ContentItem) {

        textView.text = item.showTitle()
        val tag = MediaContentUtils.extractFirstTag(item.tags)

        // A null or empty tag hides the tag text and shows the time alone. Otherwise the time ends
        // with " ·" and the tag is shown.
        if (TextUtils.isEmpty(tag)) {
            textSubText.visibility = View.GONE
            textTime.text = MediaContentUtils.formatPublishTime(item.date)
        } else {
            textSubText.visibility = View.VISIBLE
            textSubText.text = tag
            textTime.text = String.format("%s ·", MediaContentUtils.formatPublishTime(item.date))
        }

        // These are reset to visible because a recycled holder may still have them hidden by an
        // earlier onPrepared.
        coverView.visibility = View.VISIBLE
        textView.visibility = View.VISIBLE
        videoView.hidePlayButtonInNormal = true

        // The play position is the adapter position at bind time. The play tag is the shared TAG,
        // so every cell built here uses the same tag.
        builder.setIsTouchWiget(false)
                .setUrl(item.url)
                .setVideoTitle(item.title)
                .setCacheWithPlay(false)
                .setRotateViewAuto(true)
                .setLockLand(true)
                .setPlayTag(TAG)
                .setShowFullAnimation(false)
                .setNeedLockFull(false)
                .setPlayPosition(bindingAdapterPosition)
                .setVideoAllCallBack(object : GSYSampleCallBack() {

                    override fun onEnterFullscreen(url: String?, vararg objects: Any?) {
                        super.onEnterFullscreen(url, *objects)
                        // objects[0] is read without a size check, so this callback needs at least
                        // one extra argument to set the fullscreen title.
                        videoView.currentPlayer.titleTextView.text = objects[0].toString()
                    }

                    override fun onAutoComplete(url: String?, vararg objects: Any?) {
                        super.onAutoComplete(url, *objects)
                        videoView.onBackFullscreen()
                    }

                    override fun onPrepared(url: String?, vararg objects: Any?) {
                        super.onPrepared(url, *objects)
                        // Muting is set on the global manager, not on this cell alone. Hiding the
                        // cover and title lets the video show.
                        GSYVideoManager.instance().isNeedMute = true
                        coverView.visibility = View.GONE
                        textView.visibility = View.GONE
                        StatisticsUtil.reportPlayVideo(activity, item)
                    }
                }).build(videoView)

        // The player's own title and back button stay hidden in the cell; the title is only filled
        // in once fullscreen is entered.
        videoView.currentPlayer.titleTextView.visibility = View.GONE

        videoView.backButton.visibility = View.GONE

        //全屏
        videoView.fullscreenButton.setOnClickListener { startFullscreen(videoView) }

        videoView.videoId = item.id

        buttonLike.setImageResource(if (item.liked) R.mipmap.cell_liked else R.mipmap.cell_like)
        // A favoriteId of 0 picks cell_mark, and any other value picks cell_marked.
        buttonFavorite.setImageResource(if (item.favoriteId == 0) R.mipmap.cell_mark else R.mipmap.cell_marked)
        videoView.loadCover(item.pic,R.mipmap.placeholder)
        // A count of 0 or less hides the like number; a positive count is shown through
        // formatCount.
        if (item.praiseNums > 0) {
            textLikeNum.visibility = View.VISIBLE
            textLikeNum.text = MediaContentUtils.formatCount(item.praiseNums)
        } else {
            textLikeNum.visibility = View.GONE
        }
    }


    /**
     * A lane shows only its first item. An empty lane leaves the holder as it was, with the values
     * from any earlier bind.
     */
    fun bindLane(model: LaneItem) {
        if (model.data.size > 0) {
            bind(model.data[0])
        }
    }

    /**
     * Does nothing when create was given a null activity.
     */
    fun startFullscreen(player: StandardGSYVideoPlayer) {
        if (activity != null) {
            player.startWindowFullscreen(activity, true, true)
        }
    }

    /**
     * This only ever turns the title back on. VISIBLE restores a hidden title, and any other value
     * leaves it unchanged.
     */
    fun updateTitleVisibility(visibility: Int) {
        if (visibility == View.VISIBLE && textView.visibility == View.GONE) {
            textView.visibility = View.VISIBLE
        }
    }

    fun releasePlayer() {
        videoView.release()
    }

    companion object FACTORY {
        /**
         * Play tag passed to setPlayTag for every cell.
         */
        val TAG = "VideoViewHolder"

        fun create(activity: Activity?, view: View, onItemClickListener: ItemClickListener?): VideoViewHolder {
            return VideoViewHolder(activity, view, onItemClickListener)
        }
    }
}
