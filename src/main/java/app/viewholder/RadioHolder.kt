/*
 * Shows a lane as the live radio entry. bind sets the title and a fixed background image, and a
 * tap on the click area asks MainActivity to play the current content. The lane's items are not
 * shown.
 */
package app.viewholder

import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import cn.pelsarix.swahilifm.MainActivity
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.model.LaneItem
import cn.pelsarix.swahilifm.util.ImageLoader

class RadioHolder(view: View, activity: Activity?) : RecyclerView.ViewHolder(view) {
    val playIcon: ImageView = view.findViewById(R.id.image_play)
    val backgroundView: ImageView = view.findViewById(R.id.image_background)
    val titleView: TextView = view.findViewById(R.id.text_radio_title)
    init {
        view.findViewById<ConstraintLayout>(R.id.click_view).setOnClickListener {
            // A null activity, or one of any other type, makes the tap do nothing.
            if (activity is MainActivity) {
                activity.playCurrentContent()
            }
        }
    }

    fun bind(item: LaneItem) {
        // An empty title leaves whatever text the view already holds.
        if (!TextUtils.isEmpty(item.title)) {
            titleView.text = item.title
        }
        ImageLoader.loadResImage(R.mipmap.live_bg, backgroundView)
    }

    companion object FACTORY {
        fun create(view: View, activity: Activity?): RadioHolder {
            return RadioHolder(view, activity)
        }
    }
}
