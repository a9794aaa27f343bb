/*
 * Shows the child categories of one top-level category as tabs over a ViewPager. The index comes
 * from the "pos" argument, and loadNavigation looks it up in the session's category list. It then
 * requests fresh navigation from the API and reads a cached copy from storage on an IO thread at
 * the same time, and either result can fill the tabs through updateTabs. Because updateTabs fills
 * the adapter only while it is empty, the first non-empty result wins and later ones are ignored.
 * onNavigationLoaded lets the host retry once the categories are known.
 */
package cn.pelsarix.swahilifm.ui.fragment

import app.adapter.CategoryPagerAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.viewpager.widget.ViewPager
import app.api.RadioApiClient
import app.api.ResultCallback
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.model.CategoryItem
import cn.pelsarix.swahilifm.network.response.GetNavigateResponse
import cn.pelsarix.swahilifm.ui.BaseFragment
import com.google.android.material.tabs.TabLayout
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.model.UserSession
import org.koin.android.ext.android.get

class NavigationFragment : BaseFragment() {

  private lateinit var viewPager: ViewPager
  private lateinit var tabLayout: TabLayout
  private lateinit var adapter: CategoryPagerAdapter
  /**
   * Provides the top-level category list and the storage that caches navigation replies.
   */
  private val categoryStore: UserSession = get()
  private val navigationService: RadioApiClient = get()

  /**
   * Defaults to 0, which is also the value when the fragment comes from create(). It selects the
   * category and forms the cache key.
   */
  private var position = 0

  private var categories: ArrayList<CategoryItem> = ArrayList()

  private fun loadNavigation() {
    // When the categories have not arrived yet (for example position 2 with only 2 entries),
    // nothing is requested.
    if (categoryStore.categories.size > position) {
      navigationService.getNavigate(
          2, categoryStore.categories[position].id, object : ResultCallback<GetNavigateResponse> {
        override fun onSuccess(response: GetNavigateResponse?) {
          response?.let {
            if (it.data.isNotEmpty()) {
              // A non-empty reply is cached under a key for each position, so the next load can
              // show it right away.
              categoryStore.storage.putObject("navigation$position", it)
              categories = it.data
              updateTabs()
            }
          }
        }

        override fun onError(e: Throwable?) {
          // On failure only a toast appears; the tabs keep whatever cached data has already filled
          // them.
          Toast.makeText(viewPager.context, R.string.net_error, Toast.LENGTH_SHORT).show()
        }
      })
      // Show the cached navigation first, if any
      Observable.create<GetNavigateResponse> { emitter ->
        val obj = categoryStore.storage.getObject("navigation$position")
        // If nothing of the expected type is stored, nothing is emitted and the stream simply
        // completes.
        if (obj is GetNavigateResponse) {
          emitter.onNext(obj)
        }
        emitter.onComplete()
      }
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe { response ->
            if (response.data.isNotEmpty()) {
              categories = response.data
              updateTabs()
            }
          }
    }
  }

  /**
   * MainActivity calls this once the level-1 categories are known. Before the view exists there is
   * nothing to fill: onViewCreated loads the navigation itself.
   */
  fun onNavigationLoaded() {
    if (::adapter.isInitialized) loadNavigation()
  }

  /**
   * For example, 5 categories give scrollable, visible tabs; 3 give fixed tabs; 1 gives a hidden
   * strip.
   */
  private fun updateTabs() {
    if (adapter.count == 0) {
      adapter.setCategories(categories)
      tabLayout.tabMode = if (adapter.count > 4) TabLayout.MODE_SCROLLABLE else TabLayout.MODE_FIXED
      tabLayout.visibility = if (adapter.count > 1) View.VISIBLE else View.GONE
    }
  }

  override fun onCreate(bundle: Bundle?) {
    super.onCreate(bundle)
    arguments?.let {
      // Reads the key that newInstance writes.
      position = it.getInt("pos")
    }
  }

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_main, container, false)
  }

  override fun onViewCreated(
      view: View,
      savedInstanceState: Bundle?
  ) {
    super.onViewCreated(view, savedInstanceState)
    viewPager = view.findViewById(R.id.viewPager)
    tabLayout = view.findViewById(R.id.tabLayout)
    // Uses childFragmentManager so the category pages are nested in this fragment.
    adapter = CategoryPagerAdapter(childFragmentManager)
    viewPager.adapter = adapter
    tabLayout.setupWithViewPager(viewPager)
    loadNavigation()
  }

  companion object {

    /**
     * Creates a new instance of this fragment without arguments.
     */
    @JvmStatic
    fun create(): NavigationFragment {
      return NavigationFragment()
    }

    /**
     * Stores pos under "pos", which onCreate reads back into position.
     */
    fun newInstance(pos: Int): NavigationFragment {
      val fragment = NavigationFragment()
      val args = Bundle()
      args.putInt("pos", pos)
      fragment.arguments = args
      return fragment
    }
  }
}
