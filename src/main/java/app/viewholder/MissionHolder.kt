/*
 * Binds one task row (its name, a progress text and bar, and a done or undone icon) and sends taps
 * on the row to the listener with the holder's layout position.
 */
package app.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.model.TaskModel
import cn.pelsarix.swahilifm.R
import app.listener.ItemClickListener

class MissionHolder(view:View,onItemClickListener: ItemClickListener):RecyclerView.ViewHolder(view) {
    val icon:ImageView = view.findViewById(R.id.image_icon)
    val title:TextView = view.findViewById(R.id.text_title)
    val detail:TextView = view.findViewById(R.id.text_detail)
    val progressBar:ProgressBar = view.findViewById(R.id.progressBar)
    init {
        view.findViewById<ConstraintLayout>(R.id.click_view).setOnClickListener { onItemClickListener.onItemClick(it,layoutPosition) }
    }
    fun bind(model: TaskModel) {
        title.text = model.taskName
        val progress = model.progress
        detail.text = detail.context.getString(R.string.mission_tip,progress)
        // Progress is read as done/total, so "3/5" sets max 5 and progress 3, and anything after a
        // second slash is ignored. Both parts must parse as integers. Text without a slash leaves
        // max unchanged and sets progress to 0.
        val progressText:List<String> = progress.split("/")
        if(progressText.isNotEmpty() && progressText.size>1) {
            progressBar.max = progressText[1].toInt()
            progressBar.progress = progressText[0].toInt()
        }else {
            progressBar.progress = 0
        }
        icon.setImageResource(if(model.status==1) R.mipmap.done else R.mipmap.undone)
    }

    companion object {
        fun create(view:View, onItemClickListener: ItemClickListener):MissionHolder {
            return MissionHolder(view,onItemClickListener)
        }
    }

}
