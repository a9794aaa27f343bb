/*
 * Shows one lane's detail: a header image, a description, a paged list of episodes and a button
 * for buying the lane. onCreate reads the id and title from the arguments, and onViewCreated binds
 * the views and calls loadDetail for page 1. Scrolling to the bottom raises page and loads the
 * next page, while pull-to-refresh sets page back to 1. The page-1 reply fills the header; for a
 * paid lane it then asks checkBuyStatus, whose reply sets the button and adapter.paidOnly. The buy
 * button opens a confirm dialog before buyItem is called, and all these steps share the page,
 * loading, hasMore and purchased fields.
 */
package cn.pelsarix.swahilifm.ui.fragment

import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.adapter.EpisodeAdapter
import app.api.RadioApiClient
import app.api.ResultCallback
import app.api.response.GetProgramResponse
import app.api.response.GetVideoResponse
import app.api.response.ItemResponse
import app.model.UserSession
import cn.pelsarix.swahilifm.AppController
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.ui.BaseFragment
import com.bumptech.glide.Glide
import org.koin.android.ext.android.get

class LaneDetailFragment : BaseFragment() {

    companion object {
        @JvmStatic
        fun newInstance(id: Int, title: String): LaneDetailFragment {
            val fragment = LaneDetailFragment()
            val args = Bundle()
            args.putInt("id", id)
            args.putString("title", title)
            args.putInt("picRatio", 0)
            fragment.arguments = args
            return fragment
        }

        fun newInstanceWithRatio(id: Int, title: String, imageRatio: Int): LaneDetailFragment {
            val fragment = LaneDetailFragment()
            val args = Bundle()
            args.putInt("id", id)
            args.putString("title", title)
            args.putInt("picRatio", imageRatio)
            fragment.arguments = args
            return fragment
        }
    }

    private var title: String? = null
    private var laneId: Int = 0
    
    private var picRatio: Int = 0

    private lateinit var imageView: AppCompatImageView
    private lateinit var refreshLayout: SwipeRefreshLayout
    private lateinit var scrollView: NestedScrollView
    private lateinit var recyclerView: RecyclerView
    private lateinit var buttonBuyEpisode: Button
    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var adapter: EpisodeAdapter
    private lateinit var textDetail: TextView

    /**
     * Set while a lane request is outstanding; only onScrolled checks it, so a refresh can start
     * while a load is still running.
     */
    private var loading: Boolean = false
    /**
     * True while the lane costs points and is not yet bought, as reported by checkBuyStatus; its
     * value is copied into adapter.paidOnly.
     */
    private var purchased: Boolean = false

    /**
     * Copied from data.integral in the page-1 reply; it is shown in the dialog message and sent as
     * the amount to buyItem.
     */
    private var episodeCount: Int = 0
    /**
     * page counts from 1. hasMore becomes false when page 1 holds fewer than pageSize items or a
     * later page is empty; pageSize is only compared here and is not sent to the API.
     */
    private var page: Int = 1
    private var hasMore: Boolean = true
    private var pageSize: Int = 20

