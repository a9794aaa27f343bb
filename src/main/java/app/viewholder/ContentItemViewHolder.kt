/*
 * Renders one content item row. bind fills the title, the optional detail text, the formatted
 * publish time, the play or pause icon, a stored playback progress bar and the divider. Clicks on
 * the row body and on the share button are wired once in init, and only when a listener is given.
 * Both report the view and the current adapter position to the same callback, and the view's tag,
 * "click" or "share", tells the two apart.
 */
package app.viewholder

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.listener.ItemClickListener
import app.player.PlaybackProgressCache
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.model.ContentItem
import cn.pelsarix.swahilifm.util.MediaContentUtils
import org.koin.core.KoinComponent
import org.koin.core.get

/**
 * 列表视图：列表项视图
 */
class ContentItemViewHolder private constructor(
    itemView: View,
    val onItemClickListener: ItemClickListener?
) : RecyclerView.ViewHolder(itemView), KoinComponent {

    val titleView: TextView = itemView.findViewById(R.id.text_title)
    val detailView: TextView = itemView.findViewById(R.id.text_detail)
    val timeView: TextView = itemView.findViewById(R.id.text_time)
    val playButton: ImageView = itemView.findViewById(R.id.button_play)
    val shareButton: ImageView = itemView.findViewById(R.id.button_share)
    val progressBar: ProgressBar = itemView.findViewById(R.id.progressBar)
    val divider: View = itemView.findViewById(R.id.divide)
    /**
     * This is resolved through Koin's get() at construction, so a PlaybackProgressCache definition
     * must be registered before any holder is created.
     */
    private val playbackProgressCache: PlaybackProgressCache = get()

    init {
        if (onItemClickListener != null) {
            val clickView = itemView.findViewById<ConstraintLayout>(R.id.click_view)
            clickView.tag = "click"
            clickView.setOnClickListener { onContentClick(onItemClickListener, it) }
            shareButton.tag = "share"
            shareButton.setOnClickListener { onShareClick(onItemClickListener, it) }
        }
    }

    private fun onContentClick(listener: ItemClickListener, view: View) {
        listener.onItemClick(view, adapterPosition)
    }
    private fun onShareClick(listener: ItemClickListener, view: View) {
        listener.onItemClick(view, adapterPosition)
    }

    /**
     * JvmOverloads gives Java callers a two-argument bind in which isLastItem defaults to false,
     * so the divider stays visible.
     */
    @JvmOverloads
    fun bind(item: ContentItem, isPlaying: Boolean, isLastItem: Boolean = false) {
        bindItem(item, isPlaying, isLastItem)
    }

    private fun bindItem(item: ContentItem, isPlaying: Boolean, isLastItem: Boolean) {
        titleView.text = item.title
        // TextUtils.isEmpty treats both null and "" as empty, so the detail line is hidden in
        // either case.
        if (TextUtils.isEmpty(item.content)) {
            detailView.visibility = View.GONE
        } else {
            detailView.visibility = View.VISIBLE
            detailView.text = item.content
        }
        timeView.text = MediaContentUtils.formatPublishTime(item.date)

        // The playing row gets the pause icon and the accent title colour. Every other row is set
        // back to the play icon and the normal colour, because recycled views keep their earlier
        // state.
        if (isPlaying) {
            playButton.setImageResource(R.mipmap.pause_red_gradient)
            titleView.setTextColor(ContextCompat.getColor(titleView.context, R.color.colorAccent))
        } else {
            playButton.setImageResource(R.mipmap.play_red_gradient)
            titleView.setTextColor(ContextCompat.getColor(titleView.context, R.color.textColor))
        }
        val localProgress = playbackProgressCache.getProgress(item.url)
        // Progress is read per item URL. Zero or a negative value hides the bar; a stored 40 is
        // shown as 40 out of a max of 100.
        if (localProgress > 0) {
            progressBar.visibility = View.VISIBLE
            progressBar.progress = localProgress
            progressBar.max = 100
        } else {
            progressBar.visibility = View.GONE
        }
        divider.visibility = if (isLastItem) View.GONE else View.VISIBLE
    }

    companion object {
        fun create(view: View, onItemClickListener: ItemClickListener?): ContentItemViewHolder {
            return ContentItemViewHolder(view, onItemClickListener)
        }
    }
}
