/*
 * Lists BannerItem entries in a RecyclerView with image-and-title rows. A tap opens GameActivity,
 * passing the item's url and id as extras under the keys "url" and "id".
 */
package app.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.model.BannerItem
import app.viewholder.ImageTitleHolder
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.ui.activity.GameActivity
import app.listener.ItemClickListener

/**
 * 互动列表的adapter
 */
class GameAdapter : RecyclerView.Adapter<ImageTitleHolder>() {

    /**
     * Rows follow list order, and click positions index into this list directly.
     */
    private val dataSource = ArrayList<BannerItem>()

    fun replaceItems(list: List<BannerItem>) {
        dataSource.clear()
        dataSource.addAll(list)
        notifyDataSetChanged()
    }

    fun appendItems(list: List<BannerItem>) {
        // The whole list is rebound after appending, not only the new rows.
        dataSource.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return dataSource.size
    }

    private val clickListener = object : ItemClickListener {
        override fun onItemClick(v: View?, position: Int) {
            // Without a view there is no context to start the activity from, so the tap is
            // dropped.
            val context = v?.context
            if (context != null) {
                val intent = Intent(context, GameActivity::class.java)
                // The receiving activity has to read these same key strings.
                intent.putExtra("url", dataSource[position].url)
                intent.putExtra("id", dataSource[position].id)
                context.startActivity(intent)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageTitleHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_game, parent, false)
        return ImageTitleHolder.FACTORY.create(view, clickListener)
    }

    override fun onBindViewHolder(holder: ImageTitleHolder, position: Int) {
        holder.bind(dataSource[position])
    }
}
