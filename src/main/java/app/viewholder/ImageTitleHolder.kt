/*
 * Shows one list row with a banner's picture and title. The factory builds it, bind fills it from
 * a BannerItem, and a tap on the row's click area sends the tapped view and the row's layout
 * position to the listener given at construction.
 */
package app.viewholder

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.pelsarix.swahilifm.AppController
import cn.pelsarix.swahilifm.R

import com.bumptech.glide.Glide

import app.listener.ItemClickListener
import app.model.BannerItem

class ImageTitleHolder(view: View, onItemClickListener: ItemClickListener) :
    RecyclerView.ViewHolder(view) {

    val imageView = view.findViewById<ImageView>(R.id.imageView)
    val titleView = view.findViewById<TextView>(R.id.text_title)

    init {
        // The handler is set once, when the holder is made, and not on each bind. It reads
        // layoutPosition at the moment of the tap, so the position is the row's current one.
        view.findViewById<FrameLayout>(R.id.click_view).setOnClickListener { view ->
            onItemClickListener.onItemClick(view, layoutPosition)
        }
    }

    fun bind(item: BannerItem) {
        // Glide is given the application object, so the load follows the app's lifecycle rather
        // than the screen's.
        Glide.with(AppController.instance).load(item.pic).into(imageView)
        titleView.text = item.title
    }

    companion object FACTORY {
        fun create(view: View, onItemClickListener: ItemClickListener): ImageTitleHolder {
            return ImageTitleHolder(view, onItemClickListener)
        }
    }
}
