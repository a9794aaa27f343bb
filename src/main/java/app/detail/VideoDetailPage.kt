/*
 * Drives a content detail screen: a title, an HTML article in a WebView, an optional GSY video
 * player, audio handed to the media manager, a buy button, like, favorite and share actions, and a
 * horizontal lane of related items. The host must call bindViews first so the lateinit views and
 * the WebView exist, then set currentItem (and autoPlay) and call showContent. showContent paints
 * the list item's data and requests the full detail; that callback runs showDetail, which picks
 * video and audio URLs, strips their tags from the HTML and loads the rest. The paid, isFavorite,
 * isLiked and favoriteId flags are shared between network callbacks and the click handler, and the
 * player only starts when autoPlay is set and paid is false. release tears down the player, the
 * WebView and the orientation helper.
 */
package app.detail

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.adapter.GridLaneAdapter
import app.api.RadioApiClient
import app.api.ResultCallback
import app.api.response.BaseResponse
import app.api.response.FavoriteResponse
import app.api.response.NewsCountResponse
import app.api.response.GetDetailResponse
import app.api.response.GetVideoResponse
import app.api.response.ItemResponse
import app.dao.LikeNewsRecordDao
import app.model.DetailModel
import app.model.LikeNewsRecord
import app.model.PlayModel
import app.model.UserSession
import app.player.PlaybackProgressCache
import app.viewholder.VideoViewHolder

import cn.pelsarix.swahilifm.AppController
import cn.pelsarix.swahilifm.MainActivity
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.media.MediaManager
import cn.pelsarix.swahilifm.model.ContentItem
import cn.pelsarix.swahilifm.ui.activity.PhotoViewActivity
import cn.pelsarix.swahilifm.ui.activity.WebActivity
import cn.pelsarix.swahilifm.ui.view.CellVideoView
import cn.pelsarix.swahilifm.util.HandleClick
import cn.pelsarix.swahilifm.util.MediaContentUtils
import cn.pelsarix.swahilifm.util.StatisticsUtil

import com.bumptech.glide.Glide
import com.google.android.material.snackbar.Snackbar
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.shuyu.gsyvideoplayer.utils.OrientationUtils

import java.io.Serializable
import java.util.regex.Pattern

/**
 * Not a view itself: it holds the host activity and the services it needs, and is registered in
 * bindViews as the click listener for the share, favorite, like and buy buttons.
 */
