/*
 * Feeds a RecyclerView of ranked content rows. replaceItems swaps in a new list and redraws
 * everything. Each row is inflated from item_news_rank and bound from the item at its position,
 * and a tap on any row is handed to HandleClick along with the host activity and that item.
 */
package app.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.listener.ItemClickListener
import app.model.UserSession
import app.viewholder.RankHolder
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.model.ContentItem
import cn.pelsarix.swahilifm.util.HandleClick

class NewsRankAdapter(private val activity: Activity?,private val userSession: UserSession) :
    RecyclerView.Adapter<RankHolder>() {

    private val items = ArrayList<ContentItem>()

    /**
     * Every holder shares this one listener, which looks the item up by position at tap time, so
     * it reads the list as it is then.
     */
    private val clickListener =object:ItemClickListener {
        override fun onItemClick(view: View?, position: Int) {
            HandleClick.handleItemClick(activity, items[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RankHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_news_rank, parent, false)
        return RankHolder.FACTORY.create(view, clickListener)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RankHolder, position: Int) {
        holder.bind(items[position])
    }

    fun replaceItems(entities: List<ContentItem>) {
        items.clear()
        items.addAll(entities)
        notifyDataSetChanged()
    }
}
