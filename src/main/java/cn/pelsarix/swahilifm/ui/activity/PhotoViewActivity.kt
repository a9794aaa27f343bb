/*
 * Full-screen image pager fed entirely from intent extras; it keeps no state beyond the adapter.
 */
package cn.pelsarix.swahilifm.ui.activity

import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import app.adapter.PhotoPagerAdapter
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.ui.BaseActivity

/**
 * An article's images, swiped one by one: extra "images" (the urls) and "pos" (the one tapped).
 */
class PhotoViewActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_view)
        // A missing extra, or one that is not a List, falls back to an empty list.
        @Suppress("UNCHECKED_CAST")
        val images = intent.getSerializableExtra("images") as? List<String> ?: emptyList()
        val pager = findViewById<ViewPager>(R.id.viewPager)
        pager.adapter = PhotoPagerAdapter(images)
        // Set after the adapter is attached; ViewPager clamps a pos outside the list to a valid
        // page.
        pager.currentItem = intent.getIntExtra("pos", 0)
    }
}
