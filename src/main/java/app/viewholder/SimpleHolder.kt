/*
 * Wraps a view in a holder that binds no data, for rows that need only their layout.
 */
package app.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SimpleHolder(view:View):RecyclerView.ViewHolder(view) {
    companion object {
        fun create(view:View):SimpleHolder {
            return SimpleHolder(view)
        }
    }
}
