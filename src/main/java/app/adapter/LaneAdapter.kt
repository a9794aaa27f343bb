/*
 * Lays out a page of lanes, turning each LaneItem into one row whose holder is chosen from its
 * type, style, row and data fields. setEntities replaces the whole list and redraws it.
 * getItemViewType maps each entity to a layout code, onCreateViewHolder builds the matching
 * holder, and onBindViewHolder passes the entity to whichever holder class it receives. Positions
 * outside the list are skipped when binding and get code 0 when their type is looked up.
 */
package app.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.api.RadioApiClient
import app.model.UserSession
import app.viewholder.AdViewHolder
import app.viewholder.LanePagerHolder
import app.viewholder.LaneHolder
import app.viewholder.LaneViewHolder
import app.viewholder.NewsLaneViewHolder
import app.viewholder.RadioHolder
import app.viewholder.StyledLaneViewHolder
import app.viewholder.TripleLaneViewHolder
import app.viewholder.VideoViewHolder
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.media.MediaManager
import cn.pelsarix.swahilifm.model.LaneItem

class LaneAdapter(
    private val activity: Activity?,
    private val userSession: UserSession,
    private val mediaManager: MediaManager,
    private val networkManager: RadioApiClient
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val entities: MutableList<LaneItem> = ArrayList()
    /**
     * Triple-lane rows pick a background by position modulo the five entries. Position 7 gets
     * index 2, gradient_blue, and the colours repeat every five rows.
     */
    private val gradientIds = arrayOf(
        R.drawable.gradient_red,
        R.drawable.gradient_grey,
        R.drawable.gradient_blue,
        R.drawable.gradient_pink,
        R.drawable.gradient_purple
    )

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (position < 0 || position >= entities.size) return

        when (holder) {
            is StyledLaneViewHolder -> holder.bind(entities[position])
            is LanePagerHolder -> holder.bindLane(entities[position])
            is AdViewHolder -> if (entities[position].data?.isNotEmpty() == true) {
                // Only the first data element is shown as the ad; an ad row with null or empty
                // data is left unbound.
                holder.bindAd(entities[position].data[0])
            }
            is NewsLaneViewHolder -> holder.bind(entities[position])
            is LaneViewHolder -> holder.bind(entities[position])
            is VideoViewHolder -> holder.bindLane(entities[position])
            is RadioHolder -> holder.bind(entities[position])
            is TripleLaneViewHolder -> holder.bind(entities[position], gradientIds[position % gradientIds.size])
            is LaneHolder -> holder.bind(entities[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Codes: -10 is live radio, 1 the header pager, 2 an ad, 3 a news lane, 4 a single video
        // built without a click listener, 5 a large-picture lane and 6 a triple ranking. Code 0
        // and any other code build a styled lane.
        return when (viewType) {
            -10 -> RadioHolder.FACTORY.create(
                LayoutInflater.from(parent.context).inflate(R.layout.item_radio_live, parent, false),
                activity
            )
            1 -> LanePagerHolder.create(
                LayoutInflater.from(parent.context).inflate(R.layout.item_category_head, parent, false),
                activity, mediaManager, userSession
            )
            2 -> AdViewHolder.create(
                LayoutInflater.from(parent.context).inflate(R.layout.item_lane_ad, parent, false),
                activity
            )
            3 -> NewsLaneViewHolder.FACTORY.create(
                LayoutInflater.from(parent.context).inflate(R.layout.item_lane_scrollable, parent, false),
                activity, userSession, mediaManager, networkManager
            )
            4 -> VideoViewHolder.FACTORY.create(
                activity,
                LayoutInflater.from(parent.context).inflate(R.layout.item_lane_video, parent, false),
                null
            )
            5 -> LaneViewHolder.create(
                LayoutInflater.from(parent.context).inflate(R.layout.item_lane_scrollable, parent, false),
                activity, userSession, mediaManager, networkManager
            )
            6 -> TripleLaneViewHolder.create(
                activity,
                LayoutInflater.from(parent.context).inflate(R.layout.item_rank_new, parent, false)
            )
            else -> StyledLaneViewHolder.FACTORY.create(
                LayoutInflater.from(parent.context).inflate(R.layout.item_lane_scrollable, parent, false),
                activity, userSession, mediaManager
            )
        }
    }

    fun setEntities(newEntities: List<LaneItem>) {
        entities.clear()
        entities.addAll(newEntities)
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        if (position >= entities.size || position < 0) return 0

        // The first matching condition wins, so order matters. Type 3 is always an ad. A type-2
        // entity with null or empty data skips the pager and is tested against the remaining
        // rules. Style 5 is taken as triple before the radio check, so type -10 with style 5 gives
        // 6. Example: type 0, style 1, row 0 with one data element gives 4; the same entity with
        // two elements gives 0, a styled lane.
        return when {
            entities[position].type == 3 -> 2  // ad
            entities[position].type == 2 && entities[position].data?.isNotEmpty() == true -> 1 // pager
            entities[position].style == 5 -> 6  // triple
            entities[position].type == -10 -> -10 // radio
            entities[position].type == 0 && entities[position].style == 0 -> 3 // news lane
            entities[position].type == 0 && entities[position].style == 1
                && entities[position].row == 0
                && entities[position].data?.size == 1 -> 4 // video
            entities[position].type == 0 && entities[position].row == 3 -> 5 // big-picture lane
            else -> 0 // lane -> styled
        }
    }

    override fun getItemCount(): Int = entities.size
}
