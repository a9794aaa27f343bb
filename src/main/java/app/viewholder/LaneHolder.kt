/*
 * Shows one lane: an optional title header, a nested vertical list of content items, and a "more"
 * button that opens the lane's detail page. bind does all the work from the LaneItem's fields. On
 * every call it sets the title's visibility, a new layout manager and adapter, and the state of
 * the more button. The activity and user session pass through to the nested NewsRankAdapter.
 */
package app.viewholder

import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.adapter.NewsRankAdapter

import cn.pelsarix.swahilifm.MainActivity
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.model.ContentItem
import cn.pelsarix.swahilifm.model.LaneItem
import cn.pelsarix.swahilifm.ui.fragment.NewsLaneDetailFragment

import app.model.UserSession

class LaneHolder private constructor(itemView: View, val activity: Activity?, val userSession: UserSession) : RecyclerView.ViewHolder(itemView) {
    val titleContainer: LinearLayout = itemView.findViewById(R.id.view_title)
    val titleView: TextView = itemView.findViewById(R.id.text_title)
    val recyclerView: RecyclerView = itemView.findViewById(R.id.recyclerView)
    val moreButton: TextView = itemView.findViewById(R.id.button_more)

    fun bind(entity: LaneItem) {
        // The title text and its container are controlled separately. An empty title hides only
        // the text, while showTitle decides whether the whole header shows.
        if (TextUtils.isEmpty(entity.title)) {
            titleView.visibility = View.GONE
        } else {
            titleView.visibility = View.VISIBLE
            titleView.text = entity.title
        }
        // Only the value 1 shows the header, and any other value hides it. showDetail below works
        // the same way.
        titleContainer.visibility = if (entity.showTitle == 1) View.VISIBLE else View.GONE

        val layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.layoutManager = layoutManager
        // An empty lane takes the nested list's adapter away, so a reused holder shows no earlier
        // lane's items.
        if (entity.data.isNotEmpty()) {
            val adapter = NewsRankAdapter(activity, userSession)
            recyclerView.adapter = adapter
            // Example: a lane of 20 items with showDetail 1 shows the first 12, and with
            // showDetail 0 it shows all 20. subList is a view over data, not a copy.
            val data: List<ContentItem> = entity.data
            // Lanes with a detail page show only the first items here
            adapter.replaceItems(
                if (entity.showDetail == 1 && data.size > MAX_INLINE_ITEMS)
                    data.subList(0, MAX_INLINE_ITEMS)
                else
                    data
            )
        } else {
            recyclerView.adapter = null
        }

        if (entity.showDetail == 1) {
            moreButton.visibility = View.VISIBLE
            // With no activity, the button still shows but gets no handler here. If the activity
            // is not a MainActivity, a tap does nothing.
            if (activity != null) {
                moreButton.setOnClickListener {
                    if (activity is MainActivity) {
                        // The lane's title is both passed to the detail fragment and given as the
                        // navigation title.
                        activity.navigateToFragment(NewsLaneDetailFragment.newInstance(entity.id, entity.title), entity.title)
                    }
                }
            }
        }else {
            moreButton.visibility = View.GONE
        }
    }

    companion object Factory {
        /**
         * The most items shown inline for a lane whose showDetail is 1.
         */
        private const val MAX_INLINE_ITEMS = 12

        fun create(view: View, activity: Activity?, userSession: UserSession): LaneHolder {
            return LaneHolder(view, activity, userSession)
        }
    }
}
