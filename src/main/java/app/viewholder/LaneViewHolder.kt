/*
 * Shows one lane of a list: an optional title, a vertical nested list of at most twelve of the
 * lane's items through BigPicLaneAdapter, and a "more" button that opens the lane's detail
 * fragment. The holder keeps the session, the media manager and the API client only to pass them
 * to each new adapter. The "more" tap navigates only when the activity given to create is a
 * MainActivity.
 */
package app.viewholder

import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.BigPicLaneAdapter
import app.api.RadioApiClient
import app.model.UserSession
import cn.pelsarix.swahilifm.MainActivity
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.media.MediaManager
import cn.pelsarix.swahilifm.model.LaneItem
import cn.pelsarix.swahilifm.ui.fragment.NewsLaneDetailFragment

/**
 * 栏目：栏目视图
 */
class LaneViewHolder private constructor(
    itemView: View,
    private val activity: Activity?,
    val userSession: UserSession,
    val mediaManager: MediaManager,
    val networkManager: RadioApiClient
) : RecyclerView.ViewHolder(itemView) {

    val titleContainer: LinearLayout = itemView.findViewById(R.id.view_title)
    val titleView: TextView = itemView.findViewById(R.id.text_title)
    val recyclerView: RecyclerView = itemView.findViewById(R.id.recyclerView)
    val moreButton: TextView = itemView.findViewById(R.id.button_more)

    fun bind(entity: LaneItem) {
        if (TextUtils.isEmpty(entity.title)) {
            titleView.visibility = View.GONE
        } else {
            titleView.visibility = View.VISIBLE
            titleView.text = entity.title
        }
        // A fresh LinearLayoutManager is set on each bind. Nested scrolling is turned off so the
        // inner list does not take part in nested scrolling with the outer one.
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.isNestedScrollingEnabled = false

        // With no data the adapter is taken away. Otherwise a new adapter is created on every bind.
        if (entity.data.isNotEmpty()) {
            val adapter =
                BigPicLaneAdapter(activity, userSession, mediaManager, networkManager)
            recyclerView.adapter = adapter
            // Lanes longer than twelve items are cut. With 20 items, indices 0 to 11 are copied
            // into a new ArrayList, so the adapter gets a list detached from the subList view of
            // the lane's data.
            if (entity.data.size > 12) {
                adapter.replaceItems(ArrayList(entity.data.subList(0, 12)))
            } else {
                adapter.replaceItems(entity.data)
            }
        } else {
            recyclerView.adapter = null
        }
        // The title row and the title text are switched separately. showTitle must be 1 for the
        // whole row to show, while an empty title hides only the text inside it.
        titleContainer.visibility =
            if (entity.showTitle == 1) View.VISIBLE else View.GONE
        if (entity.showDetail == 1) {
            moreButton.visibility = View.VISIBLE
            activity?.let { activitySafe ->
                moreButton.setOnClickListener {
                    onMoreClick(activitySafe, entity, it)
                }
            }
        } else {
            moreButton.visibility = View.GONE
        }
    }

    private fun onMoreClick(activity: Activity, entity: LaneItem, view: View) {
        // With any other activity type, the tap does nothing.
        if (activity is MainActivity) {
            activity.apply {
                (navigateToFragment(
                    NewsLaneDetailFragment.newInstance(
                        entity.id,
                        entity.title
                    ), entity.title
                ))
            }
        }
    }

    companion object {
        fun create(
            view: View,
            activity: Activity?,
            userSession: UserSession,
            mediaManager: MediaManager,
            networkManager: RadioApiClient
        ): LaneViewHolder {
            return LaneViewHolder(
                view,
                activity,
                userSession,
                mediaManager,
                networkManager
            )
        }
    }
}
