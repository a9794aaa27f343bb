/*
 * Shows a paged list of news items for one category, with autoplay of inline videos. newInstance
 * puts the category into the arguments and onCreate reads it back. onViewCreated builds the list,
 * pull-to-refresh and scroll listener, then posts the first load. loadNews fetches one page
 * through RadioApiClient, and for page 1 it also shows the cached copy while waiting. showNews
 * either replaces or appends the rows. The fields page, loading and hasMore are shared by the
 * refresh listener, the scroll listener and the request callbacks, and they decide which page is
 * fetched next and whether a fetch may start.
 */
package cn.pelsarix.swahilifm.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.adapter.ContentAdapter
import app.api.RadioApiClient
import app.api.ResultCallback
import app.model.UserSession
import app.viewholder.VideoViewHolder
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.media.MediaManager
import cn.pelsarix.swahilifm.model.CategoryItem
import cn.pelsarix.swahilifm.network.response.GetNewsResponse
import cn.pelsarix.swahilifm.ui.BaseFragment
import cn.pelsarix.swahilifm.util.AutoPlayScrollHelper
import java.lang.ref.WeakReference
import com.shuyu.gsyvideoplayer.GSYVideoManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject

@Suppress("PrivatePropertyName")
class VideoSubFragment: BaseFragment() {


    companion object Factory {
        @JvmStatic
        fun newInstance(categoryItem: CategoryItem): VideoSubFragment {
            val fragment = VideoSubFragment()
            val bundle = Bundle()
            bundle.putSerializable("category",categoryItem)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Stays null when no arguments were given, and then loadNews sends no request.
     */
    private var category: CategoryItem? = null

    private val newsService: RadioApiClient  by inject()

    private val mediaManager: MediaManager = get()

    private val cache: UserSession = get()

    private var lastVisibleItem = 0
    private var totalItemCount = 0
    /**
     * Set by loadNews and cleared by both callbacks, so the scroll listener starts only one page
     * request at a time.
     */
    private var loading = false
    private lateinit var recyclerView: RecyclerView
    private var adapter: ContentAdapter? = null
    private lateinit var layoutManager: LinearLayoutManager
    private var refreshLayout: SwipeRefreshLayout? = null
    private lateinit var helper: AutoPlayScrollHelper
    /**
     * Counts from 1. A scroll moves it up before a load, a refresh sets it back to 1, and a failed
     * request moves it down again.
     */
    private var page = 1
    private var hasMore = true
    private var prefetchDistance = 5

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // A plain cast, so a missing value or a value of another type throws here.
            category = it.getSerializable("category") as CategoryItem
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_news_sub, container, false)
    }

    override fun onDestroyView() {
        refreshLayout?.removeAllViews()
        // The posted first load reads this field through safe calls, so once it is null that load
        // does nothing.
        refreshLayout = null
        super.onDestroyView()
    }

    private fun loadNews() {
        loading = true
        category?.let { category ->
            newsService.getNews(category.id, page, object :
                ResultCallback<GetNewsResponse> {
                // The callback holds the layout and adapter weakly, as they were when the request
                // started. A reply that arrives after the view is destroyed does not keep them
                // alive. It keeps the page it asked for.
                private val layoutRef = WeakReference(refreshLayout)
                private val adapterRef = WeakReference(adapter)
                private val requestedPage = page

                override fun onError(error: Throwable?) {
                    layoutRef.get()?.isRefreshing = false
                    loading = false
                    // The next scroll asks for the failed page again instead of skipping it.
                    if (page > 1) page--
                    Toast.makeText(recyclerView.context, R.string.net_error, Toast.LENGTH_SHORT).show()
                }

                override fun onSuccess(data: GetNewsResponse?) {
                    layoutRef.get()?.isRefreshing = false
                    loading = false
                    // A reply for a page other than the one now wanted (a pull-to-refresh came
                    // meanwhile) is dropped.
                    if (requestedPage != page) return
                    data?.let {
                        // The adapter may already be collected, and then only the hasMore and
                        // toast branches of showNews have an effect. The page that showNews reads
                        // equals requestedPage because of the check above.
                        showNews(adapterRef.get(), it)
                        if (page == 1) {
                            // Only the first page is cached, under "news" plus the category id, so
                            // the next page-1 load can show it at once.
                            cache.storage.put("news" + category.id, it)
                        }
                    }
                }
            })
            if (page == 1) {
                // Show the cached first page while the request is running
                Observable.create<GetNewsResponse> { emitter ->
                    val response: GetNewsResponse? = cache.storage.get("news" + category.id) as? GetNewsResponse
                    // When nothing is cached, only onComplete is emitted and the subscriber draws
                    // nothing. The read runs on the io scheduler and is delivered on the main
                    // thread.
                    response?.let {
                        emitter.onNext(response)
                    }
                    emitter.onComplete()
                }.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe {
                        showNews(adapter, it)
                    }
            }
        }
    }

