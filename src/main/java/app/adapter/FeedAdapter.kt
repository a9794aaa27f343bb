/*
 * Shows a vertical feed of content items with an optional first row that pages through header
 * items. Whenever headerItems is non-empty, every adapter position is one greater than its
 * dataSource index, so each method subtracts that offset before reading a row. getItemViewType,
 * onCreateViewHolder and onBindViewHolder must agree on the view-type codes. Taps from the row
 * holders come back through clickListener, which dispatches on the tapped view's tag to sharing,
 * favorites, tag news or plain item handling. setData replaces both lists, while appendItems only
 * adds content rows.
 */
package app.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import app.api.RadioApiClient
import app.listener.ItemClickListener
import app.model.UserSession
import app.viewholder.ContentHolder
import app.viewholder.LanePagerHolder
import app.viewholder.NewsViewHolder
import app.viewholder.StyledLaneViewHolder
import app.viewholder.VideoViewHolder
import cn.pelsarix.swahilifm.MainActivity
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.media.MediaManager
import cn.pelsarix.swahilifm.model.ContentItem
import cn.pelsarix.swahilifm.model.LaneItem
import cn.pelsarix.swahilifm.ui.fragment.TagNewsFragment
import cn.pelsarix.swahilifm.util.HandleClick
import cn.pelsarix.swahilifm.util.MediaContentUtils
import cn.pelsarix.swahilifm.util.StatisticsUtil

