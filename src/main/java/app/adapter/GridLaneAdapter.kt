/*
 * Shows ContentItem entries in a grid lane. Style, rows and imageRatio are fixed at construction
 * and passed to each ContentViewHolder when it is created. Every tap opens the tapped item through
 * HandleClick.handleItemClick.
 */
package app.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.listener.ItemClickListener
import app.model.UserSession
import app.viewholder.ContentViewHolder

import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.model.ContentItem
import cn.pelsarix.swahilifm.util.HandleClick

class GridLaneAdapter(
    private val style: Int,
    private val rows: Int,
    private val imageRatio: Int,
    private val activity: Activity?,
    private val userSession: UserSession
) : RecyclerView.Adapter<ContentViewHolder>() {

    /**
     * For callers without an image ratio; it passes 0 as imageRatio.
     */
    constructor(style: Int, rows: Int, activity: Activity?, userSession: UserSession) : this(style, rows, 0, activity, userSession)


    /**
     * Only replaceItems changes this list, so every update replaces the whole lane.
     */
    private val entities = ArrayList<ContentItem>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContentViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.lane_grid_item, parent, false)
        return ContentViewHolder.FACTORY.create(view, style, rows, imageRatio, activity, userSession, clickListener)
    }

    override fun onBindViewHolder(holder: ContentViewHolder, position: Int) {
        holder.bind(entities[position])
    }

    override fun getItemCount() = entities.size

    private val clickListener = object : ItemClickListener {
        override fun onItemClick(view: View?, position: Int) {
            // The view argument is ignored, so any tap the holder reports opens the item at that
            // position.
            HandleClick.handleItemClick(activity, entities[position])
        }
    }

    fun replaceItems(newEntities: List<ContentItem>) {
        entities.clear()
        entities.addAll(newEntities)
        // Every visible cell rebinds, since no finer-grained change is reported.
        notifyDataSetChanged()
    }


}
