/*
 * Binds a news or media card from a ContentItem: title, category tag, time, optional detail, cover
 * image, favorite state, and badges for type 1, 7 and 9 items and paid items. The constructor
 * fixes the layout variant once from imageRatio, which sets the cover ratio, row height, title
 * size and whether the detail line is visible. bind later reads that visibility to decide whether
 * to fill the detail text. A single optional listener receives every tap, and each tappable view
 * carries a string tag so the listener can tell them apart. Instances are built only through the
 * FACTORY methods, because the constructor is private.
 */
package app.viewholder

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.model.ContentItem
import cn.pelsarix.swahilifm.util.DensityUtil
import cn.pelsarix.swahilifm.util.ImageLoader
import cn.pelsarix.swahilifm.util.MediaContentUtils
import app.listener.ItemClickListener
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class NewsViewHolder private constructor(
        view: View,
        onItemClickListener: ItemClickListener?,
        showButton: Boolean,
        imageRatio: Int
) : RecyclerView.ViewHolder(view) {

    private val titleView: TextView = view.findViewById(R.id.text_title)
    private val detailView: TextView = view.findViewById(R.id.text_detail)
    private val timeView: TextView = view.findViewById(R.id.text_time)
    private val categoryView: TextView = view.findViewById(R.id.text_category)
    private val coverView: ImageView = view.findViewById(R.id.imageView)

    private val clickView: ConstraintLayout = view.findViewById(R.id.click_view)
    private val shareButton: ImageView = view.findViewById(R.id.button_share)
    private val favoriteButton: ImageView = view.findViewById(R.id.button_favorite)
    private val playIcon: ImageView = view.findViewById(R.id.icon_play)

    private val tipLayout: LinearLayout = view.findViewById(R.id.view_tip)
    private val paidIcon: ImageView = view.findViewById(R.id.tip_paid)
    private val liveIcon: ImageView = view.findViewById(R.id.image_tip)
    private val tipText: TextView = view.findViewById(R.id.text_tip)

    init {
        // With a null listener, no view gets a click handler or tag. The share and favorite
        // buttons then keep the visibility they were inflated with, whatever showButton says.
        if (onItemClickListener != null) {
            clickView.tag = "click"
            clickView.setOnClickListener { onItemClickListener.onItemClick(it, bindingAdapterPosition) }
            categoryView.tag = "tag"
            categoryView.setOnClickListener { onItemClickListener.onItemClick(it, bindingAdapterPosition) }

            // The shared listener tells the views apart by tag: "click" for the card body, "tag"
            // for the category label, and "share" and "favorite" for the two buttons.
            if (showButton) {
                shareButton.tag = "share"
                shareButton.setOnClickListener { onItemClickListener.onItemClick(it, bindingAdapterPosition) }

                favoriteButton.tag = "favorite"
                favoriteButton.setOnClickListener { onItemClickListener.onItemClick(it, bindingAdapterPosition) }
            } else {
                favoriteButton.visibility = View.GONE
                shareButton.visibility = View.GONE
            }
        }

        // imageRatio picks the cover aspect ratio, row height and title size
        when (imageRatio) {
            // Cases 1 and 3 set identical values. Case 2 differs only by giving a taller 160 dp
            // row with a 10:16 portrait cover.
            1 -> {
                (coverView.layoutParams as ConstraintLayout.LayoutParams).dimensionRatio = "1:1"
                detailView.visibility = View.VISIBLE
                // This dereferences the item view's layoutParams, so the view must already have
                // them, for example from being inflated against its parent.
                view.layoutParams.height = DensityUtil.dpToPx(view.context, 120F)
                titleView.textSize = 16f
            }
            2 -> {
                (coverView.layoutParams as ConstraintLayout.LayoutParams).dimensionRatio = "10:16"
                detailView.visibility = View.VISIBLE
                view.layoutParams.height = DensityUtil.dpToPx(view.context, 160F)
                titleView.textSize = 16f
            }
            3 -> {
                (coverView.layoutParams as ConstraintLayout.LayoutParams).dimensionRatio = "1:1"
                detailView.visibility = View.VISIBLE
                view.layoutParams.height = DensityUtil.dpToPx(view.context, 120F)
                titleView.textSize = 16f
            }
            else -> {
                (coverView.layoutParams as ConstraintLayout.LayoutParams).dimensionRatio = "16:9"
                // Every other value, including the 0 that create and createWithShareButton pass,
                // gives the compact 85 dp row with a 16:9 cover and no detail line.
                detailView.visibility = View.GONE
                view.layoutParams.height = DensityUtil.dpToPx(view.context, 85F)
                titleView.textSize = 14f
            }
        }
    }

    fun bind(entity: ContentItem) {
        titleView.text = entity.title
        // Only redTitle == 1 turns the title red; any other value uses the normal text color. Both
        // colors are set explicitly, so a recycled row is reset.
        titleView.setTextColor(ContextCompat.getColor(titleView.context,
                if (entity.redTitle == 1) R.color.red4red else R.color.textColor)
        )

        // The extracted tag decides how the meta line looks. With a tag, the time gets a trailing
        // " ·" separator before the visible category label. Without one, the label is hidden and
        // the time stands alone.
        val tag = MediaContentUtils.extractFirstTag(entity.tags)
        if (TextUtils.isEmpty(tag)) {
            categoryView.visibility = View.GONE
            timeView.text = MediaContentUtils.formatPublishTime(entity.date)
        } else {
            categoryView.visibility = View.VISIBLE
            categoryView.text = tag
            timeView.text = String.format("%s \u00b7", MediaContentUtils.formatPublishTime(entity.date))
        }

        // The constructor fixed detailView's visibility from imageRatio. In the compact layout the
        // text is therefore always cleared, even when info is present.
        if (!TextUtils.isEmpty(entity.info) && detailView.visibility == View.VISIBLE) {
            detailView.text = entity.info
        } else {
            detailView.text = ""
        }

        // favoriteId 0 means not marked; any nonzero id shows the marked icon.
        favoriteButton.setImageResource(if (entity.favoriteId == 0) R.mipmap.cell_mark else R.mipmap.cell_marked)
        playIcon.visibility = if (entity.type == 1) View.VISIBLE else View.GONE
        // The tip strip appears only for types 7 and 9. The texts set for other types in the when
        // below are never visible.
        tipLayout.visibility = if (entity.type == 7 || entity.type == 9) View.VISIBLE else View.GONE
        paidIcon.visibility = if (entity.isPays == 1) View.VISIBLE else View.GONE

        when (entity.type) {
            7 -> {
                // shown as live once the start time has passed, otherwise as coming up
                val pattern = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                try {
                    val date: Date? = pattern.parse(entity.startTime)
                    if (date != null) {
                        // This comparison is strict, so a start time equal to the current moment
                        // shows as coming up. A start time that is missing or fails to parse shows
                        // as live, as in ContentHolder.
                        if (Date().time - date.time > 0) {
                            // Example: a start time 1000 ms in the past gives a difference of
                            // 1000, which is positive, so the row shows the live text and icon.
                            liveIcon.visibility = View.VISIBLE
                            tipText.text = tipText.context.getString(R.string.live)
                        } else {
                            liveIcon.visibility = View.GONE
                            tipText.text = tipText.context.getString(R.string.comingUp)
                        }
                    }
                } catch (e: Exception) {
                    liveIcon.visibility = View.VISIBLE
                    tipText.text = tipText.context.getString(R.string.live)
                }
            }
            9 -> {
                // Type 9 shows the repetition text with the live icon and never looks at the start
                // time.
                tipText.text = tipText.context.getString(R.string.repetition)
                liveIcon.visibility = View.VISIBLE
            }
            else -> {
                tipText.text = tipText.context.getString(R.string.live)
                liveIcon.visibility = View.GONE
            }
        }

        // A null or empty pic hides the cover. The visible branch restores visibility in case the
        // recycled row was hidden before.
        if (TextUtils.isEmpty(entity.pic)) {
            coverView.visibility = View.GONE
        } else {
            coverView.visibility = View.VISIBLE
            ImageLoader.loadUrlImage(entity.pic, coverView)
        }
    }

    /**
     * create and createWithShareButton both pass imageRatio 0, the compact layout; create also
     * keeps the buttons.
     */
    companion object FACTORY {

        fun create(view: View, onItemClickListener: ItemClickListener?): NewsViewHolder = NewsViewHolder(view, onItemClickListener, true, 0)

        fun createWithShareButton(view: View, onItemClickListener: ItemClickListener?, showButton: Boolean): NewsViewHolder = NewsViewHolder(view, onItemClickListener, showButton, 0)

        fun createWithImageRatio(view: View, onItemClickListener: ItemClickListener?, showButton: Boolean, imageRatio: Int): NewsViewHolder = NewsViewHolder(view, onItemClickListener, showButton, imageRatio)
    }
}