class FeedAdapter(
    internal val activity: Activity?,
    private val mediaManager: MediaManager,
    private val userSession: UserSession,
    private val networkManager: RadioApiClient
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val headerItems: MutableList<ContentItem> = ArrayList<ContentItem>()
    private val dataSource: MutableList<ContentItem> = ArrayList<ContentItem>()
    private val clickListener: ItemClickListener = object : ItemClickListener {
        override fun onItemClick(view: View?, position: Int) {
            // Example: with a header, adapter position 3 reads dataSource[2]; without one it reads
            // dataSource[3].
            val realPos = position - (if (headerItems.size > 0) 1 else 0)

            val tag: Any? = view?.tag;
            if ("share" == tag) {
                shareItem(realPos)
            } else if ("favorite" == tag) {
                // The unshifted position is passed on here because toggleFavorite and showTagNews
                // apply the header shift themselves. The favorite callbacks also need the adapter
                // position to rebind the row.
                toggleFavorite(position)
            } else if ("tag" == tag) {
                showTagNews(position)
            } else {
                val item: ContentItem = dataSource.get(realPos)
                HandleClick.handleItemClick(activity, item)
            }
        }
    }
    var plan = 0
    /**
     * Read only when a header holder is created, so a change affects only header holders created
     * afterwards.
     */
    var wideHeader = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Codes: 1 is the header pager, 2 a large-picture content row, 3 a video row and 4 a
        // scrollable styled lane. Any other code, including the 0 from getItemViewType, falls
        // through to a news row.
        when (viewType) {
            2 -> {
                val view: View = LayoutInflater.from(parent.context)
                    .inflate(R.layout.lane_big_pic, parent, false)
                return ContentHolder.create(view, clickListener)
            }

            1 -> {
                val view: View = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_category_head, parent, false)
                return LanePagerHolder.createWide(
                    view, activity, mediaManager,
                    userSession, wideHeader
                )
            }

            3 -> {
                val view: View = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_lane_video, parent, false)
                return VideoViewHolder.FACTORY.create(activity, view, clickListener)
            }

            4 -> {
                val view: View = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_lane_scrollable, parent, false)
                return StyledLaneViewHolder.FACTORY.create(
                    view, activity,
                    userSession, mediaManager
                )
            }
        }
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.lane_news, parent, false)

        return NewsViewHolder.FACTORY.create(view, clickListener)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (headerItems.size > 0 && position == 0 && holder is LanePagerHolder) {
            holder.setupPager(headerItems)
        } else {
            val realPos = position - (if (headerItems.size > 0) 1 else 0)

            if (holder is NewsViewHolder) {
                val item: ContentItem = dataSource.get(realPos)
                holder.bind(item)
            } else if (holder is VideoViewHolder) {
                val item: ContentItem = dataSource.get(realPos)
                holder.bind(item)
            } else if (holder is ContentHolder) {
                val item: ContentItem = dataSource.get(realPos)
                holder.bindContent(item)
            } else if (holder is StyledLaneViewHolder) {
                val item: ContentItem =
                    dataSource.get(position - (if (headerItems.size > 0) 1 else 0))

                // A type-4 item is wrapped in a LaneItem so the styled lane holder can show it. ad
                // is forced to 0 and showDetail to 1. data is assigned only when the item has
                // some; otherwise the LaneItem keeps its own default.
                val laneItem = LaneItem()
                laneItem.ad = 0
                laneItem.row = item.row
                laneItem.style = item.style
                laneItem.showTitle = item.showTitle
                laneItem.showDetail = 1
                item.data?.let {
                    laneItem.data = it
                }
                laneItem.id = item.id
                laneItem.title = item.title

                holder.bind(laneItem)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Checks run in order: the header row comes first, then type 4 as a styled lane, then
        // heavy items or type 7 as the large-picture row, and everything else is a news row.
        // Example: an item with type 7 and heavy 0 gets code 2.
        if (headerItems.size > 0 && position == 0) {
            return 1
        }

        val realPos = position - (if (headerItems.size > 0) 1 else 0)
        if (dataSource[realPos].type == 4) {
            return 4
        }
        return if (dataSource[realPos].heavy == 1 || dataSource[realPos].type == 7) 2 else 0
    }

    override fun getItemCount(): Int {
        return dataSource.size + (if (headerItems.size > 0) 1 else 0)
    }

    fun appendItems(data: List<ContentItem>) {
        // The insert range starts at the old itemCount, which already counts the header row, so
        // the new rows are reported right after the last existing row.
        val index = itemCount;

        dataSource.addAll(data)
        notifyItemRangeInserted(index, data.size)
    }

    private fun toggleFavorite(position: Int) {
        // A user who is not logged in gets a toast, and no request is sent.
        if (!userSession.isLoggedIn) {
            Toast.makeText(activity, R.string.tip_need_login, Toast.LENGTH_SHORT).show()
            return
        }

        val realPos = position - (if (headerItems.size > 0) 1 else 0)
        val item: ContentItem = dataSource.get(realPos)
        // A non-zero favoriteId means the item is already a favorite, so that id is sent with
        // action 0 to remove it. Otherwise the item id is sent with action 1 to add it, and only
        // the add is reported to statistics. The item itself changes only when the callback
        // reports success.
        if (item.favoriteId != 0) {
            networkManager.collectionAction(
                0,
                item.favoriteId, FavoriteRemoveCallback(item, this, position)
            )
        } else {
            networkManager.collectionAction(
                1, item.id,
                FavoriteAddCallback(item, this, position)
            )
            StatisticsUtil.reportFavorite(activity, item)
        }
    }

    fun setData(list: List<ContentItem>?, data: List<ContentItem>) {
        // The header is replaced only by a non-empty list; null or empty leaves the feed without a
        // header row.
        headerItems.clear()
        if (list != null && list.size > 0) {
            headerItems.addAll(list)
        }

        val size = dataSource.size
        dataSource.clear()

        notifyItemRangeRemoved(0, size)

        this.dataSource.addAll(data)
        // The new rows are reported as inserted after the header row, when there is one.
        notifyItemRangeInserted(if (headerItems.size > 0) 1 else 0, dataSource.size)
    }

    private fun showTagNews(position: Int) {
        // Navigation happens only when the host is MainActivity; otherwise a tag tap does nothing.
        if (activity is MainActivity) {
            val realPos = position - (if (headerItems.size > 0) 1 else 0)
            val item = dataSource.get(realPos)
            val tag = MediaContentUtils.extractSecondTag(item.tags)
            // The second tag is parsed as the tag id; if it is not a number, the error is printed
            // and 0 is used. The first tag becomes both the fragment's title and its navigation
            // name.
            val id = try {
                Integer.parseInt(tag)
            } catch (e: Exception) {
                e.printStackTrace()
                0
            }
            val tagName = MediaContentUtils.extractFirstTag(item.tags)

            activity.navigateToFragment(TagNewsFragment.newInstance(id, tagName), tagName)
        }
    }

    private fun shareItem(position: Int) {
        // Receives an index that has already been shifted past the header.
        HandleClick.share(activity, dataSource[position].title, dataSource[position].id)
    }
}
