/*
 * Shows ContentItem entries as audio rows and turns taps into playback control through
 * MediaManager. A tap on the share view only shares; any other tap pauses, resumes or loads the
 * item and then moves the highlight. Binding also sets selectedPosition from the player state, so
 * the highlight follows whatever MediaManager reports as current and playing.
 */
package app.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.listener.ItemClickListener
import app.model.UserSession
import app.viewholder.ContentItemViewHolder

import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.media.MediaManager
import cn.pelsarix.swahilifm.model.ContentItem
import cn.pelsarix.swahilifm.util.HandleClick
import cn.pelsarix.swahilifm.util.ModelMapper

class AudioLaneAdapter(
    private val activity: Activity?,
    private val userSession: UserSession,
    private val mediaManager: MediaManager
) : RecyclerView.Adapter<ContentItemViewHolder>() {
    val entities = ArrayList<ContentItem>()
    /**
     * -1 means no row is highlighted, and updateSelection then skips refreshing an old row.
     */
    var selectedPosition = -1

    private val clickListener = object : ItemClickListener {
        override fun onItemClick(view: View?, position: Int) {
            if (view?.tag == "share") {
                HandleClick.share(
                        activity,
                        entities[position].title,
                        entities[position].id
                )
            } else {
                // If this row's url is already loaded, the tap toggles between pause and play;
                // only a different url is mapped and loaded from scratch.
                if (mediaManager.isCurrentUrl(entities[position].url)) {
                    if (mediaManager.isPlaying()) {
                        mediaManager.pause()
                    } else {
                        mediaManager.play()
                    }
                } else {
                    mediaManager.loadAndPlay(ModelMapper.toContentModel(entities[position]))
                }
                updateSelection(position)
            }
        }
    }

    /**
     * Redraws both the tapped row and the previous one so each rebinds against the player state.
     * For example, tapping row 3 while row 1 is selected refreshes rows 3 and 1 and stores 3.
     */
    fun updateSelection(position: Int) {
        notifyItemChanged(position)
        if (selectedPosition >= 0) {
            notifyItemChanged(selectedPosition)
        }
        selectedPosition = position
    }

    fun replaceItems(newEntities: List<ContentItem>) {
        entities.clear()
        entities.addAll(newEntities)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ContentItemViewHolder, position: Int) {
        // A row is highlighted only while its url is current and actually playing, so a paused
        // current item is drawn unselected.
        val select = mediaManager.isCurrentUrl(entities[position].url) && mediaManager.isPlaying()
        if (select) {
            selectedPosition = position
        }

        // The last argument is true only for the final row.
        holder.bind(entities[position], select, position == entities.size - 1)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContentItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_lane_audio, parent, false)
        return ContentItemViewHolder.create(view, clickListener)
    }

    fun addItems(entityList: List<ContentItem>) {
        // The old size is taken before adding so the insert range starts at the old end. For
        // example, 5 items plus 3 new ones notifies positions 5 to 7.
        val lastPos = entities.size
        entities.addAll(entityList)
        notifyItemRangeInserted(lastPos, entityList.size)
    }

    override fun getItemCount() = entities.size
}
