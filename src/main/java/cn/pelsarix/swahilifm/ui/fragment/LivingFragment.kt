/*
 * Hosts a LiveDetailPanel for one content item and drives it through the fragment lifecycle. The
 * panel is built and given the item in onCreate, bound to the inflated layout in onViewCreated,
 * and released in onDestroy.
 */
package cn.pelsarix.swahilifm.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import cn.pelsarix.swahilifm.MainActivity
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.model.ContentItem

import app.detail.LiveDetailPanel
import app.api.RadioApiClient
import app.model.UserSession

import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject

class LivingFragment:Fragment(){

    companion object {
        @JvmStatic
        fun newInstance(item: ContentItem?): LivingFragment {
            val fragment = LivingFragment()
            val bundle = Bundle()
            // The item may be null; it is stored as given and read back under the same key in
            // onCreate.
            bundle.putSerializable("item", item)
            fragment.setArguments(bundle)
            return fragment
        }
    }

    private var controller: LiveDetailPanel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle=getArguments()
        if(bundle!=null){
            val item=bundle.getSerializable("item") as ContentItem?
            val repository: RadioApiClient by inject()
            val session: UserSession = get()
            val mainActivity = getActivity()
            // The panel is only created when the host is MainActivity. Otherwise controller stays
            // null, and onDestroy and onViewCreated do nothing with it.
            if(mainActivity != null && mainActivity is MainActivity){
                controller=LiveDetailPanel(mainActivity, repository, session)
                // The item is handed over before any view exists; bindViews and bindContent follow
                // later in onViewCreated.
                controller!!.setContentItemValue(item)
            }
        }
    }

    override fun onCreateView( inflater: LayoutInflater, container: ViewGroup?,  savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_living, container,false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the panel after the superclass has run its own onDestroy.
        controller?.release()
    }

    override fun onViewCreated( view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // Views are bound before content, in that order, each time this fragment's view is
        // created.
        controller?.bindViews(view)
        controller?.bindContent()
    }
}