@Suppress("DEPRECATION", "all")
class VideoDetailPage(
    private val activity: Activity,
    private val networkManager: RadioApiClient,
    private val mediaManager: MediaManager,
    private val userSession: UserSession,
    private val playProgressManager: PlaybackProgressCache
) : View.OnClickListener {
    /**
     * Every lateinit view is assigned only in bindViews, so showContent, showDetail, onClick or
     * release throw UninitializedPropertyAccessException if called before it.
     */
    private lateinit var wholeView: FrameLayout
    private lateinit var titleView: TextView
    private lateinit var timeView: TextView
    private lateinit var videoView: CellVideoView
    private lateinit var webViewContainer: FrameLayout
    private lateinit var videoContainer: FrameLayout

    private lateinit var shareButton: AppCompatImageView
    private lateinit var favoriteButton: AppCompatImageView
    private lateinit var likeButton: AppCompatImageView
    private lateinit var buyEpisodeButton: Button
    private lateinit var bottomFunctionView: ConstraintLayout
    private lateinit var likeNumView: TextView
    private lateinit var imageLoading: ImageView
    private lateinit var dividerView: View
    private lateinit var historyLabel: TextView
    private lateinit var recyclerView: RecyclerView

    /**
     * Created in bindViews and set back to null by release, so the later ?. calls on it do nothing
     * after teardown.
     */
    private var webView: WebView? = null
    /**
     * Holds the view the WebView hands over for HTML5 fullscreen, from onShowCustomView until
     * onHideCustomView.
     */
    private var fullscreenView: View? = null

    /**
     * Set from the list item in showContent, overwritten by showDetail, and flipped by the
     * favorite callbacks in onClick.
     */
    private var isFavorite = false
    private var isLiked = false
    /**
     * Server id of the favorite entry; it is what gets sent when removing the favorite, and it is
     * reset to 0 after a removal.
     */
    private var favoriteId = 0
    /**
     * True while the item still has to be bought: set from isPays in showContent, revised by
     * loadBuyStatus, cleared by a successful purchase, and it blocks autostart in
     * setupVideoPlayer.
     */
    private var paid = false

    /**
     * Set by the host before showContent; most actions return silently while it is null.
     */
    var currentItem: ContentItem? = null
    var detailInfo: DetailModel? = null

    /**
     * Read when the player is built and again after a purchase or buy-status check, so it must be
     * set before showContent for the first start to happen.
     */
    var autoPlay = false
    /**
     * Image sources taken from the unmodified detail HTML in showDetail; the JS bridge uses it to
     * open the photo viewer at the tapped image.
     */
    private var imageUrls: List<String>? = null
    private var orientationUtils: OrientationUtils? = null
    /**
     * Local store of liked news ids; showContent reads it to pick the initial like icon, and the
     * like callback adds or deletes the record.
     */
    private val likeStore = LikeNewsRecordDao()
    private var laneAdapter: GridLaneAdapter? = null

    private val webViewClient: WebViewClient = object : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // Waiting for onPageFinished means the img elements exist when the click handlers are
            // attached.
            imageLoading.visibility = View.GONE
            injectImageClickScript()
        }

        // The load stays suspended until the user answers: Continue calls proceed and Cancel calls
        // cancel. The message is a reason prefix joined to a fixed question, so SSL_EXPIRED reads
        // "The certificate has expired, You chose to load an unsecure page, ...".
        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, e: SslError?) {
            val builder = AlertDialog.Builder(activity)
            var condition = when (e?.primaryError) {
                SslError.SSL_UNTRUSTED -> "The certificate authority is not trusted, "
                SslError.SSL_EXPIRED -> "The certificate has expired, "
                SslError.SSL_IDMISMATCH -> "The certificate authority is not trusted,"
                SslError.SSL_NOTYETVALID -> "The certificate is not yet valid,"
                SslError.SSL_INVALID -> "A generic error occurred, "
                else -> "SSL errors, "
            }
            condition = "${condition}You chose to load an unsecure page, are you sure you want to do that?"
            builder.setTitle("WARNING")
            builder.setMessage(condition)
            builder.setPositiveButton("Continue") { dialog, which -> handler?.proceed() }
            builder.setNegativeButton("Cancel") { dialog, which -> handler?.cancel() }
            builder.create().show()
        }

        // Returning true for every URL keeps the WebView on the loaded article; links that do not
        // start with http are not followed anywhere, while https also matches the prefix.
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            // http links open in a separate WebActivity instead of this WebView
            if (url != null && url.startsWith("http")) {
                val intent = Intent(activity, WebActivity::class.java)
                intent.putExtra("url", url)
                activity.startActivity(intent)
            }
            return true
        }
    }

    /**
     * Positive button of the buy dialog built in onClick; the dialog closes before the purchase
     * request is sent.
     */
    private fun onBuyConfirmed(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        purchaseEpisode()
    }
    private fun onBuyCancelled(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
    private fun onFullscreenClick(view: View) {
        // Horizontal videos are rotated by the orientation helper first; vertical videos go
        // fullscreen without that step.
        if (!videoView.isVerticalVideo()) {
            orientationUtils?.resolveByClick()
        }
        //直接横屏
        videoView.startWindowFullscreen(activity, true, true)
    }

    /**
     * On payStatus 1 it clears the pay lock on the page and the player, hides the buy button and
     * starts playback when autoPlay is set and the player is visible. Any other answer shows
     * payInfo as the toast text, which becomes the string "null" when data or payInfo is missing.
     */
    private fun purchaseEpisode() {
        val item = currentItem ?: return
        networkManager.buyItem(2, item.id, item.integral, object : ResultCallback<GetVideoResponse?> {
            override fun onSuccess(response: GetVideoResponse?) {
                val Ldata = response?.data
                if (Ldata?.payStatus == 1) {
                    Toast.makeText(activity, R.string.purchase_success, Toast.LENGTH_SHORT).show()
                    // paid means "still needs paying", so a successful purchase sets it to false.
                    paid = false
                    videoView.needPay = false
                    buyEpisodeButton.visibility = View.GONE
                    if (autoPlay && videoView.visibility == View.VISIBLE) videoView.startPlayLogic()
                } else {
                    Toast.makeText(activity, Ldata?.payInfo.toString(), Toast.LENGTH_SHORT).show()
                }
            }

            override fun onFailure(e: Throwable?) {
                Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Runs only for items with isPays 1 and is called from showContent when integral is above 0.
     * detailStatus 1 counts as bought; errors leave the state that showContent set.
     */
    private fun loadBuyStatus() {
        val item = currentItem ?: return

        if (item.isPays == 1) {
            networkManager.checkBuyStatus(2, item.id, object : ResultCallback<ItemResponse?> {

                override fun onSuccess(response: ItemResponse?) {
                    val bought = response?.data?.detailStatus == 1
                    // Example: detailStatus 1 gives bought true, paid false, the button hidden and
                    // the player unlocked; any other value keeps the button visible and the player
                    // locked.
                    paid = !bought
                    buyEpisodeButton.visibility = if(bought) View.GONE else View.VISIBLE
                    videoView.needPay = paid
                    // Bought after the player was set up without starting: it starts now.
                    if (bought && autoPlay && videoView.visibility == View.VISIBLE) videoView.startPlayLogic()
                }

                override fun onFailure(e: Throwable?) {}
            })
        }
    }

    /**
     * The JS interface is removed and the player released before the WebView is destroyed,
     * detached and dropped, and the orientation helper is handled last. bindViews must run again
     * before this object is reused.
     */
    fun release() {
        webView?.removeJavascriptInterface("ImageClick")

        videoView.release()

        webView?.destroy()
        webViewContainer.removeAllViews()
        webView = null

        orientationUtils?.backToProtVideo()
        orientationUtils?.releaseListener()
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun bindViews(view: View) {
        wholeView = view.findViewById(R.id.whole_view)
        titleView = view.findViewById(R.id.textTitle)

        timeView = view.findViewById(R.id.textTime)
        shareButton = view.findViewById(R.id.button_share)
        shareButton.setOnClickListener(this)

        favoriteButton = view.findViewById(R.id.button_favorite)
        favoriteButton.setOnClickListener(this)

        likeButton = view.findViewById(R.id.button_like)
        likeButton.setOnClickListener(this)

        webViewContainer = view.findViewById(R.id.webViewContainer)
        videoContainer = view.findViewById(R.id.videoContainer)

        bottomFunctionView = view.findViewById(R.id.view_bottom_function)
        likeNumView = view.findViewById(R.id.text_like_num)

        imageLoading = view.findViewById(R.id.image_loading)
        videoView = view.findViewById(R.id.videoView)
        dividerView = view.findViewById(R.id.divide_bottom)
        historyLabel = view.findViewById(R.id.label_history)
        recyclerView = view.findViewById(R.id.recyclerView)

        buyEpisodeButton = view.findViewById(R.id.button_buy_episode)
        buyEpisodeButton.setOnClickListener(this)

        // The related-items lane scrolls horizontally.
        recyclerView.layoutManager = LinearLayoutManager(
            recyclerView.context,
            LinearLayoutManager.HORIZONTAL, false
        )

        webView = WebView(activity)
        // JavaScript must be on for the image click script and the ImageClick bridge; file access
        // is off, and compatibility mode lets an https page load some http content.
        webView!!.settings.javaScriptEnabled = true
        webView!!.settings.javaScriptCanOpenWindowsAutomatically = true
        webView!!.settings.allowFileAccess = false
        webView!!.settings.cacheMode = WebSettings.LOAD_DEFAULT
        webView!!.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        webView!!.settings.domStorageEnabled = true
        webView!!.webViewClient = webViewClient
        // Handles HTML5 fullscreen video inside the article: the provided view moves into
        // videoContainer, system bars are hidden, the screen turns landscape and the bottom bar is
        // hidden; onHideCustomView reverses each step and returns to portrait.
        webView!!.webChromeClient = object : WebChromeClient() {
            override fun onShowCustomView(view: View?, callback: WebChromeClient.CustomViewCallback?) {
                videoContainer.visibility = View.VISIBLE
                videoContainer.addView(view)
                fullscreenView = view
                setFullscreenUi(view)

                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                bottomFunctionView.visibility = View.GONE
            }

            @SuppressLint("SourceLockedOrientationActivity")
            override fun onHideCustomView() {
                videoContainer.removeAllViews()
                videoContainer.visibility = View.GONE
                fullscreenView = null
                // Bars are restored here only on Android R and newer; on older versions the legacy
                // flags were set on the custom view, which has just been removed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    activity.window.setDecorFitsSystemWindows(true)
                    activity.window.insetsController?.show(WindowInsets.Type.systemBars())
                }

                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                bottomFunctionView.visibility = View.VISIBLE
            }
        }
        // Full width with wrap-content height, so the WebView grows with the article inside its
        // container.
        val webViewParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        webViewContainer.addView(webView, webViewParams)
    }

    // Fullscreen immersive
    fun setFullscreenUi(v: View?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.window.setDecorFitsSystemWindows(false)
            activity.window.insetsController?.hide(WindowInsets.Type.systemBars())
        } else if (v != null) {
            v.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LOW_PROFILE
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        }
    }

    /**
     * Null detail does nothing except store null in detailInfo, which makes playAudio return false
     * later.
     */
    fun showDetail(detailItem: DetailModel?) {
        detailInfo = detailItem
        detailItem?.let {
            titleView.text = it.title
            // The detail's favorite state overrides what showContent derived from the list item.
            isFavorite= it.favorite == 1
            favoriteId = it.favoriteId

            val drawable = Glide.with(AppController.instance)
                .load(if (isFavorite) R.mipmap.detail_marked else R.mipmap.detail_mark)
                .dontAnimate()
            drawable.into(favoriteButton)

            var content = it.content

            // Image URLs come from the original content, before video and audio tags are stripped.
            imageUrls = MediaContentUtils.extractImageUrls(it.content)
            if (TextUtils.isEmpty(it.videoUrl)) {
                val videoUrls = MediaContentUtils.extractVideoUrls(content)
                if (videoUrls.isNotEmpty()) {
                    it.videoUrl = videoUrls[0]
                }
            }
            // cachedText is used as the video cover: the first poster found in the HTML, else the
            // list item's pic, which becomes the string "null" when currentItem or pic is null.
            val posters = MediaContentUtils.extractVideoPosters(content)
            if (posters.isNotEmpty()) {
                it.cachedText = posters[0]
            } else {
                it.cachedText = currentItem?.pic.toString()
            }
            var videoUrl = it.videoUrl
            // Runs only when the extraction above found nothing; here a src-based URL wins over
            // the first video URL when both lists are non-empty.
            if (TextUtils.isEmpty(videoUrl)) {
                val videoUrls = MediaContentUtils.extractVideoUrls(it.content)
                if (videoUrls.isNotEmpty()) {
                    videoUrl = videoUrls[0]
                }
                val videoSrcUrls = MediaContentUtils.extractVideoSrcUrls(it.content)
                if (videoSrcUrls.isNotEmpty()) {
                    videoUrl = videoSrcUrls[0]
                }
            }
            // With a video URL, the native player is built and opening video tags are removed so
            // the page does not show a second player. The pattern needs whitespace after "video",
            // so "<video src='a.mp4' controls>" is removed, while "<video>" and closing tags stay.
            if (!TextUtils.isEmpty(videoUrl)) {
                setupVideoPlayer(it.id, videoUrl, it.cachedText, it.title)
                //移除视频html
                val pattern = Pattern.compile("<video\\s+[^>]*?>", Pattern.CASE_INSENSITIVE)
                val matcher = pattern.matcher(content)
                content = matcher.replaceAll("")
            }
            // playAudio also queues the audio; the audio tags are stripped only when it found a
            // URL.
            if (playAudio()) {
                //移除音频html
                val pattern = Pattern.compile("<audio\\s+[^>]*?>", Pattern.CASE_INSENSITIVE)
                val matcher = pattern.matcher(content)
                content = matcher.replaceAll("")
            }
            webView?.let { web ->
                web.addJavascriptInterface(ImageJsBridge(activity), "ImageClick")
                // Wraps the body in a fixed, non-zoomable viewport with a font from app resources,
                // images capped to the screen width and full-width video.
                val html =
                    "<html><meta name='viewport' content='width=device-width, initial-scale=1.0, " +
                    "maximum-scale=1.0, minimum-scale=1.0, user-scalable=no'></meta><head><style type=\"text/css\">" +
                    "@font-face{font-family: MyFont;src: url(\"file:///android_res/font/montserrat_light.otf\")}" +
                    "img{max-width: 100%; width:auto; height: auto; border-radius:3px;}video{width:100%; height: auto;}" +
                    "body{font-size:105%;line-height:130%;background-color:#FFFFFF;color:#333333;font-family:\"MyFont\";}</style></head><body>" + content + "</body></html>"
                web.loadDataWithBaseURL("about:blank", html, "text/html; charset=UTF-8", null, "about:blank")
            }
            showHistory(it.related)
        }
    }

    // Hands the detail's audio to the media manager; returns true when the detail has audio
    fun playAudio(): Boolean {
        detailInfo?.let {
            var audioUrl = it.audioUrl
            if (TextUtils.isEmpty(audioUrl)) {
                val audioUrls = MediaContentUtils.extractAudioUrls(it.content)
                if (audioUrls.isNotEmpty()) audioUrl = audioUrls[0]
            }

            if (!TextUtils.isEmpty(audioUrl)) {
                if (mediaManager.isCurrentUrl(audioUrl)) {
                    if (activity is MainActivity) activity.resumePlayerView()
                } else {
                    val item = PlayModel()
                    item.url = audioUrl
                    currentItem?.pic?.let { item.albumPic = it }
                    currentItem?.title?.let { item.title = it }
                    mediaManager.loadAndPlay(item)
                    mediaManager.pause()
                }
                return true
            }
        }
        return false
    }

    /**
     * First paint comes from the list item; the detail and like-count requests then fill in the
     * rest asynchronously.
     */
    fun showContent() {
        currentItem?.let { item ->
            titleView.text = item.showTitle()

            titleView.setTextColor(
                ContextCompat.getColor(
                    activity, if(item.redTitle == 1) R.color.red4red else R.color.textColor))

            // A non-zero favoriteId on the list item is taken as "already favorited".
            isFavorite = item.favoriteId != 0
            favoriteId = item.favoriteId
            isLiked = likeStore.existsByNewsId(item.id)

            val drawable = Glide.with(AppController.instance)
                .load(if (isFavorite) R.mipmap.detail_marked else R.mipmap.detail_mark).dontAnimate()
            drawable.into(favoriteButton)

            val likeDraw = Glide.with(AppController.instance)
                .load(if (isLiked) R.mipmap.detail_liked else R.mipmap.detail_like).dontAnimate()
            likeDraw.into(likeButton)

            // The buy button is shown for any pay item, but its price label and the buy-status
            // check only happen when integral is above 0.
            paid = item.isPays == 1
            buyEpisodeButton.visibility =  if(paid) View.VISIBLE else View.GONE
            if (item.integral > 0) {
                loadBuyStatus()
                buyEpisodeButton.text = activity.getString(R.string.buy_episode_button, item.integral)
            }


            networkManager.getDetail(item.id, object : ResultCallback<GetDetailResponse?> {

                override fun onSuccess(response: GetDetailResponse?) {
                    response?.let {
                        val detailData = response.data
                        showDetail(detailData)
                        // With a source, the time line reads source, a full-width bar, then the
                        // date, e.g. source "News" gives "News｜" followed by item.date.
                        if (TextUtils.isEmpty(detailData?.source)) {
                            timeView.text = item.date
                        } else {
                            val date = detailData?.source + "｜" + item.date
                            timeView.text = date
                        }
                    }
                }

                override fun onFailure(e: Throwable?) {
                    // Errors without a message show nothing.
                    e?.let {
                        if(it.message != null) {
                            Snackbar.make(wholeView, it.message!!, Snackbar.LENGTH_SHORT).show()
                        }
                    }
                }
            })

            // The label is only made visible for a count above 0; otherwise it keeps whatever
            // visibility and text the layout gave it.
            networkManager.getLikeNewsNumber(item.id, 0, object : ResultCallback<NewsCountResponse?> {

                override fun onSuccess(response: NewsCountResponse?) {
                    response?.let {
                        val responseData = it.data
                        responseData?.let {
                            val count = responseData.count
                            if (count > 0) {
                                likeNumView.visibility = View.VISIBLE
                                likeNumView.text = count.toString()
                            }
                        }
                    }
                }

                override fun onFailure(e: Throwable?) {}
            })
        }
    }

    /**
     * Null or empty lists leave the section as it is; a non-empty list shows it and builds a new
     * adapter on each call.
     */
    fun showHistory(newsList: List<ContentItem>?) {
        newsList?.let {
            if(newsList.isNotEmpty()) {
                dividerView.visibility = View.VISIBLE
                historyLabel.visibility = View.VISIBLE
                recyclerView.visibility = View.VISIBLE

                laneAdapter = GridLaneAdapter(2, 1, activity, userSession)
                recyclerView.adapter = laneAdapter

                laneAdapter?.replaceItems(newsList)
            }
        }
    }

    /**
     * 设置并播放视频
     * @param videoId 视频ID
     * @param url     视频播放地址
     * @param cover   视频封面网络路径
     * @param title   视频标题
     */
    private fun setupVideoPlayer(videoId: Int, url: String?, cover: String?, title: String) {
        // videoId ties the player to this item.
        videoView.visibility = View.VISIBLE
        videoView.videoId = videoId

        //外部辅助的旋转，帮助全屏
        orientationUtils = OrientationUtils(activity, videoView)
        //初始化不打开外部的旋转
        orientationUtils!!.setEnable(false)
        orientationUtils?.setRotateWithSystem(false)
        // Resume position from the progress cache, keyed by the URL (an empty key when the URL is
        // null), is passed to setSeekOnStart.
        val playTime = playProgressManager.getPosition(url.orEmpty())
        GSYVideoOptionBuilder().setIsTouchWiget(false)
            .setUrl(url)
            .setVideoTitle(title)
            .setCacheWithPlay(false)
            .setPlayTag(VideoViewHolder.TAG)
            .setShowFullAnimation(false)
            .setVideoAllCallBack(object : GSYSampleCallBack() {
                // Marks playback as started on the view and reports a play event for the current
                // item.
                override fun onPrepared(url: String?, vararg objects: Any?) {
                    super.onPrepared(url, *objects)
                    videoView.onPlayStarted()
                    currentItem?.let {
                        StatisticsUtil.reportPlayVideo(activity, it)
                    }
                }

                override fun onQuitFullscreen(url: String?, vararg objects: Any?) {
                    super.onQuitFullscreen(url, *objects)
                    if (orientationUtils != null) {
                        orientationUtils!!.backToProtVideo()
                    }
                }

                override fun onAutoComplete(url: String?, vararg objects: Any?) {
                    super.onAutoComplete(url, *objects)
                    videoView.onBackFullscreen()
                }

                override fun onEnterFullscreen(url: String?, vararg objects: Any?) {
                    super.onEnterFullscreen(url, *objects)
                    // Writes the first extra callback argument into the fullscreen player's title
                    // text.
                    videoView.currentPlayer.titleTextView.text = objects[0].toString()
                }

                override fun onClickBlankFullscreen(url: String?, vararg objects: Any?) {
                    super.onClickBlankFullscreen(url, *objects)
                    // A tap on empty space in fullscreen asks MainActivity to switch to landscape.
                    if(activity is MainActivity) activity.onLandscape()
                }
            })
            .setSeekOnStart(playTime)
            .build(videoView)
        //隐藏标题和返回按键
        videoView.currentPlayer.titleTextView.visibility = View.GONE
        // The inline player has no back button; navigation stays with the host screen.
        videoView.backButton.visibility = View.GONE

        //增加全屏事件
        videoView.fullscreenButton.setOnClickListener { v: View ->
            onFullscreenClick(v)
        }

        videoView.loadCover(cover.orEmpty(), R.mipmap.placeholder)
        // With paid still true, playback starts later from loadBuyStatus or purchaseEpisode, and
        // only if autoPlay is set.
        if (autoPlay && !paid) {
            videoView.startPlayLogic()
        }
    }

    /**
     * Dispatches by comparing the clicked view with the buttons registered in bindViews.
     */
    override fun onClick(view: View?) {
        if (view == favoriteButton) {
            if (!userSession.isLoggedIn) {
                Toast.makeText(view.context, R.string.tip_need_login, Toast.LENGTH_SHORT).show()
                return
            }
            currentItem?.let {
                if (isFavorite) {
                    // Already favorited: sends 0 with the stored favoriteId, and status 1 clears
                    // the state and icon. Otherwise it sends 1 with the item id and keeps the
                    // returned id for a later removal.
                    networkManager.collectionAction(0, favoriteId, object : ResultCallback<FavoriteResponse?> {
                        override fun onSuccess(response: FavoriteResponse?) {
                            response ?: return

                            if (response.status == 1) {
                                isFavorite = false
                                favoriteId = 0
                                val drawable =
                                    Glide.with(AppController.instance)
                                        .load(R.mipmap.detail_mark).dontAnimate()
                                drawable.into(favoriteButton)
                            }
                        }

                        override fun onFailure(e: Throwable?) {
                            Toast.makeText(favoriteButton.context, R.string.net_error, Toast.LENGTH_SHORT).show()
                        }
                    })
                } else {
                    networkManager.collectionAction(1, it.id, object : ResultCallback<FavoriteResponse?> {
                        override fun onSuccess(response: FavoriteResponse?) {
                            response ?: return

                            if (response.status == 1) {
                                isFavorite = true
                                favoriteId = response.data.id
                                val drawable =
                                    Glide.with(AppController.instance)
                                        .load(R.mipmap.detail_marked).dontAnimate()
                                drawable.into(favoriteButton)
                            }
                        }

                        override fun onFailure(e: Throwable?) {
                            Toast.makeText(favoriteButton.context, R.string.net_error, Toast.LENGTH_SHORT).show()
                        }
                    })
                    // The favorite event is reported as soon as the request is sent, whatever the
                    // server answers.
                    StatisticsUtil.reportFavorite(favoriteButton.context, it)
                }
            }
        } else if (view == shareButton) {
            currentItem?.let {
                HandleClick.share(activity, it.title, it.id)
            }
        } else if (view == likeButton) {
            currentItem?.let {
                // Sends 1 when the item is currently liked and 0 otherwise. Example: label "5",
                // not liked, so 0 is sent; on status 1, isLiked becomes true, a record is stored
                // and the label reads "6".
                StatisticsUtil.reportLike(favoriteButton.context, it)
                networkManager.likeNews(it.id, 0, if (isLiked) 1 else 0, object : ResultCallback<BaseResponse?> {
                    override fun onSuccess(response: BaseResponse?) {
                        response ?: return

                        if (response.status == 1) {
                            isLiked = !isLiked

                            val likeDraw =
                                Glide.with(AppController.instance)
                                    .load(if(isLiked) R.mipmap.detail_liked else R.mipmap.detail_like)
                                    .dontAnimate()
                            likeDraw.into(likeButton)

                            // The new count is derived from the label's current text rather than
                            // fetched again.
                            var number = likeNumView.text.toString().toInt()
                            val record = LikeNewsRecord()

                            record.newsId = it.id
                            if (isLiked) {
                                likeStore.add(record)
                                number++
                            } else {
                                likeStore.deleteByNewsId(it.id)
                                number--
                            }

                            likeNumView.text = number.toString()
                        }
                    }
                    override fun onFailure(e: Throwable?) {
                        Toast.makeText(favoriteButton.context, R.string.net_error, Toast.LENGTH_SHORT).show()
                    }
                })
            }
        } else if (view == buyEpisodeButton) {
            // Buying requires login and a confirmation dialog showing the integral cost; only the
            // positive button calls purchaseEpisode.
            if (!userSession.isLoggedIn) {
                Toast.makeText(activity, R.string.tip_need_login, Toast.LENGTH_SHORT).show()
                return
            }
            currentItem?.let {
                val builder = androidx.appcompat.app.AlertDialog.Builder(activity)
                builder.setTitle(R.string.buy_episodes)
                builder.setMessage(activity.getString(R.string.buy_episodes_message, it.integral))
                builder.setPositiveButton(R.string.yes) { dialog, which -> onBuyConfirmed(dialog, which) }
                builder.setNegativeButton(R.string.no) { dialog, which -> onBuyCancelled(dialog, which) }
                builder.show()
            }
        }
    }

    //注入js函数监听
    fun injectImageClickScript() {
        webView?.loadUrl("javascript:(function(){ " +
                        "var objs = document.getElementsByTagName(\"img\"); " +
                        "for(var i=0;i<objs.length;i++) " +
                        "{ objs[i].onclick=function()" +
                        " { window.ImageClick.openImage(this.src); " +
                        "} } })()")
    }

    /**
     * js通信接口
     */
    inner class ImageJsBridge(private val context: Context) {
        @JavascriptInterface
        fun openImage(current: String) {
            imageUrls?.let {
                if(it.isNotEmpty()) {
                    val intent = Intent(context, PhotoViewActivity::class.java)
                    val bundle = Bundle()

                    bundle.putSerializable("images", (imageUrls as Serializable))

                    // Takes the first exact match and falls back to 0. Example: images [a, b, c]
                    // with b tapped gives pos 1, and a src not in the list opens at the first
                    // image.
                    var index = 0
                    for (i in it.indices) {
                        if (!TextUtils.isEmpty(it[i]) && it[i] == current) {
                            index = i
                            break
                        }
                    }
                    bundle.putInt("pos", index)
                    intent.putExtras(bundle)
                    context.startActivity(intent)
                }
            }
        }
    }
}
