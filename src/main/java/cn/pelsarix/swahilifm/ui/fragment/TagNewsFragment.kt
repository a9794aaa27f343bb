/*
 * Shows the news items for one tag id as a list that pages forward on scroll and resets on
 * pull-to-refresh. newInstance puts the id and title into the arguments, and onCreate reads them
 * back. onViewCreated builds the list and starts the first load. After that, both the scroll
 * listener and the refresh listener call loadNews. The listeners and loadNews's callback share
 * page, isLoading and hasMore: the callback clears isLoading and may clear hasMore, and those two
 * flags decide whether the next scroll fetches another page.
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
import app.adapter.NewsLaneAdapter
import app.api.RadioApiClient
import app.api.ResultCallback
import app.api.response.GetSearchResponse
import app.model.UserSession
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.media.MediaManager
import cn.pelsarix.swahilifm.ui.BaseFragment
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject

// TAG新闻Fragment，显示同一标签下内容
class TagNewsFragment : BaseFragment() {
    private lateinit var recyclerView: RecyclerView
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var refreshLayout: SwipeRefreshLayout
    private lateinit var adapter: NewsLaneAdapter
    /**
     * Stays 0 if the fragment has no arguments, because getInt falls back to 0.
     */
    private var tagId = 0
    private var title: String? = null
    private val contentService: RadioApiClient by inject()
    /**
     * This is the 1-based number of the page most recently requested; the scroll listener raises
     * it before calling loadNews.
     */
    private var page = 1
    private var lastVisibleItem = 0
    private var totalItemCount = 0
    private var isLoading = false
    private var hasMore = true
    /**
     * With 40 items loaded and item 35 the last visible one, 40 <= 35 + 5, so the next page is
     * fetched.
     */
    private val preloadThreshold = 5
    private val mediaManager: MediaManager = get()
    /**
     * This is used only to judge whether the first page was also the last; it is not sent with the
     * request.
     */
    private val pageSize = 20

    companion object {

        // 创建Fragment实例（Java静态方法兼容）
        @JvmStatic
        fun newInstance(id: Int, title: String): TagNewsFragment {
            val fragment = TagNewsFragment()
            // The keys "id" and "title" must match the ones onCreate reads.
            fragment.arguments = Bundle().apply {
                putInt("id", id)
                putString("title", title)
            }
            return fragment
        }
    }

    private fun refreshFirstPage(fragment: TagNewsFragment) {
        // Resetting page to 1 makes onSuccess replace the list rather than append to it; paging
        // starts again from there.
        fragment.page = 1
        fragment.hasMore = true
        fragment.loadNews()
    }

    // 初始化参数
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.apply {
            title = getString("title")
            tagId = getInt("id")
        }
    }

    // 创建根视图
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_tag_news, container, false)
    }

    // 加载新闻数据
    private fun loadNews() {
        isLoading = true
        // The page is captured at request time so that onSuccess can tell whether a refresh has
        // reset page since then.
        val requestedPage = page
        contentService.fetchTagNews(tagId, page, object : ResultCallback<GetSearchResponse> {

            override fun onFailure(e: Throwable?) {
                // Both the refresh spinner and the loading flag are cleared, so a failed request
                // never leaves the list stuck.
                refreshLayout.isRefreshing = false
                isLoading = false
                // The next scroll asks for the failed page again instead of skipping it.
                if (page > 1) page--
                Toast.makeText(refreshLayout.context, R.string.net_error, Toast.LENGTH_SHORT).show()
            }

            override fun onSuccess(data: GetSearchResponse?) {
                refreshLayout.isRefreshing = false
                // isLoading is cleared before the stale check, so even a dropped reply lets
                // scrolling load again.
                isLoading = false
                // A reply for a page other than the one now wanted (a pull-to-refresh came
                // meanwhile) is dropped.
                if (requestedPage != page) return
                // A null response or null data leaves both the list and hasMore unchanged.
                data?.let {
                    it.data?.let { newData ->
                        if (page == 1) {
                            adapter.replaceItems(newData)
                            // A first page of, say, 12 items is below 20, so scrolling will not
                            // request page 2.
                            if (newData.size < pageSize) hasMore = false
                        } else {
                            // Pages after the first stop paging only when they come back empty,
                            // not when they are short.
                            if (newData.isEmpty()) {
                                hasMore = false
                                Toast.makeText(refreshLayout.context, R.string.no_more_data, Toast.LENGTH_SHORT).show()
                            } else {
                                adapter.addItems(newData)
                            }
                        }
                    }
                }
            }
        })
    }

    // 视图创建后初始化
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView = view.findViewById(R.id.recycler_view)
        refreshLayout = view.findViewById(R.id.refreshLayout)
        // A refresh runs even while another load is in flight; the older reply is then dropped by
        // the page check in onSuccess.
        refreshLayout.setOnRefreshListener { refreshFirstPage(this) }

        val userSession: UserSession = get()
        adapter = NewsLaneAdapter(activity, userSession, mediaManager, contentService)
        adapter.favoriteEnabled = false
        layoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter

        // 滚动到接近底部时加载下一页
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // This counts the adapter's current items, so it grows as pages are appended.
                totalItemCount = layoutManager.itemCount
                lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                // All three conditions must hold: no load in flight, the end of the list near, and
                // more pages still expected.
                if (!isLoading && totalItemCount <= (lastVisibleItem + preloadThreshold) && hasMore) {
                    page++
                    loadNews()
                }
            }
        })

        // 初次加载
        loadNews()
    }
}
