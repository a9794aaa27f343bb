package app.adapter

import android.widget.Toast
import app.api.ResultCallback
import app.api.response.FavoriteResponse
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.model.ContentItem

class FavoriteRemoveCallback(
    private val item: ContentItem,
    private val adapter: FeedAdapter,
    private val position: Int
) : ResultCallback<FavoriteResponse> {
    override fun onSuccess(resp: FavoriteResponse?) {
        if (null !== resp && resp.status == 1) {
            // Stores the id returned by the server, so that the next toggle on this item takes the
            // non-zero favoriteId branch.
            item.favoriteId = resp.data.favoriteId
            adapter.notifyItemChanged(position)
        }
    }

    override fun onError(error: Throwable?) {
        // On failure the item keeps favoriteId 0 and a network error toast is shown.
        Toast.makeText(adapter.activity, R.string.net_error, Toast.LENGTH_SHORT).show()
    }


}
