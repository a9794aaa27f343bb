package app.adapter

import android.content.Context
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import app.api.ResultCallback
import app.api.response.FavoriteResponse
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.model.ContentItem

/**
 * Result of a remove-favorite request (action 0) from FeedAdapter or ContentAdapter.
 */
class FavoriteRemoveCallback(
    private val item: ContentItem,
    private val adapter: RecyclerView.Adapter<*>,
    private val context: Context?,
    private val position: Int
) : ResultCallback<FavoriteResponse> {
    constructor(item: ContentItem, adapter: FeedAdapter, position: Int) : this(item, adapter, adapter.activity, position)
    constructor(item: ContentItem, adapter: ContentAdapter, position: Int) : this(item, adapter, adapter.activity, position)

    override fun onSuccess(resp: FavoriteResponse?) {
        if (null !== resp && resp.status == 1) {
            // Only status 1 clears favoriteId, so the next toggle on this item adds it again. A
            // null response or any other status changes nothing.
            item.favoriteId = 0
            adapter.notifyItemChanged(position)
        }
    }

    override fun onError(error: Throwable?) {
        // On failure the item keeps its favoriteId and a network error toast is shown.
        Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show()
    }


}
