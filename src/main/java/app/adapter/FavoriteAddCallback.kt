package app.adapter

import android.content.Context
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import app.api.ResultCallback
import app.api.response.FavoriteResponse
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.model.ContentItem

/**
 * Result of an add-favorite request (action 1) from FeedAdapter or ContentAdapter.
 */
class FavoriteAddCallback(
    private val item: ContentItem,
    private val adapter: RecyclerView.Adapter<*>,
    private val context: Context?,
    private val position: Int
) : ResultCallback<FavoriteResponse> {
    constructor(item: ContentItem, adapter: FeedAdapter, position: Int) : this(item, adapter, adapter.activity, position)
    constructor(item: ContentItem, adapter: ContentAdapter, position: Int) : this(item, adapter, adapter.activity, position)

    /**
     * On status 1, the server's id is stored as favoriteId and the row at the position captured
     * when the request was sent is rebound. The next tap sends that id to remove the favorite.
     */
    override fun onSuccess(resp: FavoriteResponse?) {
        if (null !== resp && resp.status == 1) {
            item.favoriteId = resp.data.id
            adapter.notifyItemChanged(position)
        }
    }

    /**
     * On any failure a network error toast is shown and the item is left unchanged.
     */
    override fun onError(error: Throwable?) {
        Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show()
    }


}
