/*
 * Shows one lane's program: a cover image, a text description and a paged list of audio entries,
 * which can all be queued for playback at once. onViewCreated binds the views, builds the adapter,
 * wires pull-to-refresh and the scroll listener, requests page one and then registers with the
 * media manager; onDestroyView unregisters. The paging state (page, hasMore, loading) is shared by
 * reload, loadMoreOnScroll and loadPage's callback, which either replaces or appends to the
 * adapter's entries. The id is read from the arguments in onCreate, before the first request is
 * made.
 */
package cn.pelsarix.swahilifm.ui.fragment

import app.adapter.AudioLaneAdapter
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
import app.api.RadioApiClient
import app.api.ResultCallback
import cn.pelsarix.swahilifm.AppController
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.media.MediaIncident
import cn.pelsarix.swahilifm.media.MediaManager
import cn.pelsarix.swahilifm.ui.BaseFragment
import cn.pelsarix.swahilifm.util.ImageLoader
import cn.pelsarix.swahilifm.util.ModelMapper
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import app.model.PlayModel
import app.model.UserSession
import org.koin.android.ext.android.get
import app.player.PlaybackMonitor
import app.api.response.GetProgramResponse

class LaneAudioDetailFragment : BaseFragment(), View.OnClickListener {

  private lateinit var adapter: AudioLaneAdapter
  private lateinit var linearLayoutManager: LinearLayoutManager
  private lateinit var imageView: AppCompatImageView
  private lateinit var imageViewTop: AppCompatImageView
  private lateinit var refreshLayout: SwipeRefreshLayout
  private lateinit var recyclerView: RecyclerView
  private lateinit var textDetail: TextView
  private lateinit var scrollView: NestedScrollView

  private lateinit var textPlayAll: TextView
  private lateinit var imagePlayAll: ImageView

  /**
   * Resolved through Koin when the fragment object is constructed, not when the view is created.
   */
  private val service: RadioApiClient = get()

  /**
   * Stays 0 if the arguments lack ID_ARG, because Bundle.getInt falls back to 0.
   */
  private var id = 0
  /**
   * One-based; loadPage sends it, and page == 1 decides between replacing and appending.
   */
  private var page = 1
  /**
   * Cleared when a first page is short or empty, or when a later page is empty; reload sets it
   * again.
   */
  private var hasMore = true
  /**
   * Only compared with the first page's size: a first page of 15 entries gives 15 < 20, so hasMore
   * becomes false.
   */
  private var pageSize = 20
  /**
   * True while a request is in flight, so that scroll events cannot start a second request.
   */
  private var loading = false
  private var title: String? = null
  private val mediaManager: MediaManager = get()

  /**
   * Only onIncident acts: it redraws every row, while progress and status changes are ignored. It
   * is registered after the adapter exists and removed in onDestroyView.
   */
  private val mediaListener = object : PlaybackMonitor {

    override fun onProgressChanged(
      current: Int,
      duration: Int
    ) {

    }

    override fun onStatusChanged(model: PlayModel) {
    }

    override fun onIncident(type: MediaIncident) {
      adapter.notifyDataSetChanged()
    }
  }

  /**
   * Both play-all views queue the adapter's current entries, starting from index 0. Only the pages
   * loaded so far are included.
   */
  override fun onClick(v: View?) {
    when (v) {
      textPlayAll, imagePlayAll -> {
        val list = adapter.entities
        mediaManager.playPlaylist(ModelMapper.toContentModels(list), 0)
        mediaManager.play()
      }
    }
  }

  /**
   * page must be 1 before loadPage, so that the reply replaces the list rather than appending to
   * it.
   */
  private fun reload() {
    page = 1
    loadPage()
    hasMore = true
  }

