/*
 * Shows one news lane as a header image, a description and a paged list, with pages fetched
 * through RadioApiClient.getLaneDetail. onCreate reads the lane id and image ratio from the
 * arguments that newInstance or createWithRatio stored. onViewCreated binds the views, builds the
 * NewsLaneAdapter and requests the first page. After that, loadLanes runs from two triggers:
 * pull-to-refresh resets page to 1, and scrolling the outer NestedScrollView to its bottom
 * advances page. The fields page, loading and hasMore are shared by these triggers and the request
 * callbacks, so scrolling starts no request while one is loading or after the last page.
 */
package cn.pelsarix.swahilifm.ui.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.adapter.NewsLaneAdapter
import app.api.RadioApiClient
import app.api.ResultCallback
import app.api.response.GetProgramResponse
import app.model.UserSession

import cn.pelsarix.swahilifm.AppController
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.media.MediaManager
import cn.pelsarix.swahilifm.ui.BaseFragment

import com.bumptech.glide.Glide

import org.koin.android.ext.android.get

class NewsLaneDetailFragment : BaseFragment() {

    private var title: String? = null
    /**
     * Stays 0 when the arguments have no id, because Bundle.getInt returns 0 for a missing key.
     */
    private var laneId = 0
    /**
     * Handed to the adapter as imageRatio in onViewCreated; newInstance always stores 0 here.
     */
    private var picRatio = 0

    private lateinit var imageView: AppCompatImageView
    private lateinit var refreshLayout: SwipeRefreshLayout
    private lateinit var scrollView: NestedScrollView
    private lateinit var recyclerView: RecyclerView

    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var adapter: NewsLaneAdapter
    lateinit var textDetail: TextView

    /**
     * True from the start of loadLanes until either callback runs; loadMoreOnScroll asks for no
     * new page while it is set.
     */
    var loading = false
    private val repository: RadioApiClient = get()

