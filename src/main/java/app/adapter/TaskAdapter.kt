/*
 * Lists task models with one MissionHolder row each and opens a dialog with a task's info when its
 * row is tapped. setItems replaces the list and redraws everything. appendItems adds items at the
 * end and reports only the inserted range, starting at the old count.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.listener.ItemClickListener
import app.model.TaskModel
import app.viewholder.MissionHolder
import cn.pelsarix.swahilifm.R

class TaskAdapter(private val context: Context?) : RecyclerView.Adapter<MissionHolder>() {

    private val items: MutableList<TaskModel> = ArrayList()

    /**
     * No dialog is shown when the adapter was built without a context; the close button only
     * dismisses the dialog.
     */
    private val listener = ItemClickListener { _, position ->
        context?.let {
            val builder = AlertDialog.Builder(it)
            builder.setMessage(items[position].taskInfo)
            builder.setPositiveButton(R.string.close) { dialog, _ ->
                dialog?.dismiss()
            }
            builder.show()
        }
    }

    override fun onBindViewHolder(holder: MissionHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MissionHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_task, parent, false)
        return MissionHolder.create(view, listener)
    }

    fun setItems(items: List<TaskModel>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    fun appendItems(items: List<TaskModel>) {
        val index = itemCount

        this.items.addAll(items)
        notifyItemRangeInserted(index, items.size)
    }

    override fun getItemCount(): Int = items.size
}
