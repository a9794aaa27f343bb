/*
 * Binds one content entry to a list row: title, first tag, publish time, cover image, favorite and
 * like state, like count, and a tip area whose look depends on the content type. Holders come only
 * from the two companion factories, which fix for the life of the holder whether the share,
 * favorite and like buttons and the count are shown. Taps on the row, the three buttons and the
 * tag label all go to one listener with the adapter position, and each view carries a string tag
 * so the listener can tell them apart. bindLane reuses bindContent for a lane's first entry.
 */
package app.viewholder

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.model.ContentItem
import cn.pelsarix.swahilifm.model.LaneItem
import cn.pelsarix.swahilifm.util.ImageLoader
import cn.pelsarix.swahilifm.util.MediaContentUtils
import app.listener.ItemClickListener
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ContentHolder private constructor(view:View, val listener: ItemClickListener?, private val showActionButton:Boolean):RecyclerView.ViewHolder(view) {

    val coverImage:ImageView = itemView.findViewById(R.id.imageView)
    val title:TextView = itemView.findViewById(R.id.textView)
    val subtitle:TextView = itemView.findViewById(R.id.textSubText)
    val time:TextView = itemView.findViewById(R.id.text_time)
    val coverLayout:LinearLayout = itemView.findViewById(R.id.coverView)
    val startTime:TextView = itemView.findViewById(R.id.text_start_time)
    val shareButton:ImageView = view.findViewById(R.id.button_share)
    val favoriteButton:ImageView = view.findViewById(R.id.button_favorite)
    val likeButton:ImageView = view.findViewById(R.id.button_like)
    val tipLayout:LinearLayout = view.findViewById(R.id.view_tip)
    val tipImage:ImageView = view.findViewById(R.id.image_tip)
    val tipText:TextView = view.findViewById(R.id.text_tip)
    val playIcon:ImageView = view.findViewById(R.id.icon_play)
    val likeCount:TextView = view.findViewById(R.id.text_like_num)

    init {
        val clickView = itemView.findViewById<ConstraintLayout>(R.id.click_view)
        clickView.tag = "click"
        // bindingAdapterPosition is read when the tap happens, not at bind time, so the listener
        // gets the row's position as it stands then.
        clickView.setOnClickListener { listener?.onItemClick(it,bindingAdapterPosition) }

        shareButton.tag = "share"
        shareButton.setOnClickListener { listener?.onItemClick(it,bindingAdapterPosition) }

        favoriteButton.tag = "favorite"
        favoriteButton.setOnClickListener { listener?.onItemClick(it,bindingAdapterPosition) }

        likeButton.tag = "like"
        likeButton.setOnClickListener { listener?.onItemClick(it,bindingAdapterPosition) }

        subtitle.tag = "tag"
        subtitle.setOnClickListener { listener?.onItemClick(it,bindingAdapterPosition) }


        // These are set once here because the flag cannot change after construction; bindContent
        // may still hide the like count for each item.
        shareButton.visibility = if(showActionButton) View.VISIBLE else View.GONE
        favoriteButton.visibility = if(showActionButton) View.VISIBLE else View.GONE
        likeButton.visibility = if(showActionButton) View.VISIBLE else View.GONE
        likeCount.visibility = if(showActionButton) View.VISIBLE else View.GONE
    }

    fun bindContent(data:ContentItem) {
        title.text = data.showTitle()

        // With a tag, the label sits before the time and the time gets a trailing separator, so a
        // time X reads as "X ·"; with no tag the label is hidden and the time stands alone.
        val tag = MediaContentUtils.extractFirstTag(data.tags)
        if(TextUtils.isEmpty(tag)) {
            subtitle.visibility = View.GONE
            time.text = MediaContentUtils.formatPublishTime(data.date)
        }else {
            subtitle.visibility = View.VISIBLE
            subtitle.text = tag
            time.text = String.format("%s ·", MediaContentUtils.formatPublishTime(data.date))
        }

        playIcon.visibility = if(data.type == 1) View.VISIBLE else View.GONE
        // A favoriteId of 0 means not favorited and shows the empty mark; any other value shows
        // the filled one.
        favoriteButton.setImageResource(if(data.favoriteId == 0) R.mipmap.cell_mark else R.mipmap.cell_marked)
        likeButton.setImageResource(if(data.liked) R.mipmap.cell_liked else R.mipmap.cell_like)
        ImageLoader.loadUrlImage(data.pic, coverImage)
        // A zero or negative count hides the label instead of showing it, and so does a holder
        // without action buttons.
        if(showActionButton && data.praiseNums>0) {
            likeCount.visibility = View.VISIBLE
            likeCount.text = MediaContentUtils.formatCount(data.praiseNums)
        }else {
            likeCount.visibility = View.GONE
        }

        when(data.type){
            7->{
                tipLayout.visibility = View.VISIBLE
                startTime.text = MediaContentUtils.formatPublishTime(data.startTime)
                // Type 7 is live content: the start time is parsed with this fixed pattern in the
                // device's default time zone, and a parse failure or a null result counts as
                // already live.
                val format: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                val dt = try {
                    format.parse(data.startTime)
                }catch (exp:Exception) {
                    setLiveStatus(true)
                    return
                }
                if (dt == null) {
                    setLiveStatus(true)
                } else {
                    val nowTime = Date()
                    // A start in the past gives a positive difference and shows live; for example,
                    // a 10:00 start checked at 10:05 gives 300000 ms. A start now or later shows
                    // coming up.
                    val result = nowTime.time - dt.time
                    if(result>0) {
                        setLiveStatus(true)
                    } else {
                        setLiveStatus(false)
                    }
                }

            }

            9->{
                tipLayout.visibility = View.VISIBLE
                tipText.setText(R.string.repetition)
                tipImage.visibility = View.VISIBLE
                coverLayout.visibility = View.GONE
            }
            else->{
                // Every branch sets both tipLayout and coverLayout, type 7 through setLiveStatus,
                // so a recycled holder never keeps the tip state of its previous item.
                tipLayout.visibility = View.GONE
                coverLayout.visibility = View.GONE
            }
        }
    }

    fun bindLane(model:LaneItem) {
        // Only the first entry of the lane is shown; an empty lane leaves the views as they are.
        if(model.data.size>0) {
            bindContent(model.data[0])
        }
    }

    /**
     * Live shows the live text and tip image and hides the cover block; otherwise the coming-up
     * text shows, the image is hidden and the cover block is shown.
     */
    fun setLiveStatus(live:Boolean) {
        tipText.setText(if(live) R.string.live else R.string.comingUp)
        tipImage.visibility = if(live) View.VISIBLE else View.GONE
        coverLayout.visibility = if(live) View.GONE else View.VISIBLE
    }

    companion object {
        fun create(view:View,listener: ItemClickListener): ContentHolder {
            return ContentHolder(view,listener,false)
        }

        fun createWithActions(view:View,listener: ItemClickListener,showActionButton: Boolean): ContentHolder {
            return ContentHolder(view,listener,showActionButton)
        }
    }
}
