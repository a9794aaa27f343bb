/*
 * Shows search keywords under a fixed head row: adapter position 0 is the head and position p
 * shows items[p - 1]. addKeyword keeps each keyword once and puts the newest first. Callers read
 * or delete rows by adapter position.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.listener.ItemClickListener
import app.model.SearchHistoryItem
import app.viewholder.SimpleHolder
import app.viewholder.TitleClickHolder
import cn.pelsarix.swahilifm.R

class SearchHistoryAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = ArrayList<SearchHistoryItem>()

    var clickListener: ItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_search_history_head, parent, false)
            SimpleHolder.create(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_search_history, parent, false)
            TitleClickHolder.FACTORY.create(view, clickListener)
        }
    }

    override fun getItemCount(): Int = items.size + 1 // Plus the head item

    override fun getItemViewType(position: Int): Int {
        // Type 0 selects the head layout and type 1 the keyword rows, and onCreateViewHolder
        // relies on these values.
        return if (position == 0) {
            0
        } else {
            1
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is TitleClickHolder && position > 0) {
            holder.bind(items[position - 1])
        }
    }

    fun addKeyword(keyword: String) {
        val item = SearchHistoryItem()
        item.keyword = keyword
        insertItem(item)
    }

    fun removeItem(position: Int) {
        // Positions outside 1 until itemCount, including the head, are ignored. With three
        // keywords, removing position 2 drops items[1].
        if (position in 1 until itemCount) {
            items.removeAt(position - 1)
            notifyItemRemoved(position)
        }
    }

    fun replaceItems(list: List<SearchHistoryItem>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun getKeyword(position: Int): String {
        return if (position in 1 until itemCount) {
            items[position - 1].keyword
        } else {
            ""
        }
    }

    private fun insertItem(item: SearchHistoryItem) {
        // Remove the same item
        for (i in items.size - 1 downTo 0) {
            if (items[i].keyword == item.keyword) {
                items.removeAt(i)
            }
        }

        // Index 0 shows at adapter position 1, right below the head.
        items.add(0, item)
        notifyDataSetChanged()
    }
}
