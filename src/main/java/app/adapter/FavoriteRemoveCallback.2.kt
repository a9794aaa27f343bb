package app.adapter

import android.widget.Toast
import app.api.ResultCallback
import app.api.response.FavoriteResponse
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.model.ContentItem

internal class FavoriteRemoveCallback(
    private val item: ContentItem,
    private val adapter: ContentAdapter,
    private val position: Int
) : ResultCallback<FavoriteResponse> {

    /**
     * Only status 1 clears favoriteId, so the next tap adds the item again. A null response or any
     * other status changes nothing.
     */
    override fun onSuccess(response: FavoriteResponse?) {
        if (response != null) {
            if (response.status == 1) {
                item.favoriteId = 0
                adapter.notifyItemChanged(position)
            }
        }
    }

    override fun onFailure(t: Throwable?) {
        Toast.makeText(adapter.activity, R.string.net_error, Toast.LENGTH_SHORT).show()
    }
}
