/*
 * Plays a live program's stream, lists the schedule for the current date with each entry marked
 * finished, playing or upcoming, and offers share, favorite and like buttons. The ContentItem is
 * serialized into the arguments by create, read back in onCreate, and then drives loadVideo and
 * loadSchedule, which run from onViewCreated once the views are bound. Server callbacks update the
 * shared fields favorited, favoriteId, liked and currentIndex, and the next button tap or list
 * scroll reads them. The view fields are lateinit, so onClick and the callbacks depend on
 * onViewCreated having already run. onDestroyView releases the player.
 */
package cn.pelsarix.swahilifm.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.adapter.ScheduleAdapter

import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.model.ContentItem
import cn.pelsarix.swahilifm.model.ScheduleItem
import cn.pelsarix.swahilifm.ui.BaseFragment
import cn.pelsarix.swahilifm.ui.view.CellVideoView
import cn.pelsarix.swahilifm.util.HandleClick
import cn.pelsarix.swahilifm.util.StatisticsUtil

import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

import app.viewholder.VideoViewHolder

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import org.koin.android.ext.android.get

import app.api.RadioApiClient
import app.api.ResultCallback
import app.api.response.BaseResponse
import app.api.response.FavoriteResponse
import app.api.response.GetScheduleResponse
import app.dao.LikeNewsRecordDao
import app.listener.ItemClickListener
import app.model.LikeNewsRecord
import app.model.UserSession

class LiveProgramFragment : BaseFragment(), View.OnClickListener {

    /**
     * Routes the player's fullscreen button through startFullscreen instead of the player's
     * built-in handler.
     */
    private fun onVideoFullscreenClick(v: View?) {
        startFullscreen(videoView)
    }

    companion object {
        @JvmStatic
        fun create(item: ContentItem): LiveProgramFragment {
            val fragment = LiveProgramFragment()
            val bundle = Bundle()
            bundle.putSerializable("item", item)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Stays null when no arguments were set. In that case loadSchedule and loadVideo return early,
     * and each button branch does nothing.
     */
    private var item: ContentItem? = null
    private lateinit var videoView: CellVideoView
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: ScheduleAdapter
    private lateinit var buttonShare: ImageView
    private lateinit var buttonFavorite: ImageView
    private lateinit var buttonLike: ImageView
    private lateinit var bottomFunctionView: ConstraintLayout
    private lateinit var textLikeNum: TextView
    private lateinit var layoutManager: LinearLayoutManager

    /**
     * Only the favorite callbacks change favorited and favoriteId. favoriteId holds the server id
     * of the favorite record, which is what a removal sends, not the item id.
     */
    private var favorited: Boolean = false
    private var liked: Boolean = false
    private var favoriteId: Int = 0

    // schedule
    private var currentIndex = 0

    // api && other
    private val contentApi: RadioApiClient = get()
    /**
     * Both the API client and the session come from Koin at construction.
     */
    private val loginManager: UserSession = get()
    /**
     * Local store of liked news ids. It lets the like state survive leaving the screen.
     */
    private val likeList =
        LikeNewsRecordDao()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            item = it.getSerializable("item") as ContentItem
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_live_program, container, false)
    }

    override fun onDestroyView() {
        // The embedded player is released before super, and then GSYVideoManager drops every
        // player it still tracks.
        videoView.release()
        super.onDestroyView()
        GSYVideoManager.releaseAllVideos()
    }

    /**
     * Requests the schedule for the item's id, with the day formatted as yyyyMMdd in the device's
     * default time zone.
     */
    private fun loadSchedule() {
        val item = this.item ?: return
        val format = SimpleDateFormat("yyyyMMdd", Locale.CHINA)
        val callback = object : ResultCallback<GetScheduleResponse> {
            override fun onSuccess(response: GetScheduleResponse?) {
                response?.let {
                    // markScheduleStatus runs first, so currentIndex is up to date before the
                    // scroll below uses it.
                    adapter.replaceItems(markScheduleStatus(it.data))
                    // Scrolls to one row before the playing entry, so the previous program stays
                    // visible above it. With nothing playing, currentIndex keeps its earlier
                    // value, so a first load stays at the top.
                    if (currentIndex > 0) {
                        layoutManager.scrollToPosition(currentIndex - 1)
                    }
                }
            }

            // Failures are ignored, and the list keeps whatever it last showed.
            override fun onFailure(e: Throwable?) {
            }
        }
        contentApi.getSchedule(item.id, format.format(Date()), callback)
    }

