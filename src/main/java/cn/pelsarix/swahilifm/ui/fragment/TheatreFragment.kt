/*
 * Fragment that only inflates the fragment_theatre layout, with no listeners or state of its own;
 * newInstance creates it without arguments.
 */
package cn.pelsarix.swahilifm.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.ui.BaseFragment

class TheatreFragment : BaseFragment() {

    companion object {

        @JvmStatic
        fun newInstance(): TheatreFragment {
            return TheatreFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_theatre, container, false)
    }
}
