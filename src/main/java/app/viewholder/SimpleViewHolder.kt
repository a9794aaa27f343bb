/*
 * Holds an item view with no binding logic and exposes it as view.
 */
package app.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SimpleViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

    companion object Factory {
        fun create(view: View): SimpleViewHolder {
            return SimpleViewHolder(view)
        }
    }
}
