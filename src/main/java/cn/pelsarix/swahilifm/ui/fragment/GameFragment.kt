/*
 * Shows a paged list of games fetched from the injected RadioApiClient, with pull-to-refresh and
 * loading of more rows on scroll. onViewCreated wires the views, adapter and listeners, then asks
 * for the first page. The scroll listener moves page forward and calls loadGames near the end of
 * the list, while the refresh listener goes back to page 1. The fields page, hasMore and loading
 * are shared by all these paths: loading stops overlapping requests from scrolling, hasMore stops
 * further pages, and page decides whether a reply replaces or extends the adapter's list.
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
import app.adapter.GameAdapter
import app.api.RadioApiClient
import app.api.ResultCallback
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.network.response.GetGameListResponse
import cn.pelsarix.swahilifm.ui.BaseFragment
import cn.pelsarix.swahilifm.ui.view.SlideRecyclerView
import org.koin.android.ext.android.inject

class GameFragment : BaseFragment(){

    private lateinit var recyclerView: SlideRecyclerView
    private var totalItemCount = 0
    private var lastVisiblePosition = 0
    private var loading = false
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var refreshLayout:SwipeRefreshLayout
    private lateinit var adapter:GameAdapter
    private lateinit var imageTip:ImageView
    private lateinit var textTip:TextView
    private var page = 1
    private var hasMore = true
    /**
     * How close the last visible row may come to the end of the list, in rows, before the next
     * page is requested.
     */
    private var visibleThreshold = 5
    /**
     * A first page shorter than this means there are no further pages.
     */
    private var pageSize = 20
    val gameService: RadioApiClient by inject()
    /**
     * Resetting to page 1 makes the next response replace the list instead of appending to it;
     * paging starts again from there.
     */
    private fun reloadFromFirstPage() {
        page = 1
        hasMore = true
        loadGames()
    }

    companion object {
        @JvmStatic
        fun newInstance(): GameFragment {
            return GameFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return  inflater.inflate(R.layout.fragment_favorite, container, false)


    }


    fun loadGames(){
        loading = true
        // The page number is captured here so the callback can tell whether page changed while the
        // request was in flight.
        val requestedPage = page
        gameService.getGameList(page,object :ResultCallback<GetGameListResponse>{
            override fun onSuccess(response: GetGameListResponse?) {
                // The spinner and the loading flag are cleared before the stale-reply check, so a
                // dropped reply still lets scrolling request pages again.
                refreshLayout.isRefreshing = false
                loading = false
                // A reply for a page other than the one now wanted (a pull-to-refresh came
                // meanwhile) is dropped.
                if (requestedPage != page) return
                response?.let {
                    it.data?.let {
                        // Page 1 replaces the list. An empty first page leaves the empty-tip views
                        // as they were.
                        if (page==1) {
                            if (!it.isEmpty()){
                                textTip.visibility = View.GONE
                                imageTip.visibility = View.GONE
                            }
                            adapter.replaceItems(it)
                            // For example, a first page of 12 items is under 20, so hasMore
                            // becomes false and scrolling never asks for page 2.
                            if(it.size <pageSize ){
                                hasMore = false
                            }
                        } else{

                            // On later pages only an empty reply ends paging. A short but
                            // non-empty page keeps hasMore true, so the next scroll asks for one
                            // more page.
                            if (it.isEmpty()){
                                hasMore = false
                                Toast.makeText(refreshLayout.context,R.string.no_more_data,Toast.LENGTH_SHORT).show()
                            }else
                                adapter.appendItems(it)
                        }

                    }
                }
            }

            override fun onError(e: Throwable?) {
                refreshLayout.isRefreshing = false
                loading = false
                // Stepping the page back lets the next scroll ask for the same page again.
                if (page > 1) page -= 1
                Toast.makeText(refreshLayout.context,R.string.net_error,Toast.LENGTH_SHORT).show()//网络错误
            }

        })
    }

    fun showEmptyTip(){
        textTip.visibility = View.VISIBLE
        imageTip.visibility = View.VISIBLE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(R.id.recycler_view)
        refreshLayout = view.findViewById(R.id.refreshLayout)
        textTip = view.findViewById(R.id.text_empty)
        imageTip = view.findViewById(R.id.image_empty)
        refreshLayout.setOnRefreshListener { reloadFromFirstPage() }
        adapter = GameAdapter()
        layoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                totalItemCount = layoutManager.getItemCount()
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition()
                // For example, with 20 items and the last visible position at 15, 20 <= 15 + 5
                // holds, so page 2 is requested. The loading check keeps repeated scroll events
                // from sending more requests while one is pending.
                if (!loading && totalItemCount <= (lastVisiblePosition + visibleThreshold)) {
                    if (hasMore) {
                        // The page is raised before the request is sent, and onError lowers it
                        // again if the request fails.
                        page++
                        loadGames()
                    }

                }
            }
        })
        // The first request is sent only after the adapter and refreshLayout are assigned, because
        // the callbacks use both.
        loadGames()
    }


}
