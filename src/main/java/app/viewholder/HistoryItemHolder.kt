/*
 * Binds one history ContentItem into a row that also has a selection checkbox for edit mode. Child
 * views are found once and exposed as public vals. Row and checkbox taps go to one
 * ItemClickListener, with the position read at tap time. The edit flag comes from the caller on
 * every bind, so switching edit mode needs the rows to be rebound. entity.checked is only read
 * here, never written. Every visibility and text that bind may touch is set on each path, because
 * rows are reused.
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

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import app.listener.ItemClickListener

class HistoryItemHolder private constructor(view: View, onItemClickListener: ItemClickListener?) :
    RecyclerView.ViewHolder(view) {

    val titleView: TextView = view.findViewById(R.id.text_title)
    val timeView: TextView = view.findViewById(R.id.text_time)
    val categoryView: TextView = view.findViewById(R.id.text_category)
    val imageView: ImageView = view.findViewById(R.id.imageView)
    val clickView :ConstraintLayout = view.findViewById(R.id.click_view)
    val playIcon: ImageView = view.findViewById(R.id.icon_play)
    val tipView: LinearLayout = view.findViewById(R.id.view_tip)
    val tipImage: ImageView = view.findViewById(R.id.image_tip)
    val tipText: TextView = view.findViewById(R.id.text_tip)
    /**
     * Shows choosed_history or choose_history according to entity.checked; this class never
     * changes that flag.
     */
    val checkBox: ImageView =view.findViewById(R.id.imageCheckBox)

    init {
        if (onItemClickListener != null) {
            // Both handlers pass the same bindingAdapterPosition value, so these tags are what let
            // the listener tell a row tap from a checkbox tap.
            clickView.tag = "click"

            clickView.setOnClickListener {
                // bindingAdapterPosition is read at tap time, so it follows inserts and removals.
                // It is NO_POSITION (-1) once the row has left the adapter.
                view -> onItemClickListener.onItemClick(view, bindingAdapterPosition)
            }
            checkBox.tag = "check"
            checkBox.setOnClickListener {
                view -> onItemClickListener.onItemClick(view, bindingAdapterPosition)
            }
        }
    }

    fun bind(entity: ContentItem, isEdit: Boolean) {
        // GONE rather than INVISIBLE, so the row's layout closes the gap outside edit mode.
        checkBox.visibility = if (isEdit) View.VISIBLE else View.GONE
        // The check image is updated even when hidden, so it is already correct when edit mode
        // turns on.
        checkBox.setImageResource(if (entity.checked) R.mipmap.choosed_history else R.mipmap.choose_history)
        titleView.text = entity.title
        // TextUtils.isEmpty treats null and "" alike, so either one hides the category view.
        val tag = MediaContentUtils.extractFirstTag(entity.tags)
        if (TextUtils.isEmpty(tag)) {
            categoryView.visibility = View.GONE
            timeView.text = MediaContentUtils.formatPublishTime(entity.date)
        }else {
            categoryView.visibility = View.VISIBLE
            categoryView.text = tag
            // The time gets a " ·" suffix only when a category follows it, e.g. "<time> ·" then
            // the tag.
            timeView.text = String.format("%s ·", MediaContentUtils.formatPublishTime(entity.date))
        }
        // Types 7 and 9 always show the image area, even without a picture. For other types, an
        // empty pic hides the image, play icon and tip.
        if (TextUtils.isEmpty(entity.pic) && entity.type != 7 && entity.type != 9) {
            // All three are hidden so that a recycled row which last showed a picture item keeps
            // none of it.
            imageView.visibility = View.GONE
            playIcon.visibility = View.GONE
            tipView.visibility = View.GONE
        } else {
            // The play icon appears only for type 1, and the tip only for types 7 and 9.
            playIcon.visibility = if (entity.type == 1) View.VISIBLE else View.GONE
            tipView.visibility = if (entity.type == 7 || entity.type == 9) View.VISIBLE else View.GONE
            when(entity.type) {
                7 ->{
                    // Live or upcoming depending on whether the start time has passed
                    val format: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                    // A null or unparseable start time throws here and is swallowed, leaving the
                    // tip image and text from the layout or an earlier binding.
                    try {
                        val startTime = format.parse(entity.startTime)
                        // If parse yields null, the tip is left untouched, just as in the catch.
                        if (startTime != null) {
                            // Date() reads the device clock, so a wrong clock shifts the moment an
                            // item turns from coming up to live.
                            val nowTime = Date()
                            val s = nowTime.time - startTime.time
                            // s is in milliseconds. A start 5 minutes ago gives 300000, so the
                            // item is live; a start exactly now (0) counts as coming up.
                            if (s > 0) {
                                // tipImage is set in both branches so that a reused row drops the
                                // icon from its previous item.
                                tipImage.visibility = View.VISIBLE
                                tipText.text = tipText.context.getString(R.string.live)
                            }else {
                                tipImage.visibility = View.GONE
                                tipText.text = tipText.context.getString(R.string.comingUp)
                            }
                        }
                    }catch (e: Exception) {

                    }
                }
                9 ->{
                    // Type 9 needs no time check: it always shows the repeat text with the icon.
                    tipImage.visibility = View.VISIBLE
                    tipText.text = tipText.context.getString(R.string.repetition)
                }
                else ->{
                    // Reached only for types other than 7 and 9 when a pic is present. tipView is
                    // already GONE, but the icon and text are reset so later reuse starts from a
                    // known state.
                    tipImage.visibility = View.GONE
                    tipText.text = tipText.context.getString(R.string.live)
                }
            }
            // Shown again because this recycled row may have hidden it in an earlier bind.
            imageView.visibility = View.VISIBLE
            // The placeholder is shown until the picture loads.
            Glide.with(AppController.instance).load(
                entity.pic
            ).placeholder(R.mipmap.placeholder).into(imageView)
        }
    }

    companion object FACTORY {
        /**
         * The only way to build a holder, since the constructor is private. Passing null gives a
         * row whose taps do nothing.
         */
        fun create(view: View, onItemClickListener: ItemClickListener?): HistoryItemHolder {
            return HistoryItemHolder(view, onItemClickListener)
        }
    }
}
