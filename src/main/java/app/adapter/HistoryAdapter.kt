/*
 * Shows history items in a RecyclerView and supports selecting several items for deletion. A tap
 * on a view tagged "check" flips that item's checked flag and reports the new count to the
 * HistoryFragment; other taps open the item through HandleClick. The fragment can then read
 * getCheckedItems, drop them with removeChecked or reset them with uncheckAll. The checked flag
 * lives on the ContentItem objects, so it stays set across rebinds until one of these calls clears
 * it.
 */
package app.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.api.RadioApiClient
import app.viewholder.HistoryItemHolder
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.media.MediaManager
import cn.pelsarix.swahilifm.model.ContentItem
import cn.pelsarix.swahilifm.ui.fragment.HistoryFragment
import cn.pelsarix.swahilifm.util.HandleClick
import app.listener.ItemClickListener

/**
 * 历史列表的adapter
 */
class HistoryAdapter(private val activity: Activity?,
                     private val fragment: HistoryFragment,
                     private val mediaManager: MediaManager,
                     private val networkManager: RadioApiClient) : RecyclerView.Adapter<HistoryItemHolder>() {

    private val dataSource = ArrayList<ContentItem>()

    /**
     * Setting this does not rebind rows; holders only see the new value on their next bind, such
     * as after a notify call.
     */
    var editMode: Boolean = false

    fun replaceItems(list: List<ContentItem>) {
        dataSource.clear()
        dataSource.addAll(list)
        notifyDataSetChanged()
    }

    fun clearItems() {
        dataSource.clear()
        notifyDataSetChanged()
    }

    fun uncheckAll() {
        for (item in dataSource) {
            item.checked = false
        }
        notifyDataSetChanged()
    }

    fun removeChecked() {
        // Unchecked items keep their order, and the checked ones are dropped from this list only.
        val left = dataSource.filter { !it.checked }
        dataSource.clear()
        dataSource.addAll(left)

        notifyDataSetChanged()
    }

    /**
     * Returns a new list holding the same item objects, in display order; it is empty when nothing
     * is checked.
     */
    fun getCheckedItems(): List<ContentItem> {
        val checked = ArrayList<ContentItem>()
        for (item in dataSource) {
            if (item.checked) {
                checked.add(item)
            }
        }
        return checked
    }

    override fun getItemCount(): Int {
        return dataSource.size
    }

    private val clickListener = object : ItemClickListener {
        override fun onItemClick(v: View?, position: Int) {
            if (v?.tag == "check") {
                dataSource[position].checked = !dataSource[position].checked
                notifyItemChanged(position)
                // The count is recomputed over the whole list on each toggle; for example, three
                // checked rows give 3.
                val num = dataSource.filter { it.checked }.size
                fragment.updateDeleteButton(num)
            } else {
                HandleClick.handleItemClick(
                    activity,
                    dataSource[position]
                )
            }
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryItemHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_history, parent, false)
        return HistoryItemHolder.FACTORY.create(view, clickListener)
    }

    override fun onBindViewHolder(holder: HistoryItemHolder, position: Int) {
        holder.bind(dataSource[position], editMode)
    }
}
