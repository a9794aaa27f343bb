/*
 * Binds one ContentItem into a list row: the title, the first tag with the publish time, and an
 * optional image with a play icon or a live, coming-up or repeat tip. Views are looked up once,
 * when the holder is made, and click handlers are wired then too. The handlers read the position
 * at click time, so they stay right after the list shifts. bind sets every view it may change on
 * each path, because RecyclerView reuses a holder across items of different types.
 */
package app.viewholder

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import cn.pelsarix.swahilifm.AppController
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.model.ContentItem
import cn.pelsarix.swahilifm.util.MediaContentUtils
import com.bumptech.glide.Glide
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import app.listener.ItemClickListener

/**
 * Content row. Its image, play icon and tip depend on pic and on the numeric type.
 */
class FavoriteItemHolder private constructor(view: View, onItemClickListener: ItemClickListener?) : RecyclerView.ViewHolder(view) {

    private val textView: TextView = view.findViewById(R.id.text_title)
    /**
     * These vals are assigned in init below, so each must get a value there before construction
     * ends.
     */
    private val textTime: TextView
    private val textCategory: TextView
    private val imageView: ImageView
    private val constraintLayout: ConstraintLayout
    private val iconPlay: ImageView
    private val viewTip: LinearLayout
    private val textTip: TextView
    private val imageTip: ImageView
    private val textDelete: TextView

    init {
        textTime = view.findViewById(R.id.text_time)
        textCategory = view.findViewById(R.id.text_category)
        imageView = view.findViewById(R.id.imageView)
        constraintLayout = view.findViewById(R.id.click_view)
        iconPlay = view.findViewById(R.id.icon_play)
        viewTip = view.findViewById(R.id.view_tip)
        textTip = view.findViewById(R.id.text_tip)
        imageTip = view.findViewById(R.id.image_tip)
        textDelete = view.findViewById(R.id.text_delete)
        // With a null listener no tags or click handlers are set, so the row and delete text do
        // nothing.
        if (onItemClickListener != null) {
            constraintLayout.tag = "click"
            // bindingAdapterPosition is read when the tap happens, not when the handler is set. It
            // is RecyclerView.NO_POSITION (-1) if the row left the adapter before the tap was
            // delivered.
            constraintLayout.setOnClickListener { view -> onItemClickListener.onItemClick(view, bindingAdapterPosition) }
            // The tag lets the shared listener tell a delete tap from a row tap, since both report
            // the same position.
            textDelete.tag = "delete"
            textDelete.setOnClickListener { view -> onItemClickListener.onItemClick(view, bindingAdapterPosition) }
        }
    }

    fun bind(entity: ContentItem) {
        textView.text = entity.title

        // TextUtils.isEmpty treats null and "" alike. Either one hides the category and leaves the
        // time without the dot separator.
        val tags = MediaContentUtils.extractFirstTag(entity.tags)
        if (TextUtils.isEmpty(tags)) {
            textCategory.visibility = View.GONE
            textTime.text = MediaContentUtils.formatPublishTime(entity.date)
        } else {
            textCategory.visibility = View.VISIBLE
            textCategory.text = tags
            // With a category, the time is written as "<time> ·", so the dot sits between the time
            // and the tag.
            textTime.text = String.format("%s ·", MediaContentUtils.formatPublishTime(entity.date))
        }

        // Types 7 and 9 always take the image branch, even with an empty pic. Other types with no
        // pic hide the image, play icon and tip.
        if (TextUtils.isEmpty(entity.pic) && entity.type != 7 && entity.type != 9) {
            imageView.visibility = View.GONE
            iconPlay.visibility = View.GONE
            viewTip.visibility = View.GONE
        } else {
            // The play icon appears only for type 1, and the tip only for types 7 and 9.
            iconPlay.visibility = if (entity.type == 1) View.VISIBLE else View.GONE
            viewTip.visibility = if (entity.type == 7 || entity.type == 9) View.VISIBLE else View.GONE
            when (entity.type) {
                7 -> {
                    // startTime is read in the device's default time zone. A start strictly before
                    // now shows the live text with its icon. A start equal to now or later shows
                    // the coming-up text without it. A missing or unreadable start shows as live.
                    val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                    try {
                        val date = format.parse(entity.startTime)
                        // If parse gives null, neither branch runs, and the tip text and icon stay
                        // as an earlier bind left them.
                        if (date != null) {
                            // Difference in milliseconds. A start at 10:00:00 with now at 10:00:01
                            // gives 1000, so the item is live; with now at 09:59:59 it gives
                            // -1000, so it is coming up.
                            if (Date().time - date.time > 0) {
                                // The icon is set in both branches so that a reused row drops the
                                // icon from its previous item.
                                imageTip.visibility = View.VISIBLE
                                textTip.text = textTip.context.getString(R.string.live)
                            } else {
                                imageTip.visibility = View.GONE
                                textTip.text = textTip.context.getString(R.string.comingUp)
                            }
                        }
                    } catch (e: Exception) {
                        imageTip.visibility = View.VISIBLE
                        textTip.text = textTip.context.getString(R.string.live)
                    }

                }

                9 -> {
                    // Type 9 needs no time check: it always shows the repeat text with the icon.
                    textTip.text = textTip.context.getString(R.string.repetition)
                    imageTip.visibility = View.VISIBLE

                }

                else -> {
                    // Other types already hide the tip above, but its text and icon are still
                    // reset.
                    textTip.text = textTip.context.getString(R.string.live)
                    imageTip.visibility = View.GONE
                }
            }


            // Made visible again because an earlier bind of this recycled row may have hidden it.
            imageView.visibility = View.VISIBLE
            // For types 7 and 9, entity.pic may be empty when this runs.
            Glide.with(AppController.instance).load(entity.pic).placeholder(R.mipmap.placeholder).into(imageView)
        }
    }

    companion object FACTORY {
        /**
         * The only way to build a holder, since the constructor is private.
         */
        fun create(view: View, onItemClickListener: ItemClickListener?): FavoriteItemHolder {
            return FavoriteItemHolder(view, onItemClickListener)
        }
    }

}
