/*
 * Shows the user's favorites as a paged list with pull-to-refresh. loadData requests currentPage
 * from the API client, and its callback either replaces the adapter's items (page 1) or appends
 * them. A scroll listener moves to the next page when the last visible row comes within
 * visibleThreshold rows of the end. The listener, the refresh handler and the callback share
 * isLoading and hasMoreData, which stop duplicate or pointless requests. The empty-state image and
 * text are hidden once a first page with items arrives.
 */
package cn.pelsarix.swahilifm.ui.fragment

import app.adapter.FavoriteAdapter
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
import app.api.RadioApiClient
import app.api.ResultCallback
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.media.MediaManager
import cn.pelsarix.swahilifm.ui.BaseFragment
import cn.pelsarix.swahilifm.ui.view.SlideRecyclerView
import kotlin.jvm.JvmStatic
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import app.api.response.GetFavoriteResponse

class FavoriteFragment : BaseFragment() {
    private lateinit var recyclerView: SlideRecyclerView
    /**
     * A 1-based page index sent to getCollectionData. The scroll listener raises it and refresh
     * resets it.
     */
    private var currentPage: Int = 1
    private var lastVisiblePosition: Int = 0
    private var totalItemCount: Int = 0
    private lateinit var layoutManager: LinearLayoutManager
    /**
     * Set at the start of loadData and cleared by either callback. While it is set, the scroll
     * listener asks for no further page.
     */
    private var isLoading: Boolean = false
    private lateinit var refreshLayout: SwipeRefreshLayout
    private lateinit var adapter: FavoriteAdapter
    private lateinit var imageTip: ImageView
    private lateinit var textTip: TextView
    /**
     * Cleared when page 1 comes back shorter than pageSize or a later page comes back empty. Only
     * pull-to-refresh sets it again.
     */
    var hasMoreData: Boolean = true
    private val apiClient = inject<RadioApiClient>()
    private val mediaManager: MediaManager = get()
    private val visibleThreshold = 5
    /**
     * Compared only with the size of page 1. A later page counts as the end only when it is empty.
     */
    private val pageSize = 20

    private val api: RadioApiClient
        get() = apiClient.value

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_favorite, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(R.id.recycler_view)
        refreshLayout = view.findViewById(R.id.refreshLayout)
        textTip = view.findViewById(R.id.text_empty)
        imageTip = view.findViewById(R.id.image_empty)
        refreshLayout.setOnRefreshListener {
            // Page 1 makes onSuccess replace the list rather than append to it; paging starts over.
            currentPage = 1
            hasMoreData = true
            loadData()
        }
        adapter = FavoriteAdapter(activity, this, mediaManager, api)
        layoutManager = LinearLayoutManager(activity)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                totalItemCount = layoutManager.itemCount
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition()
                // For example, with 20 items loaded and the last visible position at 15, 20 <= 15
                // + 5 holds, so page 2 is requested. At position 14 nothing happens.
                if (!isLoading && totalItemCount <= lastVisiblePosition + visibleThreshold && hasMoreData) {
                    currentPage += 1
                    loadData()
                }
            }
        })
        loadData()
    }

    fun loadData() {
        isLoading = true
        api.getCollectionData(null, currentPage, object : ResultCallback<GetFavoriteResponse> {
            override fun onFailure(e: Throwable?) {
                refreshLayout.isRefreshing = false
                // Clearing the flag and stepping the page back lets the next scroll event ask for
                // the same page again.
                isLoading = false
                // The page never goes below 1, so a failed first load or refresh retries page 1.
                if (currentPage > 1) currentPage -= 1
                Toast.makeText(recyclerView.context, R.string.net_error, Toast.LENGTH_SHORT).show()
            }

            override fun onSuccess(response: GetFavoriteResponse?) {
                refreshLayout.isRefreshing = false
                isLoading = false
                // A null response or null data leaves the list and hasMoreData unchanged. The
                // loading flags have already been reset above.
                if (response != null) {
                    val data = response.data
                    if (data != null) {
                        // Page 1 replaces whatever the adapter held, which is what refresh relies
                        // on. The tips are only hidden here and never shown, so an empty first
                        // page leaves them as they were.
                        if (currentPage == 1) {
                            if (data.isNotEmpty()) {
                                textTip.visibility = View.GONE
                                imageTip.visibility = View.GONE
                            }
                            adapter.replaceItems(data)
                            if (data.size < pageSize) {
                                hasMoreData = false
                            }
                        } else if (data.isEmpty()) {
                            hasMoreData = false
                            Toast.makeText(recyclerView.context, R.string.no_more_data, Toast.LENGTH_SHORT)
                                .show()
                        } else {
                            adapter.appendItems(data)
                        }
                    }
                }
            }
        })
    }

    /**
     * Reverses the hiding done in onSuccess. The adapter is given this fragment when it is
     * constructed.
     */
    fun showEmptyTip() {
        textTip.visibility = View.VISIBLE
        imageTip.visibility = View.VISIBLE
    }

    companion object {
        @JvmStatic
        fun newInstance(): FavoriteFragment {
            return FavoriteFragment()
        }
    }
}
