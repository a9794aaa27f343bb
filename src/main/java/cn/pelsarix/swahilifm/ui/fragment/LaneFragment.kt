/*
 * Shows one category's lane list in a swipe-to-refresh RecyclerView and stops inline video
 * playback once the playing row scrolls off screen. The category comes from the arguments that
 * newInstance writes and onCreate reads back. onViewCreated builds the adapter and starts the
 * first load through a posted call. loadContent asks the network for fresh data and, alongside it,
 * reads a stored copy kept under "list" plus the category id. Both results pass through
 * insertSectionTitle before they reach the adapter, and each successful network response is
 * written back under that same key for the next load.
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

import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.media.MediaManager
import cn.pelsarix.swahilifm.model.CategoryItem
import cn.pelsarix.swahilifm.model.LaneItem
import cn.pelsarix.swahilifm.network.response.GetNavigateContentResponse
import cn.pelsarix.swahilifm.ui.BaseFragment

import app.viewholder.VideoViewHolder
import app.adapter.LaneAdapter
import app.model.UserSession
import app.api.ResultCallback
import app.api.RadioApiClient

import com.shuyu.gsyvideoplayer.GSYVideoManager

import java.lang.ref.WeakReference

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject

class LaneFragment : BaseFragment() {

    companion object {
        @JvmStatic
        fun newInstance(categoryItem: CategoryItem): LaneFragment {
            val fragment = LaneFragment()
            val bundle = Bundle()
            // The key must match the one onCreate reads back.
            bundle.putSerializable("category", categoryItem)
            fragment.setArguments(bundle)
            return fragment
        }
    }

    private var category: CategoryItem? = null
    private lateinit var recyclerView: RecyclerView
    private var refreshLayout: SwipeRefreshLayout? = null
    private var adapter: LaneAdapter? = null
    /**
     * Resolved lazily on first use, while mediaManager and cache below are resolved when the
     * fragment is constructed.
     */
    private val repository: RadioApiClient by inject()
    private val mediaManager: MediaManager = get()
    private val cache: UserSession = get()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle: Bundle? = getArguments()
        if(bundle != null){
            // Without arguments, category stays null and loadContent does nothing.
            category = bundle.getSerializable("category") as CategoryItem
        }
    }

    override fun onCreateView( inflater: LayoutInflater, container: ViewGroup?,  savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_news_sub,container,false)
    }

    override fun onDestroyView() {
        refreshLayout?.removeAllViews()
        refreshLayout=null
        super.onDestroyView()
        // Nulled after the superclass call, so a cache result delivered later passes null to
        // insertSectionTitle, which then skips setEntities.
        adapter=null
    }

    override fun onViewCreated( view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        val cache: UserSession = get()
        recyclerView = view.findViewById(R.id.recyclerView)
        val layoutManager=LinearLayoutManager(getMainActivity())
        recyclerView.layoutManager=layoutManager
        adapter= LaneAdapter(getMainActivity(),cache,mediaManager,repository)
        recyclerView.adapter=adapter
        //正在播放的视频滑出可见区域时释放播放
        recyclerView.addOnScrollListener(object: RecyclerView.OnScrollListener() {
            var firstVisibleItem: Int = 0
            var lastVisibleItem: Int = 0

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Refreshed on every scroll so the range check below uses the rows on screen right
                // now.
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
                lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                // A negative playPosition skips the check entirely, and so does a page that isn't
                // the one shown (resumed): its relayout leaves another page's video alone.
                if (isResumed && GSYVideoManager.instance().playPosition>=0){
                    val position: Int = GSYVideoManager.instance().playPosition
                    // Acts only when the playing video belongs to a VideoViewHolder row outside
                    // the visible range. For example, with rows 3 to 7 visible, playPosition 1 is
                    // released and playPosition 5 is left alone.
                    if (GSYVideoManager.instance().playTag==VideoViewHolder.TAG&&(position<firstVisibleItem||position>lastVisibleItem)){
                        // When this returns true, the handler stops here without releasing the
                        // videos.
                        if (GSYVideoManager.backFromWindowFull(requireActivity())){
                            return
                        }
                        GSYVideoManager.releaseAllVideos()
                        // Rebinds the row so it reflects what releaseAllVideos() changed.
                        adapter?.notifyItemChanged(position)
                    }
                }
            }
        })

        refreshLayout=view.findViewById(R.id.refreshLayout)
        if(refreshLayout!=null){
            // A swipe reloads through the same path as the first load.
            refreshLayout!!.setOnRefreshListener { loadContent() }
        }
        // Posted so that the spinner is shown and the first load starts after the view is
        // attached.
        refreshLayout?.post {
            refreshLayout?.setRefreshing(true)
            loadContent()
        }
    }

    private fun loadContent(){
        val contentItem=category
        if(contentItem != null){
            repository.getNavigateContent(contentItem.id,object: ResultCallback<GetNavigateContentResponse>{
                // Captured once when the request starts, so the callback reaches the views only
                // through these references and does not hold them strongly.
                val refreshLayoutRef = WeakReference<SwipeRefreshLayout>(refreshLayout)
                val adapterRef = WeakReference<LaneAdapter>(adapter)

                override  fun onFailure( e: Throwable?) {
                    val refreshLayout = refreshLayoutRef.get()
                    refreshLayout?.setRefreshing(false)
                    Toast.makeText(recyclerView.context, R.string.net_error, Toast.LENGTH_SHORT).show()
                }

                override  fun onSuccess( response: GetNavigateContentResponse?) {
                    val refreshLayout = refreshLayoutRef.get()
                    refreshLayout?.setRefreshing(false)
                    if(response != null){
                        insertSectionTitle(adapterRef.get(),response)
                        // Stored only after insertSectionTitle has run on this same response,
                        // under the key the cache read below uses.
                        cache.storage.put("list" + contentItem.id, response)
                    }

                }
            })

            // Runs alongside the network request. The read happens on an io thread, and a stored
            // response, if there is one, is delivered on the main thread. Nothing is emitted when
            // no response of the right type is stored. Whichever of the two results reaches
            // insertSectionTitle last decides what the adapter shows.
            Observable.create<GetNavigateContentResponse>{
                val cacheResponse = cache.storage.get("list" + contentItem.id)
                if(cacheResponse is GetNavigateContentResponse){
                    it.onNext(cacheResponse)
                }
                it.onComplete()
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe{
                    insertSectionTitle(adapter,it)
                }
        }
    }

    private fun insertSectionTitle(listAdapter:LaneAdapter?,response: GetNavigateContentResponse){
        // An empty list returns without touching the adapter, so rows from an earlier load stay on
        // screen.
        if(response.data.size>0){
            val entities = response.data
            if(category != null) {
                // Only category 98 gets the extra title row.
                if (category!!.id == 98) {
                    var sectionIndex = -1
                    //修改数据
                    var i = 0
                    val size = entities.size
                    // Ends with sectionIndex at the last type 2 item that has no type -10 item
                    // after it. For example, types [1,2,3] give 1, [2,-10,4] give -1, and
                    // [2,-10,2] give 2.
                    while (i < size) {
                        val item = entities[i]
                        if (item.type == 2) {
                            sectionIndex = i
                        }
                        if (item.type == -10) {
                            sectionIndex = -1
                        }
                        i++
                    }
                    //需要有替换的type
                    if (sectionIndex != -1) {
                        val item = LaneItem()
                        item.type = -10
                        item.title = cache.defaultChannel.title
                        // Inserted right after that item, changing response.data itself, so
                        // [1,2,3] becomes [1,2,-10,3]. A list that passes through again already
                        // has -10 after its last 2, so no second title is added.
                        entities.add(sectionIndex + 1, item)
                    }
                }
            }
            if(listAdapter!=null){
                listAdapter.setEntities(entities)
            }
        }
    }

}
