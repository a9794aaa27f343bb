/*
 * Feeds a RecyclerView list made of an optional header row, built from topData and shown as a
 * pager, followed by one row per dataSource item, each drawn as a big-picture card or a video
 * card. updateData replaces both lists and addData appends rows, and both restore liked flags from
 * the local like records first. Clicks on rows go through one shared listener that dispatches on
 * the clicked view's tag to share, favorite, tag navigation, like or the default open, and each
 * handler turns the adapter position back into a dataSource index by subtracting one when a header
 * exists.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import app.api.RadioApiClient
import app.dao.LikeNewsRecordDao
import app.model.UserSession
import app.viewholder.ContentHolder
import app.viewholder.LanePagerHolder
import app.viewholder.VideoViewHolder
import cn.pelsarix.swahilifm.MainActivity
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.media.MediaManager
import cn.pelsarix.swahilifm.model.ContentItem
import cn.pelsarix.swahilifm.ui.fragment.TagNewsFragment
import cn.pelsarix.swahilifm.util.HandleClick
import cn.pelsarix.swahilifm.util.MediaContentUtils
import cn.pelsarix.swahilifm.util.StatisticsUtil
import app.listener.ItemClickListener

class ContentAdapter(
    val activity: MainActivity?,
    private val userSession: UserSession,
    private val mediaManager: MediaManager,
    private val networkManager: RadioApiClient
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // 有顶部数据时第 0 行为头部，dataSource 的下标需减 1
    private val topData = ArrayList<ContentItem>()
    private val dataSource = ArrayList<ContentItem>()
    /**
     * Public so LikeCallback can add or delete records once the server confirms a like change.
     */
    val likeRecordDao = LikeNewsRecordDao()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        if (topData.size > 0 && i == 0 && holder is LanePagerHolder) {
            // Position 0 binds the whole topData list to the pager rather than a single item.
            holder.setupPager(topData)
        } else if (holder is VideoViewHolder) {
            val item = dataSource[i - if (topData.size > 0) 1 else 0]
            holder.bind(item)
        } else if (holder is ContentHolder) {
            val item = dataSource[i - if (topData.size > 0) 1 else 0]
            holder.bindContent(item)
        }
    }

    override fun getItemCount(): Int {
        // Example: 3 header items and 10 data items give 11 rows, and row 4 binds dataSource[3].
        return dataSource.size + if (topData.size > 0) 1 else 0
    }

    private val clickListener = object : ItemClickListener {
        override fun onItemClick(view: View?, i: Int) {
            val tag = view?.tag
            if (tag == "share") {
                shareItem(i)
                return
            }
            if (tag == "favorite") {
                toggleFavorite(i)
                return
            }
            if (tag == "tag") {
                openTagNews(i)
                return
            }
            if (tag == "like") {
                toggleLike(i)
            } else {
                HandleClick.handleItemClick(activity, dataSource[i - if (topData.size > 0) 1 else 0])
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // View type 1 (items of type 7) gets the big-picture layout, 2 the header pager, and every
        // other value, including 0, the video layout.
        if (viewType != 1) {
            if (viewType != 2) {
                val videoView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_lane_video, parent, false)
                return VideoViewHolder.create(activity, videoView, clickListener)
            }
            val headerView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_category_head, parent, false)
            return LanePagerHolder.createWide(headerView, activity, mediaManager, userSession, true)
        }
        val bigPicView = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.lane_big_pic, parent, false)
        return ContentHolder.createWithActions(bigPicView, clickListener, true)
    }

    fun addData(data: List<ContentItem>) {
        // Only the appended page is matched against like records; rows already in the list keep
        // their flags.
        dataSource.addAll(markLiked(data))
        notifyDataSetChanged()
    }

    fun updateData(list: List<ContentItem>?, data: List<ContentItem>) {
        topData.clear()
        // A null header list leaves topData empty, so no header row is shown and no index is
        // shifted.
        if (list != null) {
            topData.addAll(list)
        }
        dataSource.clear()
        dataSource.addAll(markLiked(data))
        notifyDataSetChanged()
    }

    private fun shareItem(i: Int) {
        val item = dataSource[i - if (topData.size > 0) 1 else 0]
        HandleClick.share(
            activity,
            item.title,
            item.id
        )
    }

    private fun toggleFavorite(i: Int) {
        if (!userSession.isLoggedIn()) {
            Toast.makeText(
                activity,
                R.string.tip_need_login,
                Toast.LENGTH_SHORT
            )
                .show()
            return
        }
        val index = i - if (topData.size > 0) 1 else 0
        val item = dataSource[index]
        // A nonzero favoriteId means the item is already favorited, so the request removes it by
        // that id; otherwise it adds by the item id, and only adding is reported to statistics.
        if (item.favoriteId != 0) {
            networkManager.collectionAction(
                0,
                item.favoriteId,
                FavoriteRemoveCallback(item, this, i)
            )
        } else {
            networkManager.collectionAction(
                1,
                item.id,
                FavoriteAddCallback(item, this, i)
            )
            StatisticsUtil.reportFavorite(activity, item)
        }
    }

    private fun toggleLike(i: Int) {
        val index = i - if (topData.size > 0) 1 else 0
        val item = dataSource[index]
        // The like is reported before the request is sent, and the third argument is 1 when the
        // item is currently liked, else 0. The local flag and count change only later in
        // LikeCallback.
        StatisticsUtil.reportLike(activity, item)
        networkManager.likeNews(
            item.id,
            0,
            if (item.liked) 1 else 0,
            LikeCallback(item, this, i)
        )
    }

    private fun openTagNews(i: Int) {
        if (activity == null) {
            return
        }
        val index = i - if (topData.size > 0) 1 else 0
        val item = dataSource[index]
        val tagText = MediaContentUtils.extractSecondTag(item.tags)
        var tagId = 0
        // If the second tag is not numeric, toInt throws NumberFormatException and the fragment
        // opens with id 0 and the first tag as its name.
        try {
            tagId = tagText.toInt()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val tagName = MediaContentUtils.extractFirstTag(item.tags)
        activity.navigateToFragment(TagNewsFragment.newInstance(tagId, tagName), tagName)
    }

    override fun getItemViewType(position: Int): Int {
        return if (topData.size > 0 && position == 0) {
            2
        } else if (dataSource[position - if (topData.size > 0) 1 else 0].type == 7) {
            1
        } else {
            0
        }
    }

    /** 根据本地点赞记录还原条目的点赞状态 */
    private fun markLiked(list: List<ContentItem>): List<ContentItem> {
        // Matched records are removed from this copy, so the first item with a given id consumes
        // every record for it and a later item with the same id stays unmarked. Flags are only
        // ever set to true here.
        val records = ArrayList(likeRecordDao.queryAll())
        for (contentItem in list) {
            // Walks backwards so removeAt does not shift the indexes still to be visited.
            var i = records.size - 1
            while (i > -1) {
                if (records[i].newsId == contentItem.id) {
                    contentItem.liked = true
                    records.removeAt(i)
                }
                i--
            }
        }
        return list
    }
}
