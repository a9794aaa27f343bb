package app.adapter

import android.widget.Toast
import app.api.ResultCallback
import app.api.response.FavoriteResponse
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.model.ContentItem

class FavoriteAddCallback(
    private val item: ContentItem,
    private val adapter: FeedAdapter,
    private val position: Int
) : ResultCallback<FavoriteResponse> {
    /**
     * Only status 1 counts as success. The id is reset to 0 and the row at the position captured
     * when the request was sent is rebound.
     */
    override fun onSuccess(resp: FavoriteResponse?) {
        if (null !== resp && resp.status == 1) {
            item.favoriteId = 0
            adapter.notifyItemChanged(position)
        }
    }

    /**
     * On any failure a network error toast is shown and the item is left unchanged.
     */
    override fun onError(error: Throwable?) {
        Toast.makeText(adapter.activity, R.string.net_error, Toast.LENGTH_SHORT).show()
    }


}
