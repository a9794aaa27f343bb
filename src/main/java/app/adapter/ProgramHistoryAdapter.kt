/*
 * Lists ProgramItem entries in a RecyclerView. A tap maps the item to a content model through
 * ModelMapper and hands it to the MediaManager to play. Each row is bound with a flag saying
 * whether its media URL is the one the MediaManager currently holds.
 */
package app.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.model.UserSession
import app.viewholder.ItemHolder
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.media.MediaManager
import cn.pelsarix.swahilifm.model.ProgramItem
import cn.pelsarix.swahilifm.util.ModelMapper
import app.listener.ItemClickListener

/**
 * 节目历史adapter
 */
class ProgramHistoryAdapter(
    private val activity: Activity?,
    private val userSession: UserSession,
    private val mediaManager: MediaManager
) : RecyclerView.Adapter<ItemHolder>() {
    /**
     * Public, so callers can read the items, but changing it directly skips the notify calls made
     * below.
     */
    val entities = ArrayList<ProgramItem>()

    fun replaceItems(list: List<ProgramItem>) {
        entities.clear()
        entities.addAll(list)
        notifyDataSetChanged()
    }

    fun appendItems(list: List<ProgramItem>) {
        val pos = entities.size
        entities.addAll(list)
        // Only the new range is announced: with 10 items and 5 appended, positions 10 to 14 are
        // inserted.
        notifyItemRangeInserted(pos, list.size)
    }

    private val clickListener = object : ItemClickListener {
        override fun onItemClick(v: View?, position: Int) {
            mediaManager.loadAndPlay(
                ModelMapper.toContentModelFromProgram(
                    entities[position]
                )
            )
        }
    }

    override fun getItemCount(): Int {
        return entities.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_history_program, parent, false)
        return ItemHolder.FACTORY.create(view, clickListener)
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {

        // The current-URL check runs only at bind time, so a change of playing item appears only
        // once these rows are rebound.
        holder.bindProgram(entities[position], mediaManager.isCurrentUrl(entities[position].mediaUrl))
    }
}
