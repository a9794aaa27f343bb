/*
 * Shows content items as image-and-title rows from item_program. The list changes only as a whole,
 * through replaceItems, which redraws every row. No click handling is attached here.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.viewholder.ImageTitleViewHolder
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.model.ContentItem

class ProgramAdapter : RecyclerView.Adapter<ImageTitleViewHolder>() {

    private val items = ArrayList<ContentItem>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageTitleViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_program, parent, false)
        return ImageTitleViewHolder.FACTORY.create(view)
    }

    override fun getItemCount(): Int = items.size

    fun replaceItems(list: List<ContentItem>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Binding reads the item at the same index the holder is shown at, with no header offset.
     */
    override fun onBindViewHolder(holder: ImageTitleViewHolder, position: Int) {
        holder.bind(items[position])
    }
}
