/*
 * Shows one schedule entry as a row whose colours, icons and time text follow the item's status
 * and time string. The constructor finds the views and sets a click handler once; bind restyles
 * them for each ScheduleItem.
 */
package app.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.listener.ItemClickListener
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.model.ScheduleItem
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

class ScheduleViewHolder(
    view: View,
    onItemClickListener: ItemClickListener?,
) : RecyclerView.ViewHolder(view) {
    private val timeTv: TextView
    private val titleTv: TextView
    private val playIcon: ImageView
    private val dotIcon: View

    init {
        timeTv = view.findViewById(R.id.text_time)
        titleTv = view.findViewById(R.id.text_title)
        playIcon = view.findViewById(R.id.image_play_tip)
        dotIcon = view.findViewById(R.id.tip_dot)
        // The listener is checked for null at click time, and the position is read at that moment
        // too.
        view.setOnClickListener { onItemClickListener?.onItemClick(it, bindingAdapterPosition) }
    }

    fun bind(model: ScheduleItem) {
        // Status 1 gets the active colours, the cell_living icon and a blue dot; every other
        // status gets the inactive grey look.
        if (model.status == 1) {
            titleTv.setTextColor(ContextCompat.getColor(titleTv.context, R.color.textColor))
            timeTv.setTextColor(ContextCompat.getColor(timeTv.context, R.color.textColor))
            playIcon.setImageResource(R.mipmap.cell_living)
            playIcon.setBackgroundColor(ContextCompat.getColor(playIcon.context, R.color.colorAccent))
            dotIcon.setBackgroundResource(R.drawable.round_dot_blue)
        } else {
            titleTv.setTextColor(ContextCompat.getColor(titleTv.context, R.color.inactivityColor))
            timeTv.setTextColor(ContextCompat.getColor(timeTv.context, R.color.inactivityColor))
            playIcon.setImageResource(R.mipmap.player_play)
            playIcon.setBackgroundColor(ContextCompat.getColor(playIcon.context, R.color.inactivityColor2))
            dotIcon.setBackgroundResource(R.drawable.round_dot_grey)
        }
        // The play icon shows only for status 0 or 1; any other status hides it.
        if (model.status == 0 || model.status == 1) {
            playIcon.visibility = View.VISIBLE
        } else {
            playIcon.visibility = View.GONE
        }

        titleTv.text = model.title
        // A time in yyyy-MM-dd HH:mm:ss form is cut down to HH:mm for display; a new formatter is
        // built on each bind.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
        try {
            val date = dateFormat.parse(model.time)
            val dateF: DateFormat = SimpleDateFormat("HH:mm", Locale.CHINA)
            // If parse returns null, the time text keeps whatever it held before.
            if (date != null) {
                timeTv.text = dateF.format(date)
            }
        } catch (e: Exception) {
            timeTv.text = model.time
        }
    }

    companion object FACTORY {
        fun create(view: View, onItemClickListener: ItemClickListener?): ScheduleViewHolder {
            return ScheduleViewHolder(view, onItemClickListener)
        }
    }
}