    // Status: 2 = not started yet, 1 = playing now, 0 = finished
    private fun markScheduleStatus(dataList: List<ScheduleItem>): List<ScheduleItem> {
        val now = Date()
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).apply {
            timeZone = TimeZone.getTimeZone("Asia/Shanghai")
        }
        val size = dataList.size
        for (i in 0 until size) {
            try {
                val start = format.parse(dataList[i].time)
                val end = format.parse(dataList[i].endTime)
                when {
                    now < start -> {
                        dataList[i].status = 2
                    }
                    now >= start && now < end -> {
                        dataList[i].status = 1
                        this.currentIndex = i
                    }
                    now >= end -> {
                        dataList[i].status = 0
                    }
                    else -> {
                        dataList[i].status = 0
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return dataList
    }

    /**
     * Configures a non-caching player with touch gestures off, automatic rotation, and a landscape
     * lock in fullscreen, tagged with VideoViewHolder.TAG. It then builds it into videoView.
     */
    private fun initVideoPlayer(url: String, pic: String, title: String) {
        val vb = GSYVideoOptionBuilder()
            .setIsTouchWiget(false)
            .setUrl(url)
            .setVideoTitle(title)
            .setCacheWithPlay(false)
            .setRotateViewAuto(true)
            .setLockLand(true)
            .setPlayTag(VideoViewHolder.TAG)
            .setShowFullAnimation(false)
            .setNeedLockFull(false)
            .setVideoAllCallBack(object : GSYSampleCallBack() {

                override fun onClickBlankFullscreen(url: String?, vararg objects: Any?) {
                    super.onClickBlankFullscreen(url, *objects)
                    // Tapping a blank area in fullscreen also asks the main activity to switch to
                    // landscape.
                    getMainActivity()?.onLandscape()
                }

                override fun onEnterFullscreen(url: String?, vararg objects: Any?) {
                    super.onEnterFullscreen(url, *objects)
                    // Treats the first extra callback argument as the title shown in fullscreen.
                    videoView.currentPlayer.titleTextView.text = objects[0].toString()
                }

                override fun onAutoComplete(url: String?, vararg objects: Any?) {
                    super.onAutoComplete(url, *objects)
                    // Leaves fullscreen when playback finishes.
                    videoView.onBackFullscreen()
                }

                override fun onPrepared(url: String?, vararg objects: Any?) {
                    super.onPrepared(url, *objects)
                    // Once the stream is prepared, the cell view is reset and its cover shown
                    // again.
                    videoView.resetView()
                    videoView.showCover()
                }
            })
        vb.build(videoView)
        // Inline mode hides the title and back button. The fullscreen button gets this fragment's
        // handler in place of the builder's default.
        videoView.currentPlayer.titleTextView.visibility = View.GONE
        videoView.backButton.visibility = View.GONE
        videoView.fullscreenButton.setOnClickListener { this@LiveProgramFragment.onVideoFullscreenClick(it) }

        // R.mipmap.placeholder is passed along with the item's picture URL.
        videoView.loadCover(pic, R.mipmap.placeholder)
    }

    /**
     * Does nothing when getMainActivity returns null.
     */
    private fun startFullscreen(player: StandardGSYVideoPlayer) {
        val activity = getMainActivity()
        if (activity != null) {
            player.startWindowFullscreen(activity, true, true)
        }
    }

    private fun loadVideo() {
        val item = this.item ?: return
        initVideoPlayer(item.url, item.pic, item.title)
        // videoId is set after the player is built, from the same item.
        videoView.videoId = item.id
    }

    private val adapterListener = object : ItemClickListener {
        // Schedule row taps are accepted but trigger nothing.
        override fun onItemClick(itemView: View?, position: Int) {}
    }

    /**
     * View.OnClickListener
     */
    override fun onClick(v: View?) {
        // Dispatches by view identity against the three buttons registered in onViewCreated.
        when (v) {
            buttonShare -> {
                item?.let {
                    HandleClick.share(requireContext(), it.title, it.id)
                }
            }
            buttonFavorite -> {
                // Favoriting needs a logged-in user. Otherwise a tip toast shows and no request is
                // sent.
                if (!loginManager.isLoggedIn()) {
                    Toast.makeText(v.context, R.string.tip_need_login, Toast.LENGTH_SHORT).show()
                    return
                }
                val item = this.item ?: return
                // Removal sends action 0 with favoriteId, and adding sends action 1 with the item
                // id. In both cases the icon and state flip only when the server answers status 1.
                if (favorited) {
                    contentApi.collectionAction(
                        0,
                        favoriteId,
                        object : ResultCallback<FavoriteResponse> {
                            override fun onSuccess(response: FavoriteResponse?) {
                                response?.let {
                                    if (it.status == 1) {
                                        favorited = false
                                        this@LiveProgramFragment.favoriteId = 0
                                        buttonFavorite.setImageResource(R.mipmap.detail_mark)
                                    }
                                }
                            }

                            override fun onFailure(e: Throwable?) {
                            }
                        }
                    )
                } else {
                    val callback = object : ResultCallback<FavoriteResponse> {
                        override fun onSuccess(response: FavoriteResponse?) {
                            response?.let {
                                if (it.status == 1) {
                                    favorited = true
                                    // This server-side record id is what a later removal will
                                    // send.
                                    this@LiveProgramFragment.favoriteId = it.data.id
                                    buttonFavorite.setImageResource(R.mipmap.detail_marked)
                                }
                            }
                        }

                        override fun onFailure(e: Throwable?) {
                            Toast.makeText(buttonFavorite.context, R.string.net_error, Toast.LENGTH_SHORT).show()
                        }

                    }
                    contentApi.collectionAction(1, item.id, callback)

                    // Reported as soon as the add request is sent, before the server confirms.
                    StatisticsUtil.reportFavorite(buttonFavorite.context, item)
                }
            }
            buttonLike -> {
                item?.let {
                    // Reported on every like tap, whether the request later succeeds or not.
                    StatisticsUtil.reportLike(buttonFavorite.context, it)
                    contentApi.likeNews(
                        it.id,
                        0,
                        if (liked) {
                            1
                        } else {
                            0
                        },
                        object : ResultCallback<BaseResponse> {
                            override fun onSuccess(response: BaseResponse?) {
                                if (response != null) {
                                    if (response.status == 1) {
                                        // State flips only on status 1. Any other status, or a
                                        // null response, leaves the icon and count untouched.
                                        liked = !liked
                                        buttonLike.setImageResource(
                                            if (liked) {
                                                R.mipmap.detail_liked
                                            } else {
                                                R.mipmap.detail_like
                                            }
                                        )
                                        val model =
                                            LikeNewsRecord()
                                        // The new count comes from the number currently displayed.
                                        // For example, "12" becomes 13 on a like and 11 on an
                                        // unlike.
                                        var likeCount = Integer.parseInt(textLikeNum.text.toString())
                                        model.newsId = it.id
                                        if (liked) {
                                            // Recording or deleting the id locally is what
                                            // onViewCreated checks on the next visit.
                                            likeList.add(model)
                                            likeCount++
                                        } else {
                                            likeList.deleteByNewsId(it.id)
                                            likeCount--
                                        }
                                        textLikeNum.text = likeCount.toString()
                                    }
                                }
                            }

                            // Like failures are silent, unlike a failed favorite add, which shows
                            // a network toast.
                            override fun onFailure(e: Throwable?) {
                            }
                        })
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // All views, the adapter and the layoutManager must be assigned before loadVideo and
        // loadSchedule run, because both use them.
        videoView = view.findViewById(R.id.videoView)
        recyclerView = view.findViewById(R.id.recyclerView)
        buttonShare = view.findViewById(R.id.button_share)
        buttonShare.setOnClickListener(this)
        buttonFavorite = view.findViewById(R.id.button_favorite)
        buttonFavorite.setOnClickListener(this)
        buttonLike = view.findViewById(R.id.button_like)
        buttonLike.setOnClickListener(this)
        bottomFunctionView = view.findViewById(R.id.view_bottom_function)
        textLikeNum = view.findViewById(R.id.text_like_num)
        // A like saved on an earlier visit shows, so the next tap sends the unlike.
        liked = item?.let { likeList.existsByNewsId(it.id) } == true
        // The unliked icon is the layout's default, so only the liked case needs setting here.
        if (liked) buttonLike.setImageResource(R.mipmap.detail_liked)

        adapter = ScheduleAdapter()
        adapter.clickListener = adapterListener
        // The layout manager is built on the main activity's context rather than the fragment's.
        layoutManager = LinearLayoutManager(getMainActivity())
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter

        // The video is set up before the schedule request starts. The schedule then fills in
        // asynchronously.
        loadVideo()
        loadSchedule()
    }
}
