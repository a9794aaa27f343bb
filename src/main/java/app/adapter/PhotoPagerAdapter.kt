/*
 * Pages through a list of image sources full screen. Each page is a zoomable PhotoView loaded by
 * Glide, and tapping any photo closes the activity that hosts the pager.
 */
package app.adapter

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import cn.pelsarix.swahilifm.AppController
import com.bumptech.glide.Glide
import uk.co.senab.photoview.PhotoView
import uk.co.senab.photoview.PhotoViewAttacher

class PhotoPagerAdapter(private val photos: List<String>) : PagerAdapter(), PhotoViewAttacher.OnViewTapListener {

    override fun onViewTap(view: View, x: Float, y: Float) {
        if (view.context is Activity) {
            (view.context as Activity).finish()
        }
    }

    /**
     * The object is the PhotoView that instantiateItem returned, so it can be removed from the
     * container directly.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val photoView = PhotoView(container.context)
        photoView.setOnViewTapListener(this)
        Glide.with(AppController.instance)
                .load(photos[position])
                .dontAnimate()
                .into(photoView)
        container.addView(photoView)
        return photoView
    }

    override fun getCount(): Int = photos.size

    /**
     * Each page is keyed by its own view, which matches what instantiateItem returns.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`
}
