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
import app.adapter.NotificationAdapter
import app.api.RadioApiClient
import app.api.ResultCallback
import app.api.response.GetNotificationResponse
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.ui.BaseFragment
import org.koin.android.ext.android.get

/**
 * The user's notifications, page by page; a tap opens the item through HandleClick.
 */
class NotificationFragment : BaseFragment() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var refreshLayout: SwipeRefreshLayout
    private lateinit var textTip: TextView
    private lateinit var imageTip: ImageView
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var adapter: NotificationAdapter
    private val api: RadioApiClient = get()
    private var page = 1
    private var hasMore = true
    private var loading = false
    private val visibleThreshold = 5
    private val pageSize = 20

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_notification, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(R.id.recycler_view)
        refreshLayout = view.findViewById(R.id.refreshLayout)
        textTip = view.findViewById(R.id.text_empty)
        imageTip = view.findViewById(R.id.image_empty)
        refreshLayout.setOnRefreshListener {
            page = 1
            hasMore = true
            loadData()
        }
        adapter = NotificationAdapter(activity, get(), get())
        layoutManager = LinearLayoutManager(activity)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (!loading && hasMore && layoutManager.itemCount <= layoutManager.findLastVisibleItemPosition() + visibleThreshold) {
                    page++
                    loadData()
                }
            }
        })
        loadData()
    }

    private fun loadData() {
        loading = true
        val requested = page
        api.getNotifications(requested, object : ResultCallback<GetNotificationResponse> {
            override fun onSuccess(response: GetNotificationResponse?) {
                refreshLayout.isRefreshing = false
                loading = false
                val data = response?.data ?: return
                if (requested == 1) {
                    val empty = data.isEmpty()
                    textTip.visibility = if (empty) View.VISIBLE else View.GONE
                    imageTip.visibility = if (empty) View.VISIBLE else View.GONE
                    adapter.replaceItems(data)
                    hasMore = data.size >= pageSize
                } else if (data.isEmpty()) {
                    hasMore = false
                    Toast.makeText(context, R.string.no_more_data, Toast.LENGTH_SHORT).show()
                } else {
                    adapter.appendItems(data)
                }
            }

            override fun onError(e: Throwable?) {
                refreshLayout.isRefreshing = false
                loading = false
                // The page that failed is asked for again by the next scroll.
                if (requested > 1) page = requested - 1
                Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show()
            }
        })
    }

    companion object {
        @JvmStatic
        fun newInstance(): NotificationFragment {
            return NotificationFragment()
        }
    }
}
