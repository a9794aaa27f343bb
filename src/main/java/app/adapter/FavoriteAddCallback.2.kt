package app.adapter

import android.widget.Toast
import app.api.ResultCallback
import app.api.response.FavoriteResponse
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.model.ContentItem

internal class FavoriteAddCallback(
    private val item: ContentItem,
    private val adapter: ContentAdapter,
    private val position: Int
) : ResultCallback<FavoriteResponse> {

    /**
     * On status 1, the server's id is stored as favoriteId. The next tap sends it to remove the
     * favorite.
     */
    override fun onSuccess(response: FavoriteResponse?) {
        if (response != null) {
            if (response.status == 1) {
                item.favoriteId = response.data.id
                adapter.notifyItemChanged(position)
            }
        }
    }

    override fun onFailure(t: Throwable?) {
        Toast.makeText(adapter.activity, R.string.net_error, Toast.LENGTH_SHORT).show()
    }
}
