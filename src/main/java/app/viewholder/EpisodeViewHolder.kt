package app.viewholder

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.model.ContentItem
import app.listener.ItemClickListener
import org.koin.core.KoinComponent
import org.koin.core.get
import app.player.PlaybackProgressCache

/**
 * Row for one episode. Clicks on click_view go to the listener with the index from layoutPosition.
 */
class EpisodeViewHolder(view: View, private val onItemClickListener: ItemClickListener) : RecyclerView.ViewHolder(view),
        KoinComponent {

    private val episodeTextView: TextView = view.findViewById(R.id.text_episode)
    private val titleTextView: TextView = view.findViewById(R.id.text_title)
    private val progressBar: ProgressBar = view.findViewById(R.id.progressBar)
    private val divideView: View = view.findViewById(R.id.divide)
    private val clickView = view.findViewById<View>(R.id.click_view)
    private val playbackProgressCache = get<PlaybackProgressCache>()

    init {
        // The listener is attached once, and layoutPosition is read when the click happens, not when the
        // holder is built.
        clickView.setOnClickListener { view -> onItemClickListener.onItemClick(view, layoutPosition) }
    }

    fun bind(item: ContentItem) {
        // Defaults: the divider is shown and the episode label uses the available colour.
        bindItem(item, false, true)
    }

    fun bindItem(item: ContentItem, hideDivider: Boolean, available: Boolean) {
        // The label number is one higher than layoutPosition, so a value of 0 shows as episode 1.
        episodeTextView.text = episodeTextView.context.getString(R.string.episode_, layoutPosition + 1)
        titleTextView.text = item.title
        episodeTextView.setTextColor(ContextCompat.getColor(titleTextView.context, if (available) R.color.textColor else R.color.subTextColor))
        val progress = playbackProgressCache.getProgress(item.url)
        // A stored value of 0 or below hides the bar. Otherwise it is drawn against a max of 100,
        // so 40 fills 40%.
        if (progress > 0) {
            progressBar.visibility = View.VISIBLE
            progressBar.progress = progress
            progressBar.max = 100
        } else {
            progressBar.visibility = View.GONE
        }
        // Set on every bind because a reused holder keeps the previous row's divider state.
        divideView.visibility = if (hideDivider) View.GONE else View.VISIBLE
    }

    companion object FACTORY {
        fun create(view: View, onItemClickListener: ItemClickListener): EpisodeViewHolder {
            return EpisodeViewHolder(view, onItemClickListener)
        }
    }
}
