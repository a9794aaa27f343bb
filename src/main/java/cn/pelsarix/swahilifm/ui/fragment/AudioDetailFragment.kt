/*
 * Shows the detail of one lane, with a header picture, a text body and a paged list of items from
 * RadioApiClient, inside a NestedScrollView with pull-to-refresh. onCreate reads the lane id and
 * title from the arguments, and onViewCreated binds the views and requests page 1. After that,
 * pull-to-refresh reloads page 1 and reaching the bottom of the scroll view requests the next
 * page. The page, hasMore and loading fields are shared by the scroll listener, the refresh
 * listener and the reply callback. Together they stop duplicate requests, end paging and drop
 * replies for a page that is no longer wanted.
 */
package cn.pelsarix.swahilifm.ui.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cn.pelsarix.swahilifm.AppController
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.media.MediaManager
import cn.pelsarix.swahilifm.ui.BaseFragment

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import org.koin.android.ext.android.get

import app.adapter.NewsLaneAdapter
import app.api.RadioApiClient
import app.api.ResultCallback
import app.api.response.GetProgramResponse
import app.model.UserSession
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class AudioDetailFragment : BaseFragment() {

    /**
     * Stores the id and title in the arguments bundle under the keys "id" and "title", which
     * onCreate reads back, so they survive when the fragment is recreated.
     */
    companion object {
        @JvmStatic
        fun newInstance(id: Int, title: String) =
                AudioDetailFragment().apply {
                    arguments = Bundle().apply {
                        putInt("id", id)
                        putString("title", title)
                    }
                }
    }

    private var title: String? = null
    /**
     * Stays 0 when no arguments were set, and is sent as the lane id in every request.
     */
    private var contentId: Int = 0
    private lateinit var imageView: AppCompatImageView
    private lateinit var imageViewTop: AppCompatImageView
    private lateinit var refreshLayout: SwipeRefreshLayout
    private lateinit var scrollView: NestedScrollView
    private lateinit var recyclerView: RecyclerView
    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var adapter: NewsLaneAdapter
    private lateinit var textDetail: TextView
    private lateinit var imagePlayAll: ImageView
    private lateinit var textPlayAll: TextView
    private lateinit var divide: View

    private val service: RadioApiClient = get()
    private val mediaManager: MediaManager = get()

    /**
     * The page is counted from 1 and is raised by the scroll listener before a request is sent. A
     * failed request lowers it again, so the same page is asked for next time.
     */
    private var page = 1
    private var hasMore = true
    /**
     * Only the first page is compared with this size. Later pages end paging only when they come
     * back empty.
     */
    private var pageSize = 20
    /**
     * Set while a request is pending so the scroll listener does not start a second one.
     */
    private var loading = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            title = it.getString("title")
            contentId = it.getInt("id")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_lane_audio_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        imageView = view.findViewById(R.id.imageView)

        imageViewTop = view.findViewById(R.id.imageViewTop)
        recyclerView = view.findViewById(R.id.recyclerView)
        refreshLayout = view.findViewById(R.id.refreshLayout)
        scrollView = view.findViewById(R.id.whole_view)

        imagePlayAll = view.findViewById(R.id.image_play_all)
        textPlayAll = view.findViewById(R.id.text_play_all)

        divide = view.findViewById(R.id.divide)
        imagePlayAll.visibility = View.GONE
        textPlayAll.visibility = View.GONE
        divide.visibility = View.GONE

        val session: UserSession = get()
        adapter = NewsLaneAdapter(mainActivity, session, mediaManager, service)
        linearLayoutManager = LinearLayoutManager(mainActivity)

        recyclerView.layoutManager = linearLayoutManager
        // The outer NestedScrollView does all the scrolling, which is why paging listens to
        // scrollView rather than to the RecyclerView.
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.adapter = adapter

        textDetail = view.findViewById(R.id.text_detail)

        // hasMore is set to true after loadData is called, and the page-1 reply can set it back to
        // false if that page is short.
        refreshLayout.setOnRefreshListener {
            page = 1
            loadData()
            hasMore = true
        }

        // Loads the next page once the scroll view reaches the bottom of the list
        scrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, _, scrollY, _, oldScrollY ->
            if (hasMore) {
                // The last child holds the whole content. The bottom is reached when scrollY
                // reaches the child's height minus the viewport height: with a 3000 px child and a
                // 1200 px viewport this happens at scrollY 1800, and only while scrolling down.
                val view = v.getChildAt(v.childCount - 1)

                if (view != null)
                    if (scrollY >= (view.measuredHeight - v.measuredHeight) && scrollY > oldScrollY) {
                        val visibleItemCount = linearLayoutManager.childCount
                        val totalItemCount = linearLayoutManager.itemCount
                        val pastVisibleItems = linearLayoutManager.findFirstVisibleItemPosition()

                        // For example, a first visible position of 5 plus 15 visible items reaches
                        // an item count of 20, so the last item is on screen.
                        if (visibleItemCount + pastVisibleItems >= totalItemCount) {
                            if (!loading && hasMore) {
                                page++
                                loadData()
                            }
                        }
                    }
            }
        })



        loadData()
    }

    private fun loadData() {
        loading = true
        // Records the page this request is for, so the reply can be compared with page when it
        // arrives.
        val requestedPage = page
        service.getLaneDetail(contentId, 0, page, object : ResultCallback<GetProgramResponse> {
            override fun onSuccess(result: GetProgramResponse?) {
                loading = false
                // The spinner stops and loading is cleared for every reply, including replies that
                // are then dropped.
                refreshLayout.isRefreshing = false
                // A reply for a page other than the one now wanted (a pull-to-refresh came
                // meanwhile) is dropped.
                if (requestedPage != page) return

                result?.let { baseResponse ->
                    baseResponse.data?.let { data ->
                        if (page == 1) {

                            // A null or empty picture hides only imageView, and imageViewTop keeps
                            // whatever it showed before.
                            if (TextUtils.isEmpty(data.pic)) {
                                imageView.visibility = View.GONE
                            } else {
                                // The application instance is used as the Glide context, so the
                                // load is not tied to this fragment's lifecycle.
                                Glide.with(AppController.instance)
                                        .load(data.pic)
                                        .placeholder(R.mipmap.placeholder)
                                        .dontTransform()
                                        .into(imageView)


                                // The same picture is drawn again into the top view through
                                // RoundedCornersTransformation.
                                Glide.with(AppController.instance)
                                        .load(data.pic)
                                        .apply(RequestOptions.bitmapTransform(RoundedCornersTransformation(70, 10)))
                                        .into(imageViewTop)


                            }

                            // The body text is set only from the first page's reply.
                            textDetail.text = data.content

                            // An empty first page leaves the current items and hasMore as they
                            // are. A first page of 12 items is below pageSize (20), so hasMore
                            // becomes false.
                            if (data.data.isNotEmpty()) {
                                adapter.replaceItems(data.data)
                                if (data.data.size < pageSize)
                                    hasMore = false
                            }

                        } else if (data.data.isNotEmpty()) {
                            // Items from later pages are appended after those already shown.
                            adapter.addItems(data.data)
                        } else {
                            hasMore = false

                        }


                    }
                }
            }

            override fun onFailure(e: Throwable?) {
                loading = false
                refreshLayout.isRefreshing = false
                // The next scroll asks for the failed page again instead of skipping it.
                if (page > 1) page--
            }
        })
    }

}
