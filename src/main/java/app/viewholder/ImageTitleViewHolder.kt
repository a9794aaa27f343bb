/*
 * Shows a ContentItem as a RecyclerView row; bind writes only the item's title into the text view,
 * and create wraps a view the caller has already inflated.
 */
package app.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.model.ContentItem

class ImageTitleViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val imageView: ImageView = view.findViewById(R.id.imageView)
    private val textView: TextView = view.findViewById(R.id.textView)

    fun bind(model: ContentItem) {
        textView.text = model.title
    }

    companion object FACTORY {
        fun create(view: View): ImageTitleViewHolder {
            return ImageTitleViewHolder(view)
        }
    }

}
