/*
 * Shows schedule entries in item_schedule rows. The list is replaced as a whole through
 * replaceItems, and taps go to whatever listener the owner assigned.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.listener.ItemClickListener
import app.viewholder.ScheduleViewHolder
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.model.ScheduleItem

class ScheduleAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = ArrayList<ScheduleItem>()

    /**
     * This is read when holders are created, so it must be set before the list is first laid out.
     * Holders made earlier keep the value they got, including null.
     */
    var clickListener: ItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_schedule, parent, false)
        return ScheduleViewHolder.FACTORY.create(view, clickListener)
    }

    override fun getItemCount(): Int = items.size

    fun replaceItems(list: List<ScheduleItem>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * The adapter is typed to the base holder, so binding checks for ScheduleViewHolder first.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int){
        if (holder is ScheduleViewHolder){
            holder.bind(items[position])
        }
    }
}
