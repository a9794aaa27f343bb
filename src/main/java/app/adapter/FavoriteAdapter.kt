/*
 * Shows favorite items in a RecyclerView and handles two kinds of tap from each row. A view tagged
 * "delete" asks the RadioApiClient to drop the favorite, and any other view opens the item through
 * HandleClick. A confirmed removal takes the row out of the list and, once the list is empty, asks
 * the FavoriteFragment to show its empty tip. A failed reply or network error is reported with a
 * toast and leaves the list as it was.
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
import app.viewholder.FavoriteItemHolder
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.media.MediaManager
import cn.pelsarix.swahilifm.model.ContentItem
import cn.pelsarix.swahilifm.ui.fragment.FavoriteFragment
import cn.pelsarix.swahilifm.util.HandleClick
import app.listener.ItemClickListener

/**
 * 收藏列表的adapter
 */
class FavoriteAdapter(private val activity: Activity?,
                      private val fragment: FavoriteFragment,
                      private val mediaManager: MediaManager,
                      private val networkManager: RadioApiClient) : RecyclerView.Adapter<FavoriteItemHolder>() {
    /**
     * Backing list in display order; positions from row clicks index straight into it.
     */
    private val dataSource = ArrayList<ContentItem>()

    fun replaceItems(list: List<ContentItem>) {
        dataSource.clear()
        dataSource.addAll(list)
        notifyDataSetChanged()
    }

    fun appendItems(list: List<ContentItem>) {
        // Appends and then rebinds the whole list, not only the new range.
        dataSource.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return dataSource.size
    }

    private val clickListener = object : ItemClickListener {
        override fun onItemClick(v: View?, position: Int) {
            // Compares against the tag string; a tap on a view with any other tag, or a null view,
            // opens the item instead.
            if (v?.tag == "delete") {
                removeFavorite(position)
            } else {
                HandleClick.handleItemClick(
                    activity,
                    dataSource[position]
                )
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FavoriteItemHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_favorite, parent, false)
        return FavoriteItemHolder.FACTORY.create(view, clickListener)
    }

    override fun onBindViewHolder(holder: FavoriteItemHolder, position: Int) {
        holder.bind(dataSource[position])
    }

    /**
     * 移除收藏
     */
    private fun removeFavorite(position: Int) {
        // Captured now so the reply, which may arrive after other rows have gone, can find this
        // item again.
        val item = dataSource[position]
        networkManager.collectionAction(0, dataSource[position].favoriteId,
                object : ResultCallback<FavoriteResponse> {
                    override fun onSuccess(response: FavoriteResponse?) {
                        // A null reply does nothing: no toast and no change to the list.
                        if (response != null) {
                            if (response.status == 1) {
                                // The row is found again by its item, since rows removed since
                                // the click move it up. Removing it and notifying its index keeps
                                // the list and the view in step.
                                val index = dataSource.indexOf(item)
                                // A negative index means the item is already gone, for example
                                // after a second reply for the same item or a replaceItems in
                                // between, so only the empty check runs.
                                if (index >= 0) {
                                    dataSource.removeAt(index)
                                    notifyItemRemoved(index)
                                }
                                // Checked after every confirmed removal, so the tip also shows
                                // when the list was emptied some other way.
                                if (dataSource.size == 0) {
                                    fragment.showEmptyTip()
                                }
                            } else {
                                // Any status other than 1 keeps the row and shows a generic
                                // failure toast.
                                Toast.makeText(activity, R.string.failure, Toast.LENGTH_SHORT).show()
                            }
                        }
                    }

                    override fun onError(e: Throwable?) {
                        Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show()
                    }
                })
    }

}
