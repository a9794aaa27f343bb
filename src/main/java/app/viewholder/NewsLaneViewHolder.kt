/*
 * Binds one LaneItem into a titled card whose body is a nested RecyclerView of the lane's items.
 * The activity, session, media manager and API client are held only to be passed to each
 * NewsLaneAdapter the holder builds. bind rebuilds the inner list every time, so nothing from a
 * recycled lane carries over.
 */
package app.viewholder

import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.NewsLaneAdapter
import app.api.RadioApiClient
import app.model.UserSession
import cn.pelsarix.swahilifm.MainActivity
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.media.MediaManager
import cn.pelsarix.swahilifm.model.LaneItem
import cn.pelsarix.swahilifm.ui.fragment.NewsLaneDetailFragment

/**
 * Holder for a lane that shows its items in a nested vertical list, with an optional button that
 * opens the lane's detail page.
 */
class NewsLaneViewHolder private constructor(
    itemView: View, val activity: Activity?, val userSession: UserSession,
    val mediaManager: MediaManager, val networkManager: RadioApiClient,
) : RecyclerView.ViewHolder(itemView) {

    private val titleTv: TextView
    private val listview: RecyclerView
    private val moretv: TextView

    /**
     * Views are looked up once. bind relies on the layout having text_title, recyclerView and
     * button_more.
     */
    init {
        titleTv = itemView.findViewById(R.id.text_title)
        listview = itemView.findViewById(R.id.recyclerView)
        moretv = itemView.findViewById(R.id.button_more)
    }

    fun bind(entity: LaneItem) {
        // An empty or null title hides the view instead of leaving a blank line.
        if (TextUtils.isEmpty(entity.title)) {
            titleTv.visibility = View.GONE
        } else {
            titleTv.visibility = View.VISIBLE
            titleTv.text = entity.title
        }

        // A new layout manager is set on every bind. Nested scrolling is off so the inner list
        // moves with the outer one.
        listview.layoutManager = LinearLayoutManager(activity)
        listview.isNestedScrollingEnabled = false
        // A new adapter is built only when the lane has items; an empty lane has none.
        if (entity.data.isNotEmpty()) {
            // Each bind makes a fresh adapter, so a recycled holder drops the rows and state of
            // its previous lane.
            val adapter = NewsLaneAdapter(activity, userSession, mediaManager, networkManager)
            listview.adapter = adapter
            adapter.replaceItems(entity.data)
        } else {
            // A null adapter clears rows that a recycled holder may still show from a fuller lane.
            listview.adapter = null
        }
        // Only the exact value 1 shows the button; any other value hides it.
        if (entity.showDetail == 1) {
            moretv.visibility = View.VISIBLE
            // The click handler is attached only when an activity exists. It navigates only from
            // MainActivity, opening the detail by lane id with the lane title.
            if (activity != null) {
                // A listener set on an earlier bind is replaced, so the click always opens the
                // lane bound last.
                moretv.setOnClickListener {
                    if (activity is MainActivity) {
                        activity.navigateToFragment(
                            NewsLaneDetailFragment.newInstance(entity.id, entity.title),
                            entity.title
                        )
                    }
                }
            }
        } else {
            // The button is hidden, but any listener from an earlier bind stays attached to it.
            moretv.visibility = View.GONE
        }
    }

    companion object FACTORY {
        /**
         * The only way in, since the constructor is private.
         */
        fun create(
            view: View, activity: Activity?, userSession: UserSession,
            mediaManager: MediaManager, networkManager: RadioApiClient,
        ): NewsLaneViewHolder {
            return NewsLaneViewHolder(
                view,
                activity, userSession, mediaManager, networkManager
            )
        }
    }
}
