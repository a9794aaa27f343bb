/*
 * Shows a lane of content entries as a swipeable image pager with a dot indicator, and below it
 * the title, time and badges of the entry on screen. bindLane trims the list and hands it to
 * setupPager, then decides on the lane header and its more button, which opens a detail fragment
 * for the whole lane. setupPager builds one image page per entry, binds the first entry through
 * bindNews, and registers PageChangeListener so each page selection calls bindNews for that entry.
 * The wide ratio and the indicator color are fixed at construction.
 */
package app.viewholder

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.adapter.ViewPagerAdapter
import app.model.UserSession
import cn.pelsarix.swahilifm.MainActivity
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.media.MediaManager
import cn.pelsarix.swahilifm.model.ContentItem
import cn.pelsarix.swahilifm.model.LaneItem
import cn.pelsarix.swahilifm.ui.fragment.NewsLaneDetailFragment
import cn.pelsarix.swahilifm.ui.view.CirclePageIndicator
import cn.pelsarix.swahilifm.util.DensityUtil
import cn.pelsarix.swahilifm.util.HandleClick
import cn.pelsarix.swahilifm.util.ImageLoader
import cn.pelsarix.swahilifm.util.MediaContentUtils

class LanePagerHolder private constructor(itemView: View, val activity: Activity?, val mediaManager: MediaManager, val userSession: UserSession,wideImage:Boolean):RecyclerView.ViewHolder(itemView) {
    val viewPager:ViewPager = itemView.findViewById(R.id.viewPager)
    val title:TextView = itemView.findViewById(R.id.text_title)
    val indicator:CirclePageIndicator = itemView.findViewById(R.id.indicator)
    val titleLayout:LinearLayout = itemView.findViewById(R.id.view_title)
    val moreButton:TextView = itemView.findViewById(R.id.button_more)
    val newsTitle:TextView = itemView.findViewById(R.id.text_news_title)
    val time:TextView = itemView.findViewById(R.id.text_time)
    val category:TextView = itemView.findViewById(R.id.text_category)
    val tipLayout:LinearLayout = itemView.findViewById(R.id.view_tip)
    val tipImage:ImageView = itemView.findViewById(R.id.image_tip)
    val tipText:TextView = itemView.findViewById(R.id.text_tip)
    val paidIcon:ImageView = itemView.findViewById(R.id.tip_paid)
    val playIcon:ImageView = itemView.findViewById(R.id.icon_play)

    init {
        if(wideImage) {
            // The cast requires the pager's parent to be a ConstraintLayout; any other parent
            // throws ClassCastException.
            val params = viewPager.layoutParams as ConstraintLayout.LayoutParams
            // aspect ratio of the pager
            params.dimensionRatio = "16:9"
        }

        // The tint is read from the session once, so a theme change affects only holders created
        // afterward.
        indicator.setTintColor(ContextCompat.getColor(indicator.context,if(userSession.isGreyTheme) R.color.colorPrimaryGrey else R.color.colorAccent))
    }

    fun bindLane(entity: LaneItem) {
        if(!entity.data.isEmpty()) {
            var data: List<ContentItem> = entity.data
            // The pager is capped at 12 pages only when the lane has a more button that leads to
            // the rest; for example, 20 entries give 12 pages with showDetail 1 and all 20
            // otherwise.
            if(data.size>12 && entity.showDetail==1) {
                data = data.subList(0,12)
            }
            setupPager(data)
        }
        // This runs after setupPager, which hides the header, so a lane with showTitle 1 has it
        // shown again here.
        if(entity.showTitle==1) {
            titleLayout.visibility = View.VISIBLE
            title.text = entity.title
            if(entity.showDetail==1) {
                moreButton.visibility = View.VISIBLE
                if(activity != null) {
                    // The listener is attached only when there is an activity, and it navigates
                    // only when that activity is MainActivity; in any other activity the tap does
                    // nothing.
                    moreButton.setOnClickListener {
                        if(activity is MainActivity) {
                            val fragment = NewsLaneDetailFragment.newInstance(entity.id,entity.title)
                            activity.navigateToFragment(fragment,entity.title)
                        }

                    }
                }
            }else {
                moreButton.visibility = View.GONE
            }
        }else {
            titleLayout.visibility = View.GONE
        }
    }

