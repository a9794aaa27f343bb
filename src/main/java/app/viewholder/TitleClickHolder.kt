/*
 * Shows one search-history keyword. When a listener is given, taps on the row and on its delete
 * icon go through that listener with the row's adapter position.
 */
package app.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import cn.pelsarix.swahilifm.R
import app.listener.ItemClickListener
import app.model.SearchHistoryItem

class TitleClickHolder constructor(view: View, private val itemClickListener: ItemClickListener?) : RecyclerView.ViewHolder(view) {
    private val titleView: TextView = view.findViewById(R.id.text_title)

    init {
        // With a null listener, neither view gets a click handler, so the row only displays the
        // keyword.
        if (itemClickListener != null) {
            view.findViewById<ConstraintLayout>(R.id.click_view).let {
                // The tags "click" and "delete" let the one shared listener tell which view was
                // tapped, since both pass the same bindingAdapterPosition value.
                it.tag = "click"
                it.setOnClickListener { itemClickListener.onItemClick(it, bindingAdapterPosition) }
            }

            view.findViewById<ImageView>(R.id.image_delete).let {
                it.tag = "delete"
                it.setOnClickListener { itemClickListener.onItemClick(it, bindingAdapterPosition) }
            }
        }
    }

    /**
     * Only the keyword text changes per item. The click handlers from the constructor stay across
     * recycling, and the position they pass is read when the tap happens.
     */
    fun bind(item: SearchHistoryItem) {
        titleView.text = item.keyword
    }

    companion object FACTORY {

        fun create(view: View, itemClickListener: ItemClickListener?): TitleClickHolder = TitleClickHolder(view, itemClickListener)
    }
}