    private fun showNews(
        contentAdapter: ContentAdapter?,
        response: GetNewsResponse
    ) {
        // Page 1 replaces both the top items and the list. A later page is appended. An empty
        // later page turns off scroll loading until a refresh turns it back on.
        val data = response.data
        if (page == 1) {
            contentAdapter?.updateData(data.top, data.data)
        } else if (data.data.isEmpty()) {
            hasMore = false
            Toast.makeText(recyclerView.context, R.string.no_more_data, Toast.LENGTH_SHORT).show()
        } else {
            contentAdapter?.addData(data.data)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(R.id.recyclerView)
        layoutManager = LinearLayoutManager(mainActivity)
        recyclerView.layoutManager = layoutManager
        adapter = ContentAdapter(mainActivity, cache, mediaManager, newsService)
        recyclerView.adapter = adapter
        refreshLayout = view.findViewById(R.id.refreshLayout)

        // A refresh starts again from page 1 and allows paging again after an empty page had
        // stopped it.
        refreshLayout?.setOnRefreshListener {
            page = 1
            loadNews()
            hasMore = true
        }
        val padding = resources.getDimension(R.dimen.autoPlayVideoPadding)
        // Playback is limited to a band around the middle of the screen. For example, a screen
        // height of 1920 with a padding of 100 gives the range 860 to 1060.
        helper =  AutoPlayScrollHelper(R.id.videoView,(cache.screenHeight/2-padding).toInt(),(cache.screenHeight/2+padding).toInt())

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            private var firstVisibleItem = 0

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int
            ) {
                super.onScrollStateChanged(recyclerView, newState)
                helper.onScrollStateChanged(recyclerView,newState)
            }

            override fun onScrolled(
                recyclerView: RecyclerView,
                dx: Int,
                dy: Int
            ) {
                super.onScrolled(recyclerView, dx, dy)
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
                lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                // Release the playing video once it scrolls out of the visible range
                GSYVideoManager.instance().playPosition.takeIf {it>=0}?.let {
                    val pos = GSYVideoManager.instance().playPosition
                    val tag = GSYVideoManager.instance().playTag
                    // Only players tagged by VideoViewHolder are released. The backFromWindowFull
                    // check keeps a video that is just coming back from fullscreen.
                    if (tag ==  VideoViewHolder.TAG) {
                        if ((pos < firstVisibleItem || pos > lastVisibleItem) && !GSYVideoManager.backFromWindowFull(
                                requireActivity()
                            )
                        ) {
                            GSYVideoManager.releaseAllVideos()
                            // Rebinds the row that held the released player.
                            adapter?.notifyItemChanged(pos)
                        }
                    }
                }
                helper.onScroll(recyclerView,firstVisibleItem,lastVisibleItem,lastVisibleItem-firstVisibleItem)
                totalItemCount = (layoutManager).itemCount
                // Loads ahead of the end of the list. For example, with 20 items and position 15
                // as the last visible one, 20 <= 15 + 5 is true, so the next page is requested.
                if (!loading && totalItemCount <= (lastVisibleItem + prefetchDistance)) {
                    if (hasMore) {
                        // Moved up before the request goes out, and onError moves it back so that
                        // the same page is tried again.
                        page++
                        loadNews()
                    }
                }
            }
        })


        // Posting runs the first load and the spinner on a later turn of the UI thread, after
        // onViewCreated has returned.
        refreshLayout?.post {
            refreshLayout?.isRefreshing = true
            loadNews()
        }
    }


}
