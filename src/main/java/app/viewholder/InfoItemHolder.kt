/*
 * Shows a text-only content row with a title, an optional info line and a publish time. Taps on
 * the click_view area go to the shared listener with the row's adapter position.
 */
package app.viewholder

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.model.ContentItem
import cn.pelsarix.swahilifm.util.MediaContentUtils
import app.listener.ItemClickListener

class InfoItemHolder constructor(view: View, onItemClickListener: ItemClickListener) : RecyclerView.ViewHolder(view) {

    private val titleView: TextView = view.findViewById(R.id.text_title)
    private val infoView: TextView = view.findViewById(R.id.text_info)
    private val timeView: TextView = view.findViewById(R.id.text_time)

    init {
        view.findViewById<View>(R.id.click_view).setOnClickListener {
            onItemClickListener.onItemClick(it, bindingAdapterPosition)
        }
    }

    fun bind(item: ContentItem) {
        titleView.text = item.title
        // Null and empty content both hide the line. The else branch makes it visible again,
        // because an earlier item may have hidden it in this recycled row.
        if (TextUtils.isEmpty(item.content)) {
            infoView.visibility = View.GONE
        } else {
            infoView.visibility = View.VISIBLE
            infoView.text = item.content
        }
        timeView.text = MediaContentUtils.formatPublishTime(item.date)
    }

    companion object FACTORY {

        fun create(view: View, itemClickListener: ItemClickListener): InfoItemHolder = InfoItemHolder(view, itemClickListener)
    }


}
