/*
 * Shows a pull-to-refresh list of missions fetched from RadioApiClient. The list is held in a
 * TaskAdapter and each reply is also passed to MissionManager. onViewCreated binds the views,
 * wires the refresh and scroll listeners, then starts the first loadData. Refresh resets page and
 * hasMore before loading again, and the scroll listener raises page and loads when the end of the
 * list nears. The loading, page and hasMore fields are shared by these paths and the request
 * callback, which decides from page whether a reply replaces or extends the list.
 */
package cn.pelsarix.swahilifm.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.adapter.TaskAdapter

import app.api.RadioApiClient
import app.api.ResultCallback
import app.api.response.MissionListResponse

import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.ui.BaseFragment
import cn.pelsarix.swahilifm.ui.view.SlideRecyclerView
import cn.pelsarix.swahilifm.util.MissionManager

import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject

class MissionFragment : BaseFragment() {
    /**
     * Resolved on first access through service, not at construction, unlike missionManager.
     */
    private val serviceLazy = inject<RadioApiClient>()
    /**
     * Resolved from Koin as soon as the fragment is constructed.
     */
    private val missionManager: MissionManager = get()
    /**
     * The lateinit views and helpers are set in onViewCreated and must be in place before loadData
     * runs, since its callback touches them.
     */
    private lateinit var adapter: TaskAdapter
    private lateinit var textTip: TextView
    private lateinit var imageTip: ImageView
    private lateinit var refreshLayout: SwipeRefreshLayout
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var recyclerView: SlideRecyclerView
    private var loading = false
    private var page = 1
    private var hasMore = true
    private var totalItemCount = 0
    private var lastVisibleItem = 0
    /**
     * While hasMore holds, with 20 items loaded the next page is requested once the last visible
     * position reaches 15, since 20 <= 15 + 5.
     */
    private val visibleThreshold = 5
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_favorite, container, false)
    }

    /**
     * The adapter and listeners are attached before the first loadData, so a fast reply always
     * finds them ready.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(R.id.recycler_view)
        refreshLayout = view.findViewById(R.id.refreshLayout)
        textTip = view.findViewById(R.id.text_empty)
        imageTip = view.findViewById(R.id.image_empty)
        refreshLayout.setOnRefreshListener { onRefresh() }
        adapter = TaskAdapter(requireContext())
        layoutManager = LinearLayoutManager(requireContext())
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                totalItemCount = layoutManager.itemCount
                // With no items, this position is -1, so 0 <= -1 + 5 still passes the threshold
                // test, leaving loading and hasMore as the only guards.
                lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                // Load the next page once the end of the list comes within the threshold
                if (!loading && totalItemCount <= lastVisibleItem + visibleThreshold && hasMore) {
                    // Page is raised before the request so the reply is handled as a later page
                    // and appended rather than replacing the list.
                    page++
                    loadData()
                }
            }
        })
        loadData()
    }

    /**
     * Starts over from page 1, whose reply replaces the whole list.
     */
    private fun onRefresh() {
        this.page = 1
        this.hasMore = true
        loadData()
    }

    private fun loadData() {
        // Set before the request so further scroll events cannot start a second load while this
        // one is pending; onRefresh does not check it.
        loading = true
        service.getMissions(object : ResultCallback<MissionListResponse> {
            override fun onSuccess(response: MissionListResponse?) {
                // Both outcomes clear the spinner and the loading flag; otherwise no later scroll
                // could ever load again.
                refreshLayout.isRefreshing = false
                loading = false
                // A null response or null data leaves the list, tips and hasMore unchanged.
                response?.data?.let {
                    // Every non-null list reaches MissionManager, whether it replaces or extends
                    // the adapter's items.
                    missionManager.setMissions(it)
                    if (page == 1) {
                        if (it.isNotEmpty()) {
                            textTip.visibility = View.GONE
                            imageTip.visibility = View.GONE
                        } else {
                            showEmptyTips()
                        }
                        adapter.setItems(it)
                        // The request carries no page: the whole list comes at once, so there is
                        // nothing more to page.
                        hasMore = false
                    } else {
                        it.let {
                            if (it.isEmpty()) {
                                hasMore = false
                                Toast.makeText(requireContext(), R.string.no_more_data, Toast.LENGTH_SHORT).show()
                            } else {
                                adapter.appendItems(it)
                            }
                        }
                    }
                }
            }

            override fun onFailure(e: Throwable?) {
                refreshLayout.isRefreshing = false
                loading = false
                // Failure leaves page and hasMore as they were.
                Toast.makeText(recyclerView.context, R.string.net_error, Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun showEmptyTips() {
        textTip.visibility = View.VISIBLE
        imageTip.visibility = View.VISIBLE
    }

    /**
     * Resolves serviceLazy on the first call, which is the first loadData.
     */
    private val service get() = serviceLazy.value

    companion object {
        @JvmStatic
        fun createInstance(): MissionFragment {
            // Builds a fragment without arguments, since it reads no bundle.
            return MissionFragment()
        }
    }
}
