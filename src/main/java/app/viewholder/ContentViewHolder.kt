/*
 * Builds a RecyclerView row for one ContentItem: the row is sized once at construction and filled
 * again on each bind. The constructor sets the image aspect ratio from imageRatio and the width of
 * the clickable container from style, rows and the screen width in UserSession, and it hides or
 * shows the text views. bind then writes the title, subtitle, image and the play and paid badges.
 * Instances come only from the FACTORY companion, because the constructor is private.
 */
package app.viewholder

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.listener.ItemClickListener
import app.model.UserSession
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.model.ContentItem
import cn.pelsarix.swahilifm.util.DensityUtil
import cn.pelsarix.swahilifm.util.ImageLoader

/**
 * imageRatio is kept as a field because bind reads it again to choose which image loading call to
 * use.
 */
class ContentViewHolder private constructor(
    itemView: View, style: Int, rows: Int, private val imageRatio: Int,
    activity: Activity?, userSession: UserSession,
    onItemClickListener: ItemClickListener?,
) : RecyclerView.ViewHolder(itemView) {

    private val imageView: ImageView
    private val titleView: TextView
    private val subtitleView: TextView
    private val playIcon: ImageView
    private val paidTip: ImageView

    init {
        imageView = itemView.findViewById(R.id.imageView)
        titleView = itemView.findViewById(R.id.textView)
        subtitleView = itemView.findViewById(R.id.textSubText)
        playIcon = itemView.findViewById(R.id.icon_play)
        paidTip = itemView.findViewById(R.id.tip_paid)
        imageView.apply {
            // Ratio 1 gives a square image, 2 gives a tall 10:16 image with no text, and 3 gives a
            // square image with no text. Any other value, including the 0 that createWithoutRatio
            // passes, gives 16:9. The cast assumes the image sits inside a ConstraintLayout.
            when (imageRatio) {
                1 -> {
                    (layoutParams as ConstraintLayout.LayoutParams).dimensionRatio = "1:1"
                }

                2 -> {
                    (layoutParams as ConstraintLayout.LayoutParams).dimensionRatio = "10:16"
                    titleView.visibility = View.GONE
                    subtitleView.visibility = View.GONE
                }

                3 -> {
                    titleView.visibility = View.GONE
                    subtitleView.visibility = View.GONE
                    (layoutParams as ConstraintLayout.LayoutParams).dimensionRatio = "1:1"
                }

                else -> {
                    (layoutParams as ConstraintLayout.LayoutParams).dimensionRatio = "16:9"
                }
            }
        }

        itemView.findViewById<ConstraintLayout>(R.id.click_view).apply {
            val params = layoutParams
            // A rows value of 0 makes the item span the full screen width; otherwise style decides
            // how many items share the width.
            if (rows == 0) {
                params.width = userSession.screenWidth
                titleView.textSize = 14f
            } else {
                when (style) {
                    1 -> {
                        params.width =
                            userSession.screenWidth - DensityUtil.dpToPx(imageView.context, 12f)
                        titleView.textSize = 14f
                    }

                    // Two items per row: with a screenWidth of 1080, each item is 540 pixels minus
                    // the value DensityUtil.dpToPx returns for 10f.
                    2 -> {
                        val width = userSession.screenWidth / 2
                        params.width = width - DensityUtil.dpToPx(imageView.context, 10f)
                        titleView.textSize = 13f
                    }

                    4 -> {
                        val width = userSession.screenWidth / 4
                        params.width = width - DensityUtil.dpToPx(imageView.context, 5f)
                    }

                    else -> {
                        // Any style other than 1, 2 or 4 falls back to three items per row, for
                        // example 1080 / 3 = 360 minus the converted 7f.
                        val width = userSession.screenWidth / 3
                        params.width = width - DensityUtil.dpToPx(imageView.context, 7f)
                    }
                }
            }
            // This runs after the imageRatio branch, so style 1 shows the subtitle even when
            // imageRatio 2 or 3 hid it.
            if (style == 1) {
                subtitleView.visibility = View.VISIBLE
            } else {
                subtitleView.visibility = View.GONE
            }

            layoutParams = params
            if (onItemClickListener != null) {
                // bindingAdapterPosition is read when the click happens, so the reported position
                // follows any later moves of the row.
                setOnClickListener { onItemClickListener.onItemClick(it, bindingAdapterPosition) }
            }
        }
    }

    /**
     * Sets the title, its colour, the subtitle, the image and both badges on every call, so a
     * recycled row shows nothing from its previous item.
     */
    fun bind(bean: ContentItem) {
        titleView.apply {
            text = bean.title
            // A redTitle of 1 paints the title in the red colour; any other value uses the normal
            // text colour.
            setTextColor(
                ContextCompat.getColor(
                    context,
                    if (bean.redTitle == 1) R.color.red4red else R.color.textColor
                )
            )
        }
        // The subtitle is the category and the date joined by one space.
        subtitleView.text = String.format("%s %s", bean.category, bean.date)
        // imageRatio 3 uses the simpler loader; every other ratio uses loadUrlImage.
        if (imageRatio == 3) {
            ImageLoader.loadUrlImageSimple(bean.pic, imageView)
        } else {
            ImageLoader.loadUrlImage(bean.pic, imageView)
        }
        // The play icon shows only for type 1 items, and the paid badge only when isPays is 1.
        playIcon.visibility = if (bean.type == 1) View.VISIBLE else View.GONE
        paidTip.visibility = if (bean.isPays == 1) View.VISIBLE else View.GONE
    }

    companion object FACTORY {
        fun create(
            view: View, style: Int, rows: Int, imageRatio: Int, activity: Activity?,
            userSession: UserSession, onItemClickListener: ItemClickListener?,
        ): ContentViewHolder {
            return ContentViewHolder(
                view, style, rows, imageRatio, activity, userSession, onItemClickListener
            )
        }

        fun createWithoutRatio(
            view: View, style: Int, rows: Int, activity: Activity?,
            userSession: UserSession, onItemClickListener: ItemClickListener?,
        ): ContentViewHolder {
            return ContentViewHolder(
                view, style, rows, 0, activity, userSession, onItemClickListener
            )
        }
    }
}
