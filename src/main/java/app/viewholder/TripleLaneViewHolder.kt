/*
 * Lays out one lane as a titled block with up to three fixed news slots, each made of an image, a
 * title, an indicator and a paid tag. bind fills the first min(3, size) slots from the lane's data
 * and hides the rest. When the data is empty, it hides the whole block, background included. A tap
 * on a slot's image or title goes to HandleClick with that slot's item and the activity passed at
 * creation. Holders are recycled, so each bind sets every view's visibility instead of keeping
 * what an earlier lane left.
 */
package app.viewholder

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.model.LaneItem
import cn.pelsarix.swahilifm.util.HandleClick
import cn.pelsarix.swahilifm.util.ImageLoader

/**
 * 栏目：3个新闻栏目项
 */
class TripleLaneViewHolder(
    private val activity: Activity?,
    view: View
) : RecyclerView.ViewHolder(view) {

    val background: ConstraintLayout = view.findViewById(R.id.view_bg)
    val columnTitle: TextView = view.findViewById(R.id.text_column_title)

    val image1: ImageView = view.findViewById(R.id.imageView_1)
    val title1: TextView = view.findViewById(R.id.text_title_1)
    val indicator1: TextView = view.findViewById(R.id.textView_indicator_1)
    val paidTag1: ImageView = view.findViewById(R.id.tip_paid_1)

    val image2: ImageView = view.findViewById(R.id.imageView_2)
    val title2: TextView = view.findViewById(R.id.text_title_2)
    val indicator2: TextView = view.findViewById(R.id.textView_indicator_2)
    val paidTag2: ImageView = view.findViewById(R.id.tip_paid_2)

    val image3: ImageView = view.findViewById(R.id.imageView_3)
    val title3: TextView = view.findViewById(R.id.text_title_3)
    val indicator3: TextView = view.findViewById(R.id.textView_indicator_3)
    val paidTag3: ImageView = view.findViewById(R.id.tip_paid_3)

    /**
     * backgroundResId is a resource id passed to setBackgroundResource on the block's container on
     * each non-empty bind.
     */
    fun bind(lane: LaneItem, backgroundResId: Int) {
        // An empty lane hides the column title, all twelve slot views and the background. It then
        // returns before any text, image, background or listener is set.
        if (lane.data.isEmpty()) {
            columnTitle.visibility = View.GONE
            title1.visibility = View.GONE
            image1.visibility = View.GONE
            paidTag1.visibility = View.GONE
            title2.visibility = View.GONE
            image2.visibility = View.GONE
            paidTag2.visibility = View.GONE
            title3.visibility = View.GONE
            image3.visibility = View.GONE
            paidTag3.visibility = View.GONE
            indicator1.visibility = View.GONE
            indicator2.visibility = View.GONE
            indicator3.visibility = View.GONE
            background.visibility = View.GONE
            return
        } else {
            columnTitle.visibility = View.VISIBLE
            background.visibility = View.VISIBLE
        }

        columnTitle.text = lane.title
        // The background is set only after the empty check. An empty lane therefore keeps whatever
        // background the view last had, hidden under GONE.
        background.setBackgroundResource(backgroundResId)
        val radius: Int = image1.context.getResources()
            .getDimensionPixelSize(R.dimen.newsCornerRadius)

        // Each slot follows the same pattern, keyed on size. For a lane of two items, slots one
        // and two are shown and filled from indices 0 and 1, while slot three, with its indicator
        // and paid tag, is hidden.
        if (lane.data.size > 0) {
            title1.visibility = View.VISIBLE
            image1.visibility = View.VISIBLE
            indicator1.visibility = View.VISIBLE

            ImageLoader.loadUrlImage(lane.data[0].pic, image1)
            title1.text = lane.data[0].title
            // The image and the title share one listener, so both open the same item. The listener
            // captures the lane, not the item.
            val listener =
                View.OnClickListener { onItem1Click(lane, it) }
            image1.setOnClickListener(listener)
            title1.setOnClickListener(listener)
            // The paid tag shows only when isPays is exactly 1; any other value hides it.
            if (lane.data[0].isPays == 1) {
                paidTag1.visibility = View.VISIBLE
            } else {
                paidTag1.visibility = View.GONE
            }
        } else {
            title1.visibility = View.GONE
            image1.visibility = View.GONE
            indicator1.visibility = View.GONE
            paidTag1.visibility = View.GONE
        }

        if (lane.data.size > 1) {
            title2.visibility = View.VISIBLE
            image2.visibility = View.VISIBLE
            indicator2.visibility = View.VISIBLE

            ImageLoader.loadUrlImage(lane.data[1].pic, image2)
            title2.text = lane.data[1].title
            val listener =
                View.OnClickListener { onItem2Click(lane, it) }
            image2.setOnClickListener(listener)
            title2.setOnClickListener(listener)
            if (lane.data[1].isPays == 1) {
                paidTag2.visibility = View.VISIBLE
            } else {
                paidTag2.visibility = View.GONE
            }
        } else {
            title2.visibility = View.GONE
            image2.visibility = View.GONE
            indicator2.visibility = View.GONE
            paidTag2.visibility = View.GONE
        }

        if (lane.data.size > 2) {
            title3.visibility = View.VISIBLE
            image3.visibility = View.VISIBLE
            indicator3.visibility = View.VISIBLE

            ImageLoader.loadUrlImage(lane.data[2].pic, image3)
            title3.text = lane.data[2].title
            val listener =
                View.OnClickListener { onItem3Click(lane, it) }
            image3.setOnClickListener(listener)
            title3.setOnClickListener(listener)
            if (lane.data[2].isPays == 1) {
                paidTag3.visibility = View.VISIBLE
            } else {
                paidTag3.visibility = View.GONE
            }
        } else {
            title3.visibility = View.GONE
            image3.visibility = View.GONE
            indicator3.visibility = View.GONE
            paidTag3.visibility = View.GONE
        }
    }

    /**
     * The item is looked up in lane.data at tap time by a fixed index: 0 here, 1 and 2 for
     * the other slots. A null activity is passed on to HandleClick as it is.
     */
    private fun onItem1Click(lane: LaneItem, view: View) {
        HandleClick.handleItemClick(activity, lane.data[0])
    }

    private fun onItem2Click(lane: LaneItem, view: View) {
        HandleClick.handleItemClick(activity, lane.data[1])
    }

    private fun onItem3Click(lane: LaneItem, view: View) {
        HandleClick.handleItemClick(activity, lane.data[2])
    }

    /**
     * Returns the activity given at creation, which may be null.
     */
    fun getActivity(): Activity? {
        return activity
    }

    companion object {
        fun create(activity: Activity?, view: View): TripleLaneViewHolder {
            return TripleLaneViewHolder(activity, view)
        }
    }
}
