/*
 * Inflates fragment_radio and does nothing more: it reads no arguments and binds no views, so
 * newInstance only constructs it.
 */
package cn.pelsarix.swahilifm.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.ui.BaseFragment

class RadioFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_radio, container, false)
    }

    companion object {

        @JvmStatic
        fun newInstance(): RadioFragment {
            return RadioFragment()
        }
    }
}
