/*
 * Shows a paged list of point records for one record type, loaded through the injected
 * RadioApiClient. The type is set by newInstance as an argument and read back in onCreate.
 * onViewCreated wires the views and then loads page 1. Pull-to-refresh resets page to 1, and a
 * scroll listener bumps page and calls loadData near the end of the list. loadData and its
 * callback share page, isLoading and hasMore: page 1 replaces the adapter contents, later pages
 * append, and a short first page or an empty later page stops further scroll loads.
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
import app.adapter.PointRecordAdapter
import app.api.RadioApiClient
import app.api.ResultCallback
import app.api.response.PointRecordListResponse
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.ui.BaseFragment
import cn.pelsarix.swahilifm.ui.view.SlideRecyclerView
import kotlin.jvm.JvmStatic
import org.koin.android.ext.android.inject
import toast.ToastUtil

class PointRecordSubFragment : BaseFragment() {
    private lateinit var recyclerView: SlideRecyclerView
    private lateinit var refreshLayout: SwipeRefreshLayout
    private lateinit var textTip: TextView
    private lateinit var imageTip: ImageView
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var adapter: PointRecordAdapter
    /**
     * Record type sent with every request; stays 1 until onCreate reads the argument, and
     * Bundle.getInt yields 0 if the key is absent.
     */
    var type = 1
    /**
     * One-based page number of the latest request, advanced by the scroll listener and reset to 1
     * on refresh.
     */
    private var page = 1
    /**
     * Cleared when page 1 is shorter than pageSize or a later page comes back empty; set back to
     * true only by a non-empty page 1.
     */
    private var hasMore = true
    /**
     * Set before each request and cleared in both callbacks, so the scroll listener does not start
     * a second request while one is pending.
     */
    private var isLoading = false
    private var lastVisiblePosition = 0 // 最后一个可见item的位置
    private var totalItemCount = 0 // 所有item的数量
    /**
     * With 20 items loaded, the next page is requested once the last visible position reaches 15,
     * since 20 <= 15 + 5.
     */
    private var threshold = 5 // 触发加载数据的阈值
    private val service by inject<RadioApiClient>()
    /**
     * Compared only with the size of page 1; a first page of 12 items sets hasMore to false.
     */
    private var pageSize = 20

    companion object {
        @JvmStatic
        fun newInstance(type: Int): PointRecordSubFragment {
            val fragment = PointRecordSubFragment()
            val args = Bundle()
            // The key must stay "type" to match the read in onCreate.
            args.putInt("type", type)
            fragment.arguments = args
            return fragment
        }


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // arguments is null when the fragment is built without newInstance, leaving type at 1.
        arguments?.let {
            type = it.getInt("type")

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_favorite, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(R.id.recycler_view)

        refreshLayout = view.findViewById(R.id.refreshLayout)
        textTip = view.findViewById(R.id.text_empty)
        imageTip = view.findViewById(R.id.image_empty)
        // Refresh resets to the first page so onSuccess replaces the list instead of appending.
        refreshLayout.setOnRefreshListener {
            this.page = 1
            loadData()
        }

        adapter = PointRecordAdapter()

        layoutManager = LinearLayoutManager(activity)

        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // findLastVisibleItemPosition returns -1 when no item is shown.
                totalItemCount = layoutManager.itemCount
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition()
                // 判断是否滑动到底部，并且还有更多数据
                if (!isLoading && totalItemCount <= (lastVisiblePosition + threshold) && hasMore) {
                    // 记载更多数据
                    page++
                    loadData()
                }
            }
        })

        // Initial load of page 1, placed after the views and adapter exist because the callback
        // touches refreshLayout and the adapter.
        loadData()

    }

    private fun loadData() {
        isLoading = true
        service.getMyPointRecords(
            type, page,
            object : ResultCallback<PointRecordListResponse> {
                override fun onError(e: Throwable?) {
                    refreshLayout.isRefreshing = false
                    isLoading = false
                    // Stepping the page back lets the next scroll ask for the same page again.
                    if (page > 1) page -= 1
                    // Without an attached activity only the toast is skipped; the spinner,
                    // isLoading and page are already restored.
                    val context = activity ?: return
                    ToastUtil.makeText(context, getString(R.string.net_error), Toast.LENGTH_SHORT)
                        .show()
                }

                override fun onSuccess(result: PointRecordListResponse?) {
                    refreshLayout.isRefreshing = false
                    isLoading = false
                    // A null response or null data leaves the list and hasMore unchanged.
                    val data = result?.data ?: return
                    if (page == 1) {
                        if (data.isNotEmpty()) {
                            textTip.visibility = View.GONE
                            imageTip.visibility = View.GONE
                            hasMore = true
                        }
                        // Runs even for an empty page 1, which clears the list.
                        adapter.replaceItems(data)

                        // 获取的数据少于每页数量时 没有更多数据
                        if (data.size < pageSize) {
                            hasMore = false
                        }
                    } else {
                        // An empty later page ends scroll loading, and page keeps that empty
                        // page's number.
                        if (data.isEmpty()) {
                            hasMore = false
                            val context = activity ?: return
                            ToastUtil.makeText(
                                context,
                                getString(R.string.no_more_data),
                                Toast.LENGTH_SHORT
                            ).show()
                            return
                        }
                        // Non-empty later pages are appended even when shorter than pageSize, so
                        // paging continues until an empty page arrives.
                        adapter.appendItems(data)
                    }


                }


            }
        )
    }

    /**
     * Shows the empty-state text and image that onSuccess hides when page 1 has data.
     */
    private fun showEmptyTip() {
        textTip.visibility = View.VISIBLE
        imageTip.visibility = View.VISIBLE
    }
}