  /**
   * Loads the next page once the scroll view has reached its bottom while moving down and the
   * list's last item is visible.
   */
  private fun loadMoreOnScroll(
      v: NestedScrollView?,
      scrollX: Int,
      scrollY: Int,
      oldScrollX: Int,
      oldScrollY: Int
  ) {
    if (hasMore) {
      v?.let {
        val view = it.getChildAt(it.childCount - 1)
        if (view != null) {
          // With a content child 3000 tall in a view 1000 tall, this holds from scrollY 2000
          // onward, and only while scrolling down.
          if (scrollY >= view.measuredHeight - it.measuredHeight && scrollY > oldScrollY) {
            val visibleItemCount = linearLayoutManager.childCount
            val totalItemCount = linearLayoutManager.getItemCount()
            val pastVisibleItems = linearLayoutManager.findFirstVisibleItemPosition()
            // Suppose 5 visible items start at position 15 out of 20; then 5 + 15 >= 20, so the
            // end of the list is showing.
            if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
              // page is incremented before loadPage, so the request carries the next number;
              // onError steps it back if the request fails.
              if (!loading && hasMore) {
                page++
                loadPage()
              }
            }
          }
        }
      }
    }
  }

  /**
   * If there are no arguments, title stays null and id stays 0.
   */
  override fun onCreate(bundle: Bundle?) {
    super.onCreate(bundle)
    arguments?.let {
      title = it.getString(LaneAudioArgKeys.TITLE_ARG)
      id = it.getInt(LaneAudioArgKeys.ID_ARG)
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_lane_audio_detail, container, false)
  }

  /**
   * Unregistering here stops incidents from redrawing an adapter whose view is gone.
   */
  override fun onDestroyView() {
    super.onDestroyView()
    mediaManager.removeCallback(mediaListener)
  }

  private fun loadPage() {
    loading = true
    // Captured at request time, so the callback can tell whether page changed while the request
    // was in flight.
    val requestedPage = page
    service.getLaneDetail(id, 0, page, object : ResultCallback<GetProgramResponse> {
      override fun onSuccess(response: GetProgramResponse?) {
        // Both flags are cleared before the staleness check, so even a dropped reply ends the
        // loading state.
        loading = false
        refreshLayout.isRefreshing = false
        // A reply for a page other than the one now wanted (a pull-to-refresh came meanwhile) is
        // dropped.
        if (requestedPage != page) return
        response?.let {
          val article = it.data
          if (article != null) {
            // Only the first page fills the header: the cover image, the rounded top image and the
            // detail text.
            if (page == 1) {
              // A null or empty pic hides imageView and leaves imageViewTop untouched.
              if (TextUtils.isEmpty(article.pic)) {
                imageView.visibility = View.GONE
              } else {
                article.pic?.let { pic -> ImageLoader.loadUrlImage(pic, imageView) }
                // Applies Glide bitmap rounding from the wasabeef transformations to the top
                // image.
                val requestOptions = RequestOptions.bitmapTransform(RoundedCornersTransformation(70, 10))
                Glide.with(AppController.instance).load(article.pic).apply(requestOptions)
                    .into(imageViewTop)
              }
              textDetail.text = article.content
              if (article.data.isNotEmpty()) {
                adapter.replaceItems(article.data)
                // A short first page means nothing follows; for example 12 entries < 20 ends
                // paging.
                if (article.data.size < pageSize) {
                  hasMore = false
                }
              } else {
                // An empty first page (a refresh after the program was emptied) clears the list.
                adapter.replaceItems(article.data)
                hasMore = false
              }
            } else {
              // A later page that is short but non-empty is appended without clearing hasMore, so
              // one more request at the bottom is needed before an empty reply ends paging.
              if (article.data.isNotEmpty()) {
                adapter.addItems(article.data)
              } else {
                hasMore = false
              }
            }
          }
        }
      }

      override fun onError(e: Throwable?) {
        loading = false
        refreshLayout.isRefreshing = false
        // The next scroll asks for the failed page again instead of skipping it.
        if (page > 1) page--
      }
    })
  }

  /**
   * The view must be inflated before any loading starts, because loadPage's callback writes to
   * these views.
   */
  override fun onViewCreated(
    view: View,
    savedInstanceState: Bundle?
  ) {
    super.onViewCreated(view, savedInstanceState)
    imageView = view.findViewById(R.id.imageView)
    imageViewTop = view.findViewById(R.id.imageViewTop)
    recyclerView = view.findViewById(R.id.recyclerView)
    refreshLayout = view.findViewById(R.id.refreshLayout)
    scrollView = view.findViewById(R.id.whole_view)

    imagePlayAll = view.findViewById(R.id.image_play_all)
    imagePlayAll.setOnClickListener(this)

    textPlayAll = view.findViewById(R.id.text_play_all)
    textPlayAll.setOnClickListener(this)

    val session: UserSession = get()
    adapter = AudioLaneAdapter(mainActivity, session, mediaManager)
    linearLayoutManager = LinearLayoutManager(mainActivity)
    recyclerView.layoutManager = linearLayoutManager
    // The list is laid out in full inside the NestedScrollView, whose scroll listener drives
    // paging in place of the RecyclerView's own scrolling.
    recyclerView.isNestedScrollingEnabled = false
    recyclerView.adapter = adapter
    textDetail = view.findViewById(R.id.text_detail)
    refreshLayout.setOnRefreshListener { reload() }
    scrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
      loadMoreOnScroll(
        v,
        scrollX,
        scrollY,
        oldScrollX,
        oldScrollY
      )
    })
    // The first request goes out before the callback is registered; both happen after the adapter
    // exists.
    loadPage()
    mediaManager.addCallback(mediaListener)
  }

  companion object {

    /**
     * Creates a new instance of this fragment for the given id and title.
     *
     * @return A new instance of fragment LaneAudioDetailFragment.
     */
    @JvmStatic
    fun create(
      id: Int,
      title: String
    ): LaneAudioDetailFragment {
      // Stores id and title under LaneAudioArgKeys, where onCreate reads them back.
      val fragment = LaneAudioDetailFragment()
      val args = Bundle()
      args.putInt(LaneAudioArgKeys.ID_ARG, id)
      args.putString(LaneAudioArgKeys.TITLE_ARG, title)
      fragment.arguments = args
      return fragment
    }
  }
}
