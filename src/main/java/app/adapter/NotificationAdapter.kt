/*
 * Backs a paged notification list. replaceItems starts a fresh list and appendItems adds the next
 * batch at the end, and both redraw the whole list. Rows come from item_notification and bind the
 * item at their position, and taps pass the host activity and that item to HandleClick.
 */
package app.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.listener.ItemClickListener
import app.model.UserSession
import app.viewholder.InfoItemHolder
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.media.MediaManager
import cn.pelsarix.swahilifm.model.ContentItem
import cn.pelsarix.swahilifm.util.HandleClick

class NotificationAdapter(private val activity: Activity?,private val userSession: UserSession ,private val mediaManager: MediaManager) : RecyclerView.Adapter<InfoItemHolder>() {

    private val items = ArrayList<ContentItem>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InfoItemHolder {
        //设置为点击跳转
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_notification, parent, false)
        return InfoItemHolder.FACTORY.create(itemView,clickListener)
    }

    /**
     * This is set at construction, before the RecyclerView can call onCreateViewHolder, so no
     * holder gets an unset listener. It resolves the item from the position when the tap happens.
     */
    private val clickListener =object: ItemClickListener {
        override fun onItemClick(view: View?, position: Int) {
            HandleClick.handleItemClick(activity, items[position])
        }
    }

    override fun getItemCount(): Int = items.size

    fun replaceItems(items: List<ContentItem>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    fun appendItems(items: List<ContentItem>) {
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: InfoItemHolder, position: Int) {
        holder.bind(items[position])
    }
}
