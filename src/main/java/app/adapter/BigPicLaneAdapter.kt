/*
 * Displays ContentItem entries as large-picture rows and dispatches each tap by the tag of the
 * tapped view: share, favorite, tag, or opening the item. A favorite toggle needs a logged-in
 * session and goes through RadioApiClient.collectionAction. The nested callbacks store the
 * server's result on the item and redraw its row, or show a network error toast. A tag tap opens a
 * TagNewsFragment only when the host activity is a MainActivity. Both list-changing methods rebind
 * every row.
 */
package app.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import app.api.RadioApiClient
import app.api.ResultCallback
import app.api.response.FavoriteResponse
import app.listener.ItemClickListener
import app.model.UserSession
import app.viewholder.ContentHolder

import cn.pelsarix.swahilifm.MainActivity
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.media.MediaManager
import cn.pelsarix.swahilifm.model.ContentItem
import cn.pelsarix.swahilifm.ui.fragment.TagNewsFragment
import cn.pelsarix.swahilifm.util.HandleClick
import cn.pelsarix.swahilifm.util.MediaContentUtils
import cn.pelsarix.swahilifm.util.StatisticsUtil

class BigPicLaneAdapter(
    private val activity: Activity?,
    private val userSession: UserSession,
    private val mediaManager: MediaManager,
    private val networkManager: RadioApiClient
) : RecyclerView.Adapter<ContentHolder>() {

    /**
     * Rows are indexed by adapter position, and only replaceItems and addItems change this list.
     */
    private val dataSource = ArrayList<ContentItem>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContentHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.lane_big_pic, parent, false)
        return ContentHolder.create(view, clickListener)
    }

    override fun onBindViewHolder(holder: ContentHolder, position: Int) {
        holder.bindContent(dataSource[position])
    }

    override fun getItemCount(): Int {
        return dataSource.size
    }

    private val clickListener = object : ItemClickListener {
        override fun onItemClick(view: View?, position: Int) {
            // A null view, or one whose tag matches none of the strings, falls through to opening
            // the item.
            when (view?.tag) {
                "share" -> shareItem(position)

                "favorite" ->
                    toggleFavorite(position)

                "tag" -> openTagNews(position)

                else -> HandleClick.handleItemClick(activity, dataSource[position])
            }
        }
    }

    private fun shareItem(position: Int) {
        HandleClick.share(
                activity,
                dataSource[position].title,
                dataSource[position].id
        )
    }

    /**
     * A nonzero favoriteId marks the item as already favorited. The remove request then sends that
     * favorite id rather than the item id. The statistics report runs only on the add path, before
     * the server replies.
     */
    private fun toggleFavorite(position: Int) {
        if (!userSession.isLoggedIn()) {
            Toast.makeText(activity, R.string.tip_need_login, Toast.LENGTH_SHORT)
                    .show()
        } else {
            val item = dataSource[position]
            // action 0 removes the favorite, action 1 adds it
            if (item.favoriteId != 0) {
                networkManager.collectionAction(0, item.favoriteId, BigPicFavoriteRemoveCallback(item, this, position))
            } else {
                networkManager.collectionAction(1, item.id, BigPicFavoriteAddCallback(item, this, position))
                StatisticsUtil.reportFavorite(activity, item)
            }
        }
    }

    private fun openTagNews(position: Int) {
        if(activity is MainActivity) {
            val item = dataSource[position]
            // The second tag is parsed as the numeric tag id. If it is not a number, the exception
            // is printed and tagId stays 0.
            val tagText = MediaContentUtils.extractSecondTag(item.tags)
            var tagId = 0
            try {
                tagId = tagText.toInt()
            } catch (e:Exception) {
                e.printStackTrace()
            }
            // The first tag serves both as the fragment's title and as the navigation label.
            val tagName = MediaContentUtils.extractFirstTag(item.tags)
            activity.navigateToFragment(TagNewsFragment.newInstance(tagId,tagName),tagName)
        }
    }

    fun replaceItems(newEntities: List<ContentItem>) {
        dataSource.clear()
        dataSource.addAll(newEntities)
        notifyDataSetChanged()
    }

    fun addItems(entityList: List<ContentItem>) {
        dataSource.addAll(entityList)
        // A full data change is notified rather than an inserted range, so every visible row
        // rebinds after an append.
        notifyDataSetChanged()
    }


    /**
     * Keeps the item and the position it had when the request was sent. A success stores the new
     * favorite id so the next toggle takes the remove path.
     */
    private class BigPicFavoriteAddCallback(
            val item: ContentItem, val adapter: BigPicLaneAdapter, val position: Int
    ) : ResultCallback<FavoriteResponse> {
        override fun onSuccess(result: FavoriteResponse?) {
            if (result?.status == 1) {
                item.favoriteId = result.data.id
                adapter.notifyItemChanged(position)
            }
        }

        override fun onFailure(e: Throwable?) {
            // On failure only the toast appears, and favoriteId keeps its earlier value.
            Toast.makeText(adapter.activity, R.string.net_error, Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Counterpart of the add callback for a remove request, with the same captured item and
     * position.
     */
    private class BigPicFavoriteRemoveCallback(
            val item: ContentItem, val adapter: BigPicLaneAdapter, val position: Int
    ) : ResultCallback<FavoriteResponse> {
        override fun onSuccess(result: FavoriteResponse?) {
            if (result?.status == 1) {
                // Resetting to 0 makes the next toggle send an add request with the item id.
                item.favoriteId = 0
                adapter.notifyItemChanged(position)
            }
        }

        override fun onFailure(e: Throwable?) {
            Toast.makeText(adapter.activity, R.string.net_error, Toast.LENGTH_SHORT).show()
        }

    }
}
