/*
 * Shows one ad image in a list row. bindAd makes the container visible and loads the item's
 * picture through Glide, with a placeholder, into the image view. When an activity was supplied,
 * it also sends taps on the container to HandleClick along with the bound item. The constructor is
 * private, so instances come only from create.
 */
package app.viewholder

import android.app.Activity
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import cn.pelsarix.swahilifm.AppController
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.model.ContentItem
import cn.pelsarix.swahilifm.util.HandleClick
import com.bumptech.glide.Glide

/**
 * 列表视图：广告
 */
class AdViewHolder private constructor(
    itemView: View,
    private val context: Activity?
) : RecyclerView.ViewHolder(itemView) {

    val adContainer: ConstraintLayout = itemView.findViewById(R.id.view_ad)
    val adImage: ImageView = itemView.findViewById(R.id.image_ad)

    fun bindAd(entity: ContentItem) {
        adContainer.visibility = View.VISIBLE
        // Glide is tied to the application instance here, not to the row's activity.
        Glide.with(AppController.instance)
            .load(entity.pic)
            .placeholder(R.mipmap.placeholder)
            .into(adImage)
        if (context != null) {
            adContainer.setOnClickListener {
                onAdClick(entity, it)
            }
        }
    }

    private fun onAdClick(entity: ContentItem, view: View) {
        HandleClick
            .handleItemClick(context, entity)
    }

    companion object {
        fun create(view: View, context: Activity?): AdViewHolder {
            return AdViewHolder(view, context)
        }
    }
}
