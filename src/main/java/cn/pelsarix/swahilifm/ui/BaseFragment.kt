package cn.pelsarix.swahilifm.ui

import androidx.fragment.app.Fragment
import cn.pelsarix.swahilifm.MainActivity

/**
 * Base of the app's screens and pager pages: gives them their host MainActivity.
 */
open class BaseFragment : Fragment() {

    /**
     * The host MainActivity, or null while the fragment is detached or hosted by another activity.
     */
    val mainActivity: MainActivity?
        @JvmName("mainActivityOrNull") get() = activity as? MainActivity

    /** The same member under its Java-style name, which some screens call. */
    fun getMainActivity(): MainActivity? = mainActivity
}
