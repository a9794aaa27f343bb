/*
 * Provides a two-tab pager of point record fragments. It has no pages until populateFragments
 * builds them; after that, getItem serves them and getPageTitle labels them.
 */
package app.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import cn.pelsarix.swahilifm.ui.BaseFragment
import cn.pelsarix.swahilifm.ui.fragment.PointRecordSubFragment

class RecordPagerAdapter(fragmentManager: FragmentManager)
    : FragmentPagerAdapter(fragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val fragments = ArrayList<BaseFragment>()

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    override fun getPageTitle(position: Int): CharSequence {
        return when (position) {
            0 -> "Income"
            1 -> "Outcome"
            else -> ""
        }
    }

    fun populateFragments() {
        fragments.clear()
        // Position 0 gets argument 1 and the title Income, and position 1 gets argument 2 and
        // Outcome, so this order must match getPageTitle.
        fragments.add(PointRecordSubFragment.newInstance(1))
        fragments.add(PointRecordSubFragment.newInstance(2))
        notifyDataSetChanged()
    }
}
