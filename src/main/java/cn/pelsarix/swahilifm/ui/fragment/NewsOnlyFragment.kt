/*
 * Shows one category's news as a paged list with pull-to-refresh and load-more on scroll. loadNews
 * asks the API client for the current page, and for page 1 it also reads a stored copy from the
 * session storage on an IO thread and renders it on the main thread. renderNews replaces the list
 * for page 1 and appends items for later pages. The fields page, loading and hasMore are shared by
 * the refresh listener, the scroll listener, the network callbacks and the sign-out event. The
 * first load is posted from onViewCreated, and the EventBus subscription lasts from onStart to
 * onStop.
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
import app.adapter.FeedAdapter
import app.api.RadioApiClient
import app.api.ResultCallback
import app.model.UserSession
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.media.MediaManager
import cn.pelsarix.swahilifm.model.CategoryItem
import cn.pelsarix.swahilifm.network.response.GetNewsResponse
import cn.pelsarix.swahilifm.ui.BaseFragment
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject
import org.greenrobot.eventbus.EventBus
import toast.ToastUtil

class NewsOnlyFragment : BaseFragment() {
    private var category: CategoryItem? = null
    /**
     * Both are refreshed on every scroll callback and only feed the load-more test.
     */
    private var lastVisibleItem: Int = 0
    private var totalItemCount: Int = 0
    /**
     * Set when a request starts and cleared in either callback, so scrolling cannot start a second
     * request while one is pending.
     */
    private var loading: Boolean = false
    private lateinit var recyclerView: RecyclerView
    private lateinit var layoutManager: LinearLayoutManager
    private var swipeRefreshLayout: SwipeRefreshLayout? = null

    private var newsAdapter: FeedAdapter? = null
    private var wideImage = false
    private var plan = 0
    /**
     * Starts at 1. Scrolling raises it, refresh and sign-out reset it, and a failure on a later
     * page lowers it.
     */
    private var page = 1
    private var hasMore = true
    /**
     * With 20 items, a new page is requested once the last visible position reaches 15, because 20
     * <= 15 + 5.
     */
    private var visibleThreshold = 5

    private val newsService: RadioApiClient by inject()
    private val mediaManager: MediaManager by inject()
    private val cache: UserSession by inject()

    companion object {
        // Only "category" is stored here, so onCreate falls back to false for wideImage and 0 for
        // plan.
        fun newInstance(item: CategoryItem): NewsOnlyFragment {
            val fragment = NewsOnlyFragment()
            val bundle = Bundle()
            bundle.putSerializable("category", item)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            // The arguments must hold a CategoryItem under this key, since the cast is to a
            // non-null type.
            category = it.getSerializable("category") as CategoryItem
            wideImage = it.getBoolean("wideImage", false)
            plan = it.getInt("plan", 0)
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_news_only, container, false)
    }

    override fun onDestroyView() {
        // The adapter and refresh layout references are dropped here, and pending callbacks reach
        // both only through weak references.
        swipeRefreshLayout?.removeAllViews()
        swipeRefreshLayout = null
        super.onDestroyView()

        newsAdapter = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(R.id.recycler_view)
        swipeRefreshLayout = view.findViewById(R.id.refreshLayout)

        swipeRefreshLayout?.apply {
            // A refresh reloads from page 1. renderNews sets hasMore to true again for page 1 as
            // well.
            setOnRefreshListener {
                page = 1
                loadNews()
                hasMore = true
            }
        }

        newsAdapter = FeedAdapter(activity, mediaManager, cache, newsService)
        newsAdapter?.wideHeader = wideImage
        newsAdapter?.plan = plan

        layoutManager = LinearLayoutManager(activity)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = newsAdapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(rv, dx, dy)
                totalItemCount = layoutManager.itemCount
                lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                // Loading is skipped while a request is pending or after an empty later page has
                // set hasMore to false.
                if (!loading && totalItemCount <= lastVisibleItem + visibleThreshold) {
                    if (hasMore) {
                        page += 1
                        loadNews()
                    }
                }
            }
        })
        // The task is posted to the refresh layout, so the spinner and the first load run only
        // after that view is attached.
        val loadTask = Runnable {
            swipeRefreshLayout?.apply {
                isRefreshing = true
            }
            loadNews()
        }
        swipeRefreshLayout?.post(loadTask)
    }

    private fun loadNews() {
        loading = true
        category?.let { category ->
            newsService.getNews(category.id, page,
                object: ResultCallback<GetNewsResponse>{
                    // These values are captured when the callback object is built. requestedPage
                    // therefore keeps the page that this request was made for.
                    val refreshLayoutRef = WeakReference(swipeRefreshLayout)
                    val adapterRef = WeakReference(newsAdapter)
                    val requestedPage = page
                    /**
                     * 请求失败回调
                     */
                    public override fun onFailure(error: Throwable?) {
                        refreshLayoutRef.get()?.isRefreshing = false
                        loading = false
                        // The next scroll asks for the failed page again instead of skipping it.
                        if (page > 1) page--
                        activity?.let { ToastUtil.makeText(it, getString(R.string.net_error), Toast.LENGTH_SHORT).show() }

                    }

                    public override fun onSuccess(data: GetNewsResponse?) {
                        refreshLayoutRef.get()?.isRefreshing = false
                        loading = false
                        // A reply for a page other than the one now wanted (a pull-to-refresh came
                        // meanwhile) is dropped.
                        if (requestedPage != page) return
                        if (data != null) {
                            val adapter = adapterRef.get()
                            renderNews(adapter, data)

                            // 缓存新闻列表
                            if (page == 1 && data.data.data.isNotEmpty()) {
                                cache.storage.put("news${category.id}", data)
                            }
                        }
                    }
                })
            // The stored copy is rendered through the current adapter. Nothing is emitted when the
            // key is absent or holds another type.
            if (page == 1) {
                Observable.create<GetNewsResponse> {
                        emitter ->
                    val data = cache.storage["news${category.id}"]
                    if (data is GetNewsResponse) {
                        emitter.onNext(data)
                    }
                    emitter.onComplete()
                }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { renderNews(newsAdapter, it) }
            }

        }
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    private fun renderNews(adapter: FeedAdapter?, data: GetNewsResponse) {
        val news = data.data
        // The current page field decides between replacing and appending, not the page the data
        // came from.
        if (page == 1) {
            hasMore = true
            if (news.data.isNotEmpty()) {
                adapter?.setData(news.top, news.data)
            } else {
                activity?.let { ToastUtil.makeText(it, getString(R.string.no_more_data), Toast.LENGTH_SHORT).show() }
            }
        } else {
            // An empty later page stops load-more until a refresh or sign-out resets the list to
            // page 1.
            if (news.data.isEmpty()) {
                hasMore = false
                activity?.let { ToastUtil.makeText(it, getString(R.string.no_more_data), Toast.LENGTH_SHORT).show() }
            } else {
                adapter?.appendItems(news.data)
            }
        }
    }

    /**
     * The handler runs on the main thread. Only the "signOut" string reloads the list from page 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(message: String?) {
        // 退登后重新加载数据
        if (message == "signOut") {
            page = 1
            loadNews()
        }
    }

    /**
     * Unregistering here pairs with the registration in onStart, so events arrive only while the
     * fragment is started.
     */
    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }
}
