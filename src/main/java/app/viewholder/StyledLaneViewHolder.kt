/*
 * Renders one lane: a title bar, a horizontal or grid list of ContentItems, and a more button.
 * bind picks the list's layout manager from the lane's row and style values. It then gives the
 * list a fresh GridLaneAdapter with the items and wires the more button to open a
 * NewsLaneDetailFragment through MainActivity. Construction goes through the FACTORY companion.
 */
package app.viewholder

import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.GridLaneAdapter
import app.model.UserSession
import cn.pelsarix.swahilifm.MainActivity
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.media.MediaManager
import cn.pelsarix.swahilifm.model.ContentItem
import cn.pelsarix.swahilifm.model.LaneItem
import cn.pelsarix.swahilifm.ui.fragment.NewsLaneDetailFragment

class StyledLaneViewHolder private constructor(
    itemView: View, val activity: Activity?, val userSession: UserSession,
    val mediaManager: MediaManager,
) : RecyclerView.ViewHolder(itemView) {

    private val title: LinearLayout
    private val titleTv: TextView
    private val listview: RecyclerView
    private val moretv: TextView

    init {
        title = itemView.findViewById(R.id.view_title)
        titleTv = itemView.findViewById(R.id.text_title)
        listview = itemView.findViewById(R.id.recyclerView)
        moretv = itemView.findViewById(R.id.button_more)

        // The red theme is applied once per holder here, not in bind.
        if (userSession.isRedTheme) {
            moretv.setTextColor(ContextCompat.getColor(itemView.context, R.color.red4red))
        }
    }

    fun bind(entity: LaneItem) {
        if (TextUtils.isEmpty(entity.title)) {
            titleTv.visibility = View.GONE
        } else {
            titleTv.visibility = View.VISIBLE
            titleTv.text = entity.title
        }
        // titleTv is hidden when the title is empty, while showTitle controls the whole title bar
        // around it.
        title.visibility = if (entity.showTitle == 1) View.VISIBLE else View.GONE

        val layoutManager: LinearLayoutManager
        // GridLayoutManager extends LinearLayoutManager, so either one fits this variable. A row
        // of 1 or 2 scrolls sideways: style 1 gives a single line, and any other style gives a
        // horizontal grid with row lines, so row 2 with style 3 gives two lines. Other row values
        // use style as the column count, with values below 1 treated as 1: style 3 gives a
        // vertical three-column grid, and style 0 or 1 gives a horizontal list.
        if (entity.row == 2 || entity.row == 1) {
            layoutManager = if (entity.style == 1) {
                LinearLayoutManager(listview.context, LinearLayoutManager.HORIZONTAL, false)
            } else {
                GridLayoutManager(listview.context, entity.row, RecyclerView.HORIZONTAL, false)
            }
        } else {
            val spanCount = if (entity.style < 1) 1 else entity.style
            layoutManager = if (spanCount == 1) {
                LinearLayoutManager(listview.context, LinearLayoutManager.HORIZONTAL, false)
            } else {
                GridLayoutManager(listview.context, spanCount, RecyclerView.VERTICAL, false)
            }
        }
        listview.layoutManager = layoutManager
        if (entity.data.isNotEmpty()) {
            // A new adapter is made on each bind, built from the lane's style, row and imageRatio.
            val adapter = GridLaneAdapter(
                entity.style, entity.row, entity.imageRatio,
                activity, userSession
            )
            listview.adapter = adapter
            val data: List<ContentItem> = entity.data
            adapter.replaceItems(
                if (entity.showDetail == 1 && data.size > 12) {
                    data.subList(0, 12)
                } else {
                    data
                }
            )
        } else {
            // Clearing the adapter stops a recycled row from showing another lane's items.
            listview.adapter = null
        }
        if (entity.showDetail == 1) {
            moretv.visibility = View.VISIBLE
            // The click handler is set only when activity is non-null, and it acts only when
            // activity is a MainActivity; it passes the lane's id, title and imageRatio.
            if (activity != null) {
                moretv.setOnClickListener {
                    if (activity is MainActivity) {
                        activity.navigateToFragment(
                            NewsLaneDetailFragment.createWithRatio(entity.id, entity.title, entity.imageRatio),
                            entity.title
                        )
                    }
                }
            }
        } else {
            moretv.visibility = View.GONE
        }
    }

    companion object FACTORY {
        fun create(
            view: View, activity: Activity?, userSession: UserSession,
            mediaManager: MediaManager,
        ): StyledLaneViewHolder {
            return StyledLaneViewHolder(
                view,
                activity, userSession, mediaManager
            )
        }
    }
}
