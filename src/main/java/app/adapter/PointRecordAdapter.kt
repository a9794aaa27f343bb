/*
 * Lists task records in item_point_record rows. It supports a full reload through replaceItems and
 * incremental paging through appendItems.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.model.TaskRecord
import app.viewholder.TitleTimeScoreViewHolder
import cn.pelsarix.swahilifm.R

class PointRecordAdapter : RecyclerView.Adapter<TitleTimeScoreViewHolder>() {

    private val items = ArrayList<TaskRecord>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TitleTimeScoreViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_point_record, parent, false)
        return TitleTimeScoreViewHolder.FACTORY.create(view)
    }

    override fun getItemCount(): Int = items.size

    /**
     * This redraws every row, so it suits a first page or a refresh.
     */
    fun replaceItems(entities: List<TaskRecord>) {
        items.clear()
        items.addAll(entities)
        notifyDataSetChanged()
    }

    fun appendItems(entities: List<TaskRecord>) {
        // The old size must be taken before adding. With 10 rows and 5 new records, this notifies
        // an insert of 5 at position 10 and leaves existing rows untouched.
        val position = itemCount
        items.addAll(entities)
        notifyItemRangeInserted(position, entities.size)
    }

    override fun onBindViewHolder(holder: TitleTimeScoreViewHolder, position: Int) {
        holder.bind(items[position])
    }
}