    // 使用Koin注入
    private val episodeApi: RadioApiClient = get()
    private val userSession: UserSession = get()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val fragmentArgs = arguments
        if (fragmentArgs != null) {
            title = fragmentArgs.getString("title")
            laneId = fragmentArgs.getInt("id")
            picRatio = fragmentArgs.getInt("picRatio", 0)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_lane_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        imageView = view.findViewById(R.id.imageView)
        recyclerView = view.findViewById(R.id.recyclerView)
        refreshLayout = view.findViewById(R.id.refreshLayout)
        scrollView = view.findViewById(R.id.whole_view)
        buttonBuyEpisode = view.findViewById(R.id.button_buy_episode)
        buttonBuyEpisode.setOnClickListener { onBuyClick(it) }

        adapter = EpisodeAdapter(getMainActivity())
        linearLayoutManager = LinearLayoutManager(getMainActivity())
        recyclerView.layoutManager = linearLayoutManager
        // The list scrolls as part of the NestedScrollView, so paging is driven by the scroll
        // view's listener rather than by the RecyclerView.
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.adapter = adapter
        textDetail = view.findViewById(R.id.text_detail)

        refreshLayout.setOnRefreshListener { onRefresh() }
        scrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY -> 
            onScrolled(v, scrollX, scrollY, oldScrollX, oldScrollY) 
        })

        loadDetail()
    }

    /**
     * 购买按钮点击
     * @param view Button
     */
    private fun onBuyClick(view: View) {
        // A user who is not logged in gets a toast and no dialog.
        if (!userSession.isLoggedIn()) {
            Toast.makeText(view.context, R.string.tip_need_login, Toast.LENGTH_SHORT).show()
        } else {
            val builder = AlertDialog.Builder(view.context)
            builder.setTitle(R.string.buy_episodes)
            // episodeCount is still 0 until a page-1 reply for a paid lane has arrived.
            builder.setMessage(getString(R.string.buy_episodes_message, episodeCount))
            builder.setPositiveButton(R.string.yes) { dialog, which -> 
                onBuyConfirmed(dialog, which) 
            }
            builder.setNegativeButton(R.string.no) { dialog, which -> 
                onBuyCancelled(dialog, which) 
            }
            builder.show()
        }
    }

    private fun onBuyConfirmed(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        purchaseEpisode()
    }

    private fun onBuyCancelled(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    /**
     * refresh当前Lane的详情
     */
    private fun onRefresh() {
        // page is reset before loadDetail so that the request asks for page 1; hasMore is set
        // after the call, but the request is asynchronous, so the order does not change the
        // request.
        page = 1
        loadDetail()
        hasMore = true
    }

    private fun onScrolled(v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        if (hasMore) {
            // The last child is the content. Reaching scrollY >= its height minus the viewport
            // height means the bottom is reached; for example, with 3000 px of content and a 1000
            // px viewport this happens from scrollY 2000. Only downward scrolls count.
            val viewAtPosition = v.getChildAt(v.childCount - 1)
            if (viewAtPosition != null && scrollY >= viewAtPosition.measuredHeight - v.measuredHeight && scrollY > oldScrollY) {
                val visibleItemCount = linearLayoutManager.childCount
                val totalItemCount = linearLayoutManager.itemCount
                // Also requires the last laid-out item to reach the item count; for example, 20
                // children starting at position 0 with 20 items gives 20 >= 20.
                if (visibleItemCount + linearLayoutManager.findFirstVisibleItemPosition() >= totalItemCount && !loading && hasMore) {
                    // page is raised before the request; onError lowers it again if the request
                    // fails.
                    page++
                    loadDetail()
                }
            }
        }
    }

    /**
     * refresh当前Lane的详情
     */
    private fun loadDetail() {
        loading = true
        // Captured so that the callback can tell whether page changed while the request was in
        // flight.
        val requestedPage = page
        episodeApi.getLaneDetail(laneId, 0, page, object : ResultCallback<GetProgramResponse> {
            override fun onError(t: Throwable?) {
                loading = false
                // The refresh spinner is stopped whether the request fails or succeeds.
                refreshLayout.isRefreshing = false
                // The next scroll asks for the failed page again instead of skipping it.
                if (page > 1) page--
            }

            override fun onSuccess(response: GetProgramResponse?) {
                loading = false
                refreshLayout.isRefreshing = false
                // A reply for a page other than the one now wanted (a pull-to-refresh came
                // meanwhile) is dropped.
                if (requestedPage != page) return
                // A null response or null data leaves everything except the loading flags
                // unchanged.
                val data = response?.data ?: return

                // Page 1 rebuilds the header and replaces the list; later pages only append.
                if (page == 1) {
                    hasMore = true

                    // Both conditions are needed; for example, isPays 1 with integral 50 puts 50
                    // in the button text and in episodeCount, while integral 0 skips the paid
                    // handling.
                    if (data.isPays == 1 && data.integral > 0) {
                        purchased = true
                        buttonBuyEpisode.text = buttonBuyEpisode.context.getString(R.string.buy_episodes_button, data.integral)
                        episodeCount = data.integral

                        // The status check is asynchronous, so until it replies the button keeps
                        // its layout visibility and purchased stays true.
                        fetchPurchaseStatus()
                    }

                    val picUrl = data.pic
                    if (TextUtils.isEmpty(picUrl)) {
                        imageView.visibility = View.GONE
                    } else {
                        Glide.with(AppController.instance)
                            .load(picUrl)
                            .into(imageView)
                    }

                    if (TextUtils.isEmpty(data.content)) {
                        textDetail.visibility = View.GONE
                    } else {
                        textDetail.text = data.content
                    }

                    if (!data.data.isEmpty()) {
                        adapter.replaceItems(data.data)
                        // A full page of 20 keeps hasMore true; a page of 12 ends paging.
                        if (data.data.size < pageSize) {
                            hasMore = false
                        }
                    }

                    // For a free lane, purchased keeps whatever value it already had.
                    adapter.paidOnly = purchased
                } else if (!data.data.isEmpty()) {
                    adapter.appendItems(data.data)
                } else {
                    // An empty later page ends paging without changing the list.
                    hasMore = false
                }
            }
        })
    }

    /**
     * 调用接口，购买节目
     */
    private fun purchaseEpisode() {
        // Sends laneId and episodeCount along with a fixed first argument.
        episodeApi.buyItem(1, laneId, episodeCount, object : ResultCallback<GetVideoResponse> {
            override fun onError(t: Throwable?) {
                Toast.makeText(buttonBuyEpisode.context, R.string.net_error, Toast.LENGTH_SHORT).show()
            }

            override fun onSuccess(response: GetVideoResponse?) {
                // Only payStatus 1 counts as success; a null response or null data counts as
                // failure.
                val isSuccess = response?.data?.payStatus == 1
                if (isSuccess) {
                    Toast.makeText(buttonBuyEpisode.context, R.string.purchase_success, Toast.LENGTH_SHORT).show()
                    // After a successful buy, all items are unlocked and the buy button is hidden.
                    purchased = false
                    adapter.paidOnly = false
                    buttonBuyEpisode.visibility = View.GONE
                } else {
                    // When payInfo is null, Kotlin's toString on the nullable value shows the text
                    // "null".
                    Toast.makeText(buttonBuyEpisode.context, response?.data?.payInfo.toString(), Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    private fun fetchPurchaseStatus() {
        episodeApi.checkBuyStatus(1, laneId, object : ResultCallback<ItemResponse> {
            // Failures are ignored, so the button and paidOnly stay as page 1 left them.
            override fun onError(t: Throwable?) {}

            override fun onSuccess(response: ItemResponse?) {
                // detailStatus 1 means the lane is already bought, so purchased takes the opposite
                // value and the button is hidden.
                val hasPurchased = response?.data?.detailStatus == 1
                purchased = !hasPurchased
                buttonBuyEpisode.visibility = if (hasPurchased) View.GONE else View.VISIBLE
                adapter.paidOnly = purchased
            }
        })
    }
}