    /** Current page, starting at 1. */
    private var page = 1
    /** False once the last page returned fewer than [pageSize] items. */
    private var hasMore = true
    /** Number of items requested per page. */
    private val pageSize = 20

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            title = it.getString(BundleKeys.titleKey)
            laneId = it.getInt(BundleKeys.idKey)
            picRatio = it.getInt(BundleKeys.picRatioKey, 0)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_lane_detail, container, false)
    }

    /**
     * Loads the current page of the lane; the first page also fills the header
     * image and description and replaces the list.
     */
    private fun loadLanes() {
        loading = true
        // Captured so that onSuccess can tell whether page changed while this request was out.
        val requestedPage = page
        repository.getLaneDetail(laneId, 0, page, object : ResultCallback<GetProgramResponse> {
            override fun onError(e: Throwable?) {
                loading = false
                refreshLayout.isRefreshing = false
                // The next scroll asks for the failed page again instead of skipping it.
                if (page > 1) page--
            }

            // Both callbacks clear loading and stop the refresh spinner before looking at the
            // outcome.
            override fun onSuccess(response: GetProgramResponse?) {
                loading = false
                refreshLayout.isRefreshing = false
                // A reply for a page other than the one now wanted (a pull-to-refresh came
                // meanwhile) is dropped.
                if (requestedPage != page) return

                // A null response or null data leaves the header and list exactly as they were.
                response?.data?.let { lane ->

                    if (page == 1) {
                        // The header is filled only from page 1, so appending later pages never
                        // reloads the image or the text.
                        if (TextUtils.isEmpty(lane.pic))
                            imageView.visibility = View.GONE
                        else
                            Glide.with(AppController.instance)
                                .load(lane.pic)
                                .into(imageView)

                        if (TextUtils.isEmpty(lane.content))
                            textDetail.visibility = View.GONE
                        else
                            textDetail.text = lane.content

                        // Re-arms paging after a refresh. If page 1 comes back empty, hasMore
                        // stays true and the adapter keeps its earlier items.
                        hasMore = true
                        if (lane.data.isNotEmpty()) {
                            adapter.replaceItems(lane.data)
                            // A short page means there is nothing further to load.
                            if (lane.data.size < pageSize) hasMore = false
                        }
                    } else {
                        if (lane.data.isNotEmpty()) {
                            adapter.addItems(lane.data)
                        } else {
                            // Empty result for a later page → end of list. Stop
                            // scrolling from triggering a request every time.
                            hasMore = false
                        }
                    }

                }
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        imageView = view.findViewById(R.id.imageView)
        recyclerView = view.findViewById(R.id.recyclerView)
        refreshLayout = view.findViewById(R.id.refreshLayout)
        scrollView = view.findViewById(R.id.whole_view)

        val session: UserSession = get()

        val mediaManager: MediaManager = get()

        // The adapter gets the same repository instance that this fragment uses for paging.
        adapter = NewsLaneAdapter(getMainActivity(), session, mediaManager, repository)
        adapter.imageRatio = picRatio


        linearLayoutManager = androidx.recyclerview.widget.LinearLayoutManager(getMainActivity())
        recyclerView.layoutManager = linearLayoutManager
        // Lets the outer NestedScrollView do the scrolling, so paging is driven by its scroll
        // listener and not by the RecyclerView.
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.adapter = adapter

        textDetail = view.findViewById(R.id.text_detail)

        refreshLayout.setOnRefreshListener {
            reloadFirstPage()
        }

        scrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v: NestedScrollView,
                                                                    scrollX: Int,
                                                                    scrollY: Int,
                                                                    oldScrollX: Int,
                                                                    oldScrollY: Int ->
            loadMoreOnScroll(v, scrollX, scrollY, oldScrollX, oldScrollY)
        })

        // Requests whatever page holds; that is 1 on a fresh instance.
        loadLanes()
    }

    private fun reloadFirstPage() {
        // Starts over at page 1. hasMore is set to true only after loadLanes has already issued
        // the request.
        page = 1
        loadLanes()
        hasMore = true
    }

    private fun loadMoreOnScroll(
        v: NestedScrollView,
        scrollX: Int,
        scrollY: Int,
        oldScrollX: Int,
        oldScrollY: Int
    ) {
        // No further pages — skip any work entirely.
        if (!hasMore) return
        // The last child of the scroll view holds its content; with no child there is nothing to
        // measure, so nothing loads.
        val child = v.getChildAt(v.childCount - 1)
        if (child == null) return
        // Counts as the bottom once scrollY reaches content height minus viewport height, and only
        // while moving down. For example, with 3000 − 1000 = 2000, a move from 1990 to 2000
        // qualifies.
        if (scrollY >= (child.measuredHeight - v.measuredHeight) &&
            scrollY > oldScrollY
        ) {

            val visibleItemCount = linearLayoutManager.getChildCount()
            val totalItemCount = linearLayoutManager.getItemCount()
            val pastVisibleItems = linearLayoutManager.findFirstVisibleItemPosition()

            // Example: 5 laid-out children plus a first visible position of 15 gives 20, which is
            // at least 20 items, so the next page is due.
            if (visibleItemCount + pastVisibleItems >= totalItemCount) {
                if (!loading && hasMore) {
                    // page is advanced before the request; onError steps it back if that request
                    // fails.
                    page++
                    loadLanes()
                }
            }
        }
    }

    companion object {

        /**
         * Same arguments as createWithRatio, but with an image ratio of 0.
         */
        @JvmStatic
        fun newInstance(laneId: Int, title: String): NewsLaneDetailFragment {
            val fragment = NewsLaneDetailFragment()
            fragment.arguments = Bundle().apply {

                putInt(BundleKeys.idKey, laneId)
                putString(BundleKeys.titleKey, title)
                putInt(BundleKeys.picRatioKey, 0)
            }

            return fragment
        }

        /**
         * Storing these as arguments means onCreate can read laneId, title and picRatio again when
         * Android re-creates the fragment.
         */
        fun createWithRatio(laneId: Int, title: String, imageRatio: Int): NewsLaneDetailFragment {
            val fragment = NewsLaneDetailFragment()
            fragment.arguments = Bundle().apply {

                putInt(BundleKeys.idKey, laneId)
                putString(BundleKeys.titleKey, title)
                putInt(BundleKeys.picRatioKey, imageRatio)
            }

            return fragment
        }
    }

}
