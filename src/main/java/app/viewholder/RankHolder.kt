/*
 * Shows one ranked content item with its picture, its title and a rank number taken from its list
 * position. The click listener is optional, and when one is given it receives the tapped view and
 * the row's layout position. The constructor is private, so holders are built through the factory.
 */
package app.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.model.ContentItem
import cn.pelsarix.swahilifm.util.ImageLoader

import app.listener.ItemClickListener

class RankHolder private constructor(view: View, onItemClickListener: ItemClickListener?) : RecyclerView.ViewHolder(view) {
    val imageView = view.findViewById<ImageView>(R.id.imageView)
    val titleView = view.findViewById<TextView>(R.id.text_title)
    val indicatorView = view.findViewById<TextView>(R.id.textView_indicator)
    init {
        if (onItemClickListener != null) {
            // layoutPosition is read at tap time, so it matches the row as it is laid out when
            // tapped. This is the same position the rank number is drawn from.
            view.findViewById<ConstraintLayout>(R.id.click_view).setOnClickListener { view ->
                onItemClickListener.onItemClick(view, layoutPosition)
            }
        }
    }

    fun bind(item: ContentItem) {
        ImageLoader.loadUrlImage(item.pic, imageView)
        titleView.text = item.title
        // The rank shown is layoutPosition plus one, e.g. a layoutPosition of 0 shows "1".
        indicatorView.text = (layoutPosition + 1).toString()
    }

    companion object FACTORY {
        fun create(view: View, onItemClickListener: ItemClickListener?): RankHolder {
            return RankHolder(view, onItemClickListener)
        }
    }
}