    fun setupPager(list : List<ContentItem>) {
        if(list.isEmpty()) return

        val views: MutableList<ImageView> = arrayListOf()
        list.forEachIndexed { index, contentItem ->
            val imageView = ImageView(viewPager.context)
            imageView.layoutParams = ViewGroup.LayoutParams(viewPager.width, viewPager.height)
            imageView.tag = index
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            ImageLoader.loadUrlImageStyled(contentItem.pic, imageView, true)

            imageView.setOnClickListener {
                // The click looks up the entry by this page's index in the same list that built
                // the pages, so each page stays matched to its entry.
                HandleClick.handleItemClick(activity, list[index])
            }

            views.add(imageView)

        }
        // Keeping size minus one pages offscreen holds every page alive while swiping; for a
        // single entry this is 0, which ViewPager raises to its minimum of 1.
        viewPager.offscreenPageLimit = list.size - 1
        val adapter = ViewPagerAdapter(views)
        viewPager.adapter = adapter

        titleLayout.visibility = View.GONE
        // The 15 dp gap between pages is converted to pixels for the screen's density.
        viewPager.pageMargin = DensityUtil.dpToPx(viewPager.context,15f)
        viewPager.addOnPageChangeListener(PageChangeListener(list,this))

        // onPageSelected is not called for the starting page, so the first entry's details are
        // bound directly.
        bindNews(list[0])
        indicator.setViewPager(viewPager)
        indicator.setCurrentItem(0)
    }

    fun bindNews(item: ContentItem) {
        newsTitle.text = item.title
        // A redTitle of 1 makes the title red; any other value uses the normal text color.
        newsTitle.setTextColor(ContextCompat.getColor(newsTitle.context,if(item.redTitle==1) R.color.red4red else R.color.textColor))
        time.text = MediaContentUtils.formatPublishTime(item.date)
        category.visibility = View.GONE

        playIcon.visibility = if(item.type==1) View.VISIBLE else View.GONE
        paidIcon.visibility = if(item.isPays==1) View.VISIBLE else View.GONE

        // Type 7 shows the live tip with its image, type 8 the TV live tip without it, and any
        // other type hides the tip.
        when(item.type) {
            7-> {
                tipLayout.visibility = View.VISIBLE
                tipImage.visibility = View.VISIBLE
                tipText.visibility = View.VISIBLE
                tipText.text = tipText.context.getString(R.string.live)
            }

            8-> {
                tipLayout.visibility = View.VISIBLE
                tipImage.visibility = View.GONE
                tipText.visibility = View.VISIBLE
                tipText.text = tipText.context.getString(R.string.tvLive)
            }

            else->{
                tipLayout.visibility = View.GONE
            }
        }
    }

    class PageChangeListener(val items:List<ContentItem>,val holder:LanePagerHolder):ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        override fun onPageScrollStateChanged(state: Int) {

        }

        // shows the details of the item on the current page
        override fun onPageSelected(position: Int) {
            // The range check keeps an out-of-range position from indexing past the list; in that
            // case the shown details stay as they were.
            if(position < items.size && position>=0) {
                val news = items[position]
                holder.bindNews(news)
            }
        }
    }

    companion object{
        /**
         * create always builds the normal-height pager, while createWide applies the 16:9 ratio
         * only when its flag is true.
         */
        fun create(view: View,activity:Activity?,mediaManager:MediaManager,userSession:UserSession): LanePagerHolder {
            return LanePagerHolder(view,activity,mediaManager,userSession,false)
        }

        fun createWide(view: View,activity:Activity?,mediaManager:MediaManager,userSession:UserSession,wideImage: Boolean): LanePagerHolder {
            return LanePagerHolder(view,activity,mediaManager,userSession,wideImage)
        }
    }
}
