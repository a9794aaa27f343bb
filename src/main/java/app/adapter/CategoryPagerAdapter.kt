/*
 * Supplies a ViewPager with one fragment per category and uses the category's name as the tab
 * title. setCategories has to run before the pager shows any pages. It rebuilds the fragment list
 * from the categories' type codes and then notifies the pager. getCount and getItem read that list
 * by position, while getPageTitle reads the stored categories.
 */
package app.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import cn.pelsarix.swahilifm.model.CategoryItem
import cn.pelsarix.swahilifm.ui.BaseFragment
import cn.pelsarix.swahilifm.ui.fragment.LaneFragment
import cn.pelsarix.swahilifm.ui.fragment.NewsOnlyFragment
import cn.pelsarix.swahilifm.ui.fragment.VideoSubFragment

/**
 * Only the fragment on screen moves to the resumed state; neighbouring pages the pager keeps
 * loaded stay started.
 */
class CategoryPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(
    fm,
    FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
) {
    private val fragments: MutableList<BaseFragment> = ArrayList<BaseFragment>()
    private var categories: List<CategoryItem>? = null

    override fun getPageTitle(position: Int): CharSequence {
        // Before setCategories has run, or for a position past the list, the title is empty.
        if (null != categories && position < categories!!.size) {
            return categories!!.get(position).name
        } else {
            return ""
        }
    }

    fun setCategories(category: List<CategoryItem>) {
        fragments.clear()
        categories = category
        val count = category.size
        // Type 1 maps to a video fragment and 2 to a news-only fragment; any other value, 0
        // included, maps to a lane fragment. This keeps the fragment list index-aligned with the
        // categories.
        for (i in 0..<count) {
            when (category.get(i).type) {
                1 -> {
                    fragments.add(VideoSubFragment.newInstance(category.get(i)))
                }

                2 -> {
                    fragments.add(NewsOnlyFragment.newInstance(category.get(i)))
                }

                else -> {
                    fragments.add(LaneFragment.newInstance(category.get(i)))
                }
            }
        }
        notifyDataSetChanged()
    }


    override fun getCount(): Int {
        return fragments.size
    }

    override fun getItem(position: Int): Fragment {
        return fragments.get(position)
    }
}
