/*
 * Shows a title and a time string the caller has already formatted, with no click handling.
 */
package app.viewholder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.pelsarix.swahilifm.R

class TitleTimeHolder constructor(view: View) : RecyclerView.ViewHolder(view) {

    private val titleView: TextView = view.findViewById(R.id.text_title)
    private val timeView: TextView = view.findViewById(R.id.text_time)

    /**
     * Both strings are shown as given, so an empty string leaves that line blank.
     */
    fun bind(title: String, time: String) {
        titleView.text = title
        timeView.text = time
    }

    companion object FACTORY {

        fun create(view:View) : TitleTimeHolder = TitleTimeHolder(view)
    }
}
