/*
 * Gson bean that HistoryRequest carries under "data", serialized as an object holding one "items"
 * array.
 */
package app.api.request

import cn.pelsarix.swahilifm.model.ContentItem
import com.google.gson.annotations.SerializedName

/**
 * The "data" of a history upload: the played items.
 */
class HistoryItems {
    @SerializedName("items")
    private var items: List<ContentItem> = ArrayList()

    /**
     * Keeps the caller's list reference rather than a copy.
     */
    fun setItems(items: List<ContentItem>) {
        this.items = items
    }
}
