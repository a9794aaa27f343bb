/*
 * Shows one TaskRecord as a list row: bind copies its task name, time and integral into three text
 * views exactly as they stand, with no formatting, and create wraps a view the caller has already
 * inflated.
 */
package app.viewholder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.pelsarix.swahilifm.R
import app.model.TaskRecord

class TitleTimeScoreViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val titleTextView: TextView = view.findViewById(R.id.text_title)
    private val timeTextView: TextView = view.findViewById(R.id.text_time)
    private val pointTextView: TextView = view.findViewById(R.id.text_point)

    fun bind(model: TaskRecord) {
        titleTextView.text = model.taskName
        timeTextView.text = model.time
        pointTextView.text = model.integral
    }

    companion object FACTORY {
        fun create(view: View): TitleTimeScoreViewHolder {
            return TitleTimeScoreViewHolder(view)
        }
    }

}
