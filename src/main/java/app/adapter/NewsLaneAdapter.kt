/*
 * Shows ContentItem entries as news rows and dispatches each tap by the tag of the tapped view:
 * share, favorite, or opening the item. A favorite toggle needs a logged-in session and calls
 * RadioApiClient.collectionAction, with action 0 plus the favorite id to remove and action 1 plus
 * the item id to add. The nested callbacks update the item's favoriteId on a status of 1 and
 * redraw its row, or show a network error toast. Unlike the big-picture lane, this one has no tag
 * branch, and addItems notifies only the inserted range.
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
import app.viewholder.NewsViewHolder

import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.media.MediaManager
import cn.pelsarix.swahilifm.model.ContentItem
import cn.pelsarix.swahilifm.util.HandleClick
import cn.pelsarix.swahilifm.util.StatisticsUtil

class NewsLaneAdapter(
    private val activity: Activity?,
    private val userSession: UserSession,
    private val mediaManager: MediaManager,
    private val networkManager: RadioApiClient
) : RecyclerView.Adapter<NewsViewHolder>() {

    /**
     * imageRatio and favoriteEnabled reach a holder only when it is created. Changing them
     * later affects only holders made afterwards.
     */
    var imageRatio = 0
    /**
     * Rows are indexed by adapter position, and only replaceItems and addItems change this list.
     */
    private val dataSource = ArrayList<ContentItem>()
    var favoriteEnabled: Boolean = true

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewsViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.lane_news, parent, false)
        return NewsViewHolder.FACTORY.createWithImageRatio(view, clickListener, favoriteEnabled, imageRatio)
    }

    override fun onBindViewHolder(holder: NewsViewHolder, position: Int) {
        holder.bind(dataSource[position])
    }

    override fun getItemCount(): Int {
        return dataSource.size
    }

    private val clickListener = object : ItemClickListener {
        override fun onItemClick(view: View?, position: Int) {
            // A null view, or one with an unmatched tag, opens the item.
            when (view?.tag) {
                "share" -> shareItem(position)

                "favorite" ->
                    toggleFavorite(position)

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
     * A nonzero favoriteId means the item is already favorited, so that id is sent to remove it.
     * The statistics report fires only when adding, before the server replies.
     */
    private fun toggleFavorite(position: Int) {
        if (!userSession.isLoggedIn()) {
            Toast.makeText(activity, R.string.tip_need_login, Toast.LENGTH_SHORT)
                    .show()
        } else {
            val item = dataSource[position]
            // action 0 removes the favorite, action 1 adds it
            if (item.favoriteId != 0) {
                networkManager.collectionAction(0, item.favoriteId, NewsFavoriteRemoveCallback(item, this, position))
            } else {
                networkManager.collectionAction(1, item.id, NewsFavoriteAddCallback(item, this, position))
                StatisticsUtil.reportFavorite(activity, item)
            }
        }
    }

    fun replaceItems(newEntities: List<ContentItem>) {
        dataSource.clear()
        dataSource.addAll(newEntities)
        // Every visible row rebinds, since the old and new lists are not compared.
        notifyDataSetChanged()
    }

    fun addItems(entityList: List<ContentItem>) {
        // The old size is taken before adding, so the notified range starts at the old end. For
        // example, 10 items plus 4 new ones reports positions 10 to 13.
        val lastPos = dataSource.size
        dataSource.addAll(entityList)
        notifyItemRangeInserted(lastPos, entityList.size)
    }


    /**
     * Captures the item and its position at request time. On a status of 1 it saves the server's
     * favorite id so the next toggle takes the remove path.
     */
    private class NewsFavoriteAddCallback(
            val item: ContentItem, val adapter: NewsLaneAdapter, val position: Int
    ) : ResultCallback<FavoriteResponse> {
        override fun onSuccess(result: FavoriteResponse?) {
            if (result?.status == 1) {
                item.favoriteId = result.data.id
                adapter.notifyItemChanged(position)
            }
        }

        override fun onFailure(e: Throwable?) {
            // Failure only shows a toast and leaves favoriteId as it was.
            Toast.makeText(adapter.activity, R.string.net_error, Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Handles the reply to a remove request, using the same captured item and position as the add
     * callback.
     */
    private class NewsFavoriteRemoveCallback(
            val item: ContentItem, val adapter: NewsLaneAdapter, val position: Int
    ) : ResultCallback<FavoriteResponse> {
        override fun onSuccess(result: FavoriteResponse?) {
            if (result?.status == 1) {
                // Zero is the value toggleFavorite reads as not favorited, so the next tap sends
                // an add.
                item.favoriteId = 0
                adapter.notifyItemChanged(position)
            }
        }

        override fun onFailure(e: Throwable?) {
            Toast.makeText(adapter.activity, R.string.net_error, Toast.LENGTH_SHORT).show()
        }

    }
}
