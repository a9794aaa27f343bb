/*
 * Lists episodes in a RecyclerView, one row per ContentItem, and sends a tap either to the detail
 * screen or, when paidOnly is set, to a not-paid toast for every row past the first. Each row is
 * told whether it is last and whether it is open, so appendItems also rebinds the old last row.
 */
package app.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import cn.pelsarix.swahilifm.model.ContentItem
import app.viewholder.EpisodeViewHolder
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.util.HandleClick
import app.listener.ItemClickListener

/**
 * 分集adapter
 */
class EpisodeAdapter(private val activity: Activity?) : RecyclerView.Adapter<EpisodeViewHolder>() {

    private val dataSource = ArrayList<ContentItem>()

    /**
     * Changing the flag rebinds every row, since it decides which rows are open; with it true,
     * only position 0 is open.
     */
    var paidOnly: Boolean = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    fun replaceItems(list: List<ContentItem>) {
        dataSource.clear()
        dataSource.addAll(list)
        notifyDataSetChanged()
    }

    fun appendItems(list: List<ContentItem>) {
        // New rows start at the old size. With 8 rows and 4 new ones, positions 8 to 11 are
        // inserted, and row 7 is rebound since it is no longer the last.
        val pos = dataSource.size
        dataSource.addAll(list)
        notifyItemRangeInserted(pos, list.size)
        if (pos > 0) notifyItemChanged(pos - 1)
    }

    override fun getItemCount(): Int {
        return dataSource.size
    }

    private val clickListener = object : ItemClickListener {
        override fun onItemClick(v: View?, position: Int) {
            // Position 0 stays open even when paidOnly is on; for example, a tap on row 2 only
            // shows the toast, and with a null view nothing is shown.
            if (paidOnly && position >= 1) {
                if (v != null) {
                    Toast.makeText(v.context, R.string.episode_not_pay, Toast.LENGTH_SHORT).show()
                }
            } else {
                HandleClick.openDetailFragment(activity, dataSource[position])
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EpisodeViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_episode, parent, false)
        return EpisodeViewHolder.FACTORY.create(view, clickListener)
    }

    override fun onBindViewHolder(holder: EpisodeViewHolder, position: Int) {
        // The second argument marks the last row and the third marks the row as open: with
        // paidOnly true and 5 rows, only row 0 gets true for the third.
        holder.bindItem(dataSource[position], position == dataSource.size - 1, !paidOnly || position < 1)
    }
}
