/*
 * Shows one row with a title, a time and a play button, for either a content item or a program
 * item. Both bind methods color the title to mark the row that is playing. The click listener is
 * optional: without one, the row's click area gets no handler. The constructor is private, so
 * holders are built only through the factory.
 */
package app.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.model.ContentItem
import cn.pelsarix.swahilifm.model.ProgramItem
import cn.pelsarix.swahilifm.util.MediaContentUtils

import app.listener.ItemClickListener

class ItemHolder private constructor(itemView: View, onItemClickListener: ItemClickListener?) :
    RecyclerView.ViewHolder(itemView) {

    val titleView: TextView = itemView.findViewById(R.id.text_title)
    val timeView: TextView = itemView.findViewById(R.id.text_time)
    val playButton: ImageView = itemView.findViewById(R.id.button_play)

    val listener: ItemClickListener? = onItemClickListener


    init {
        if (onItemClickListener != null) {
            // bindingAdapterPosition is read when the tap happens and gives the row's position in
            // the adapter that bound this holder.
            itemView.findViewById<ConstraintLayout>(R.id.click_view).setOnClickListener { view ->
                onItemClickListener.onItemClick(view, bindingAdapterPosition)
            }
        }
    }

    fun bindContent(item: ContentItem, playing: Boolean) {
        titleView.text = item.title
        // The content item's date is formatted by MediaContentUtils, while bindProgram shows the
        // program's time string as it is.
        timeView.text = MediaContentUtils.formatPublishTime(item.date)
        // The color is set in both branches because a reused holder would otherwise keep the
        // playing color from an earlier row.
        if (playing) {
            titleView.setTextColor(ContextCompat.getColor(titleView.context, R.color.colorPrimary))
        } else {
            titleView.setTextColor(ContextCompat.getColor(titleView.context, R.color.textColor))
        }
    }

    fun bindProgram(model: ProgramItem, playing: Boolean) {
        titleView.text = model.title
        timeView.text = model.time
        if (playing) {
            titleView.setTextColor(ContextCompat.getColor(titleView.context, R.color.colorPrimary))
        } else {
            titleView.setTextColor(ContextCompat.getColor(titleView.context, R.color.textColor))
        }
    }

    companion object FACTORY {
        fun create(view: View, onItemClickListener: ItemClickListener?): ItemHolder {
            return ItemHolder(view, onItemClickListener)
        }
    }
}
