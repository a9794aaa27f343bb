/*
 * Binds one comment row in a RecyclerView: the author's avatar, name, text, formatted time, like
 * count and like state. The constructor looks up each view once and wires the like button to the
 * shared listener. bind then fills those views from a CommentItem each time the row is shown or
 * recycled, and it rewrites every field it touches on each call.
 */
package app.viewholder

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.pelsarix.swahilifm.AppController
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.util.MediaContentUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import app.listener.ItemClickListener
import app.model.CommentItem

/**
 * The listener is required here. Only the like button is wired to it, passing the tapped view and
 * bindingAdapterPosition.
 */
class CommentHolder constructor(view: View, onItemClickListener: ItemClickListener) : RecyclerView.ViewHolder(view) {

    private val avatarView: ImageView = view.findViewById(R.id.image_avatar)
    private val usernameView: TextView = view.findViewById(R.id.text_username)
    private val contentView: TextView = view.findViewById(R.id.text_content)
    private val likeCountView: TextView = view.findViewById(R.id.text_like_num)
    private val timeView: TextView = view.findViewById(R.id.text_time)
    private val likeButton: ImageView = view.findViewById(R.id.button_like)

    init {
        // bindingAdapterPosition is read when the tap happens, not at construction, so it follows
        // the row after moves. It can be RecyclerView.NO_POSITION (-1) while the row is being
        // removed or updated, and the listener has to tolerate that.
        likeButton.setOnClickListener { onItemClickListener.onItemClick(it, bindingAdapterPosition) }
    }

    fun bind(item: CommentItem) {
        contentView.text = item.content
        timeView.text = MediaContentUtils.formatDayDate(item.time)
        usernameView.text = item.nickName
        likeCountView.text = item.dingNum.toString()

        // TextUtils.isEmpty treats null and "" alike, so either one falls back to the bundled head
        // image. Both branches load into avatarView, which replaces the image left from the row's
        // previous item.
        if (TextUtils.isEmpty(item.userIcon)) {
            Glide.with(AppController.instance)
                    .load(R.mipmap.head)
                    .into(avatarView)

        } else {
            // The radius is read in pixels. Glide applies the transformations in the order given,
            // so rounding runs after the center crop.
            val roundRadius = avatarView.context.resources.getDimensionPixelSize(R.dimen.commentAvatarCornerRadius)
            Glide.with(AppController.instance)
                    .load(item.userIcon)
                    .transform(CenterCrop(), RoundedCorners(roundRadius))
                    .into(avatarView)
        }

        // This is set on every bind, so a recycled row never keeps the filled thumb of a comment
        // that was liked.
        likeButton.setImageResource(if (item.liked) R.mipmap.thumb_up_small_fill else R.mipmap.thumb_up_small)
    }

    companion object FACTORY {

        fun create(view: View, itemClickListener: ItemClickListener): CommentHolder = CommentHolder(view, itemClickListener)
    }

}
