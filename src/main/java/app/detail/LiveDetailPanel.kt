/*
 * Drives a live-stream detail screen: it wires buttons and a WebView into an inflated layout,
 * fills them from a content item, and keeps favorite, like and viewer-count state in step with the
 * server. Call order matters: bindViews comes first because it sets every lateinit view, then
 * setContentItemValue, then bindContent. bindContent fetches the detail HTML and like count and
 * ends in setupVideo, which builds the video player and calls recordView, whose reply triggers the
 * watching-count fetch. Button callbacks change the favorite and like fields only when the server
 * answers with status 1. release tears down the WebView and players and sends a final watch
 * record.
 */
package app.detail

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.pm.ActivityInfo
import android.net.http.SslError
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.view.WindowInsets
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import app.api.RadioApiClient
import app.api.ResultCallback
import comment.CommentDialog
import app.dao.LikeNewsRecordDao
import app.model.DetailModel
import app.model.LikeNewsRecord
import app.model.UserSession
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import app.api.response.BaseResponse
import app.api.response.FavoriteResponse
import app.api.response.NewsCountResponse
import app.api.response.GetDetailResponse
import app.viewholder.VideoViewHolder
import cn.pelsarix.swahilifm.MainActivity
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.model.ContentItem
import cn.pelsarix.swahilifm.ui.fragment.CommentFragment
import cn.pelsarix.swahilifm.ui.view.CellVideoView
import cn.pelsarix.swahilifm.util.HandleClick
import cn.pelsarix.swahilifm.util.StatisticsUtil
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.messaging.FirebaseMessaging
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

/**
 * Handles clicks for share, favorite and like itself; the two comment buttons get their own
 * lambdas in bindViews.
 */
class LiveDetailPanel(
    private val activity: MainActivity,
    private val networkManager: RadioApiClient,
    private val userSession: UserSession
) : View.OnClickListener {
    /**
     * Local record of liked news ids; it decides the initial like icon and is updated after each
     * confirmed like or unlike.
     */
    private val likeStore = LikeNewsRecordDao()

    /**
     * Readable by callers but only replaced through setContentItemValue; every network action here
     * is skipped while it is null.
     */
    var contentItem: ContentItem? = null
        private set
    private var favorited = false
    private var liked = false
    /**
     * Server id of the favorite record, not the news id; removal in onClick sends this value, and
     * 0 means no record is known.
     */
    private var favoriteId = 0
    private lateinit var wholeView: ConstraintLayout
    private lateinit var titleView: TextView
    private lateinit var timeView: TextView
    private lateinit var watchingCountView: TextView
    private lateinit var webViewContainer: FrameLayout
    private lateinit var videoContainer: FrameLayout
    /**
     * Nullable because release destroys and clears it; later calls through webView?. then do
     * nothing.
     */
    private var webView: WebView? = null
    /**
     * The fullscreen view handed over by the WebChromeClient while page media is fullscreen, null
     * otherwise.
     */
    private var customView: View? = null
    private lateinit var shareButton:ImageView
    private lateinit var favoriteButton:ImageView
    private lateinit var likeButton:ImageView
    private lateinit var bottomFunctionView: ConstraintLayout
    private lateinit var videoView: CellVideoView
    private lateinit var likeCountView: TextView

    /**
     * Must run before any other method, since it assigns every lateinit view; it also builds the
     * WebView in code and places it in webViewContainer. commentListener and mWebViewClient are
     * properties initialized at construction, so they are already set when referenced here.
     */
    @SuppressLint("SetJavaScriptEnabled")
    fun bindViews(view: View) {
        this.wholeView = view.findViewById(R.id.whole_view)
        this.titleView = view.findViewById(R.id.textTitle)
        this.timeView = view.findViewById(R.id.textTime)
        this.shareButton = view.findViewById(R.id.button_share)
        this.shareButton.setOnClickListener(this)
        this.favoriteButton = view.findViewById(R.id.button_favorite)
        this.favoriteButton.setOnClickListener(this)
        this.likeButton = view.findViewById(R.id.button_like)
        this.likeButton.setOnClickListener(this)
        // The dialog hands the typed text back through commentListener, which does the posting.
        view.findViewById<View>(R.id.button_comment).setOnClickListener {
            CommentDialog(activity, commentListener).show()
        }
        view.findViewById<View>(R.id.button_comments).setOnClickListener {
            activity.navigateToFragment(CommentFragment.newInstance(contentItem), activity.getString(R.string.comments_title))
        }

        this.webViewContainer = view.findViewById(R.id.webViewContainer)
        this.videoContainer = view.findViewById(R.id.videoContainer)
        this.bottomFunctionView = view.findViewById(R.id.view_bottom_function)
        this.videoView = view.findViewById(R.id.videoView)
        this.watchingCountView = view.findViewById<TextView>(R.id.textViewNum)

        this.likeCountView = view.findViewById<TextView>(R.id.text_like_num)
        // JavaScript and DOM storage are on for embedded players in the detail HTML, while file
        // and content-provider access are off; mixed-content compatibility mode lets an https page
        // still load some http media.
        webView = WebView(activity).apply {
            settings.apply {
                javaScriptEnabled = true
                javaScriptCanOpenWindowsAutomatically = true
                allowFileAccess = false
                allowContentAccess = false
                cacheMode = WebSettings.LOAD_DEFAULT
                mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                domStorageEnabled = true
            }
            webViewClient = mWebViewClient
            webChromeClient = object : WebChromeClient() {
                // Called when page media goes fullscreen: the media view is moved into
                // videoContainer, system bars are hidden, the screen is forced to landscape and
                // the bottom bar is hidden; onHideCustomView reverses each step.
                override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
                    videoContainer.visibility = View.VISIBLE
                    videoContainer.addView(view)
                    customView = view
                    setFullscreenUi(customView)
                    activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    bottomFunctionView.visibility = View.GONE
                }

                @SuppressLint("SourceLockedOrientationActivity")
                override fun onHideCustomView() {
                    videoContainer.removeAllViews()
                    videoContainer.visibility = View.GONE
                    customView = null
                    // Below R the hiding flags were set on the custom view itself, which has just
                    // been removed, so only R and later need the window restored.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        activity.window.setDecorFitsSystemWindows(true)
                        activity.window.insetsController?.show(WindowInsets.Type.systemBars())
                    }
                    activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    bottomFunctionView.visibility = View.VISIBLE
                }
            }
        }

        // Full width, with the height growing to fit the loaded HTML.
        val params = FrameLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        webViewContainer.addView(webView, params)

    }

    @Suppress("DEPRECATION")
    fun setFullscreenUi(customView: View?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.window.setDecorFitsSystemWindows(false)
            activity.window.insetsController?.hide(WindowInsets.Type.systemBars())
        } else {
            customView?.systemUiVisibility = (//这个属性是包含保持稳定,全屏,隐藏虚拟功能按键,隐藏状态栏。
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE//保持一个稳定的状态,不会受其他属性影响.
                            or View.SYSTEM_UI_FLAG_FULLSCREEN//全屏需要隐藏状态栏配合使用.
                            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION//隐藏虚拟功能按键
                            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            or View.SYSTEM_UI_FLAG_LOW_PROFILE
                    )
        }
    }

    /**
     * Only stores the item; nothing is shown until bindContent runs.
     */
    fun setContentItemValue(item: ContentItem?) {
        contentItem = item
    }

    /**
     * Shows local state first, then asks the server: the item's title, start time, favorite flag
     * and the stored like flag are applied at once, getDetail later overwrites title and favorite
     * state and loads the HTML body, and the like count arrives separately. setupVideo runs even
     * when no item is set, and it guards that case itself.
     */
    fun bindContent() {
        contentItem?.run {
            titleView.text = showTitle()
            timeView.text = activity.getString(R.string.start_streaming_on, this.startTime)


            // Inside run the ContentItem receiver is searched first, so this reads the item's
            // favoriteId; for example 42 gives favorited true and 0 gives false.
            favorited = favoriteId != 0
            this@LiveDetailPanel.favoriteId = this.favoriteId
            // Like state comes only from the local store, not from the server.
            liked = likeStore.existsByNewsId(this.id)
            favoriteButton.setImageResource(if (favorited) R.mipmap.detail_marked else R.mipmap.detail_mark)
            likeButton.setImageResource(if (liked) R.mipmap.detail_liked else R.mipmap.detail_like)

            networkManager.getDetail(
                this.id,
                object : ResultCallback<GetDetailResponse> {
                    override fun onError(error: Throwable?) {
                        error?.message?.run {
                            Snackbar.make(wholeView, this, Snackbar.LENGTH_SHORT)
                                .show()
                        }
                    }

                    override fun onSuccess(response: GetDetailResponse?) {
                        response?.run {
                            showDetail(data)
                        }
                    }
                })

            networkManager.getLikeNewsNumber(this.id, 0,
                object : ResultCallback<NewsCountResponse> {
                    override fun onError(error: Throwable?) {

                    }

                    override fun onSuccess(response: NewsCountResponse?) {
                        response?.run {
                            data?.run {
                                // The label is shown and filled only for a positive count; a count
                                // of 0 leaves it as the layout defines it.
                                if (count > 0) {
                                    likeCountView.isVisible = true
                                    likeCountView.text = count.toString()
                                }
                            }
                        }
                    }
                })

            // Drops the push subscription for this item's topic, built as "live_" plus the id, so
            // id 17 gives live_17.
            FirebaseMessaging.getInstance().unsubscribeFromTopic("live_" + this.id)

        }
        setupVideo()
    }





    /**
     * Configures the video view for the item's stream url, title and cover picture, then records a
     * view. Player callbacks keep fullscreen tidy: entering fullscreen copies the title passed in
     * objects[0] to the fullscreen player, completion leaves fullscreen, and preparing resets the
     * view and shows the cover.
     */
    fun setupVideo() {
        contentItem?.run {
            GSYVideoOptionBuilder().apply {
                // Gestures on the video surface are off, and the player uses the same play tag as
                // VideoViewHolder.
                setIsTouchWiget(false)
                setUrl(url)
                setVideoTitle(title)
                setCacheWithPlay(false)
                setRotateViewAuto(true)
                setLockLand(true)
                setPlayTag(VideoViewHolder.TAG)
                setShowFullAnimation(false)
                setNeedLockFull(false)
                setVideoAllCallBack(object : GSYSampleCallBack() {
                    // A tap on blank space while fullscreen hands over to the activity's landscape
                    // handling.
                    override fun onClickBlankFullscreen(url: String?, vararg objects: Any?) {
                        super.onClickBlankFullscreen(url, *objects)
                        activity.onLandscape()
                    }

                    override fun onEnterFullscreen(url: String?, vararg objects: Any?) {
                        super.onEnterFullscreen(url, *objects)
                        videoView.currentPlayer.titleTextView.text = objects[0].toString()
                    }

                    override fun onAutoComplete(url: String?, vararg objects: Any?) {
                        super.onAutoComplete(url, *objects)
                        videoView.onBackFullscreen()
                    }

                    override fun onPrepared(url: String?, vararg objects: Any?) {
                        super.onPrepared(url, *objects)
                        videoView.resetView()
                        videoView.showCover()
                    }
                })
                build(videoView)
            }

            videoView.run {
                // The inline view shows no title or back button; fullscreen is reached only
                // through its own button.
                currentPlayer.titleTextView.visibility = View.GONE
                backButton.visibility = View.GONE
                //全屏按钮
                fullscreenButton.setOnClickListener { _ ->
                    startFullscreen(videoView)
                }
                loadCover(pic, R.mipmap.placeholder)

            }

        }

        // Runs whether or not an item is set; recordView itself skips the null case.
        recordView()
    }

    /**
     * Opens the library's window fullscreen for the given player, attached to the activity.
     */
    fun startFullscreen(player: StandardGSYVideoPlayer) {
        player.startWindowFullscreen(activity, true, true)
    }

    /**
     * when compares the clicked view with the bound buttons by equality. Favorite needs a
     * logged-in user and toggles according to the current flag; share needs only an item; like
     * works without login and flips the like flag, icon, count label and local store together.
     */
    override fun onClick(view: View?) {
        when (view) {
            favoriteButton -> {
                if (userSession.isLoggedIn) {
                    contentItem?.run {
                        // Removal sends action 0 with the stored favorite record id, while adding
                        // sends action 1 with the news id; the reply to an add supplies the record
                        // id kept for a later removal.
                        if (favorited) {
                            networkManager.collectionAction(0,
                                this@LiveDetailPanel.favoriteId,
                                object : ResultCallback<FavoriteResponse> {
                                    override fun onError(error: Throwable?) {

                                    }

                                    override fun onSuccess(response: FavoriteResponse?) {

                                        response?.run {
                                            // State changes only on status 1; any other status or
                                            // an error leaves flag, id and icon as they were.
                                            if (status == 1) {
                                                favorited = false
                                                this@LiveDetailPanel.favoriteId = 0
                                                favoriteButton.setImageResource(R.mipmap.detail_mark)


                                            }
                                        }

                                    }

                                })
                        } else {
                            networkManager.collectionAction(
                                1,
                                this.id,
                                object : ResultCallback<FavoriteResponse> {
                                    override fun onSuccess(response: FavoriteResponse?) {

                                        response?.run {
                                            if (status == 1) {
                                                favorited = true
                                                this@LiveDetailPanel.favoriteId = data.id
                                                favoriteButton.setImageResource(R.mipmap.detail_marked)


                                            }
                                        }
                                    }

                                    override fun onError(error: Throwable?) {
                                        Toast.makeText(
                                            favoriteButton.context,
                                            R.string.net_error,
                                            Toast.LENGTH_SHORT
                                        )
                                            .show()
                                    }
                                })
                            // Reported when the add request is sent, before its result is known;
                            // removal reports nothing.
                            StatisticsUtil.reportFavorite(
                                favoriteButton.context,
                                this
                            )
                        }
                    }

                } else {
                    // view equals favoriteButton in this branch, so it is not null.
                    Toast.makeText(view!!.context, R.string.tip_need_login, Toast.LENGTH_SHORT)
                        .show()
                }
            }

            shareButton -> {
                contentItem?.run {
                    HandleClick.share(activity, this.title, this.id)
                }
            }
            likeButton -> {
                contentItem?.run item@{
                    // Reported on each tap, before the server answers.
                    StatisticsUtil.reportLike(
                        favoriteButton.context,
                        this
                    )
                    networkManager.likeNews(
                        this.id,
                        0,
                        if (liked) 1 else 0,
                        object : ResultCallback<BaseResponse> {
                            override fun onSuccess(response: BaseResponse?) {

                                response?.run {
                                    if (status == 1) {
                                        liked = !liked
                                        likeButton.setImageResource(if (liked) R.mipmap.detail_liked else R.mipmap.detail_like)
                                        // The new count is derived from the shown label: with the
                                        // label at 5, a like makes it 6 and adds a store record,
                                        // while an unlike makes it 4 and deletes the record for
                                        // this id.
                                        var likeNum =
                                            likeCountView.text.toString().toInt()
                                        val record = LikeNewsRecord()
                                        record.newsId = this@item.id
                                        if (liked) {
                                            likeNum++
                                            likeStore.add(record)
                                        } else {
                                            likeNum--
                                            likeStore.deleteByNewsId(this@item.id)
                                        }
                                        likeCountView.text = likeNum.toString()
                                    }
                                }
                            }

                            override fun onError(error: Throwable?) {

                            }
                        })
                }
            }
        }
    }

    /**
     * Sends likeNews with 1 as second argument, the same value showWatchingCount reads back, and
     * refreshes the watching count when the call ends either way, so the count is requested after
     * the view is recorded.
     */
    fun recordView() {
        contentItem?.let {
            networkManager.likeNews(it.id, 1, 0, object : ResultCallback<BaseResponse> {
                override fun onError(error: Throwable?) {
                    showWatchingCount()
                }

                override fun onSuccess(response: BaseResponse?) {
                    showWatchingCount()
                }

            })
        }
    }

    /**
     * The WebView is destroyed before its container is emptied and the field cleared, all players
     * are released, and the watch record is sent last.
     */
    fun release() {
        webView?.destroy()
        webViewContainer.removeAllViews()
        webView = null
        com.shuyu.gsyvideoplayer.GSYVideoManager.releaseAllVideos()
        recordWatch()
    }
    /**
     * Fetches the count with 1 as second argument and formats it into the watching label; failures
     * leave the old text.
     */
    private fun showWatchingCount() {
        contentItem?.run {
            networkManager.getLikeNewsNumber(this.id,
                1,
                object : ResultCallback<NewsCountResponse> {
                    override fun onError(error: Throwable?) {

                    }

                    override fun onSuccess(response: NewsCountResponse?) {
                        response?.run {
                            data?.run {
                                watchingCountView.text =
                                    activity.getString(
                                        R.string.d_watching,
                                        count
                                    )
                            }
                        }
                    }

                })
        }

    }
    /**
     * Property initialized at construction and assigned to the WebView in bindViews.
     */
    private val mWebViewClient: WebViewClient = object : WebViewClient() {
        override fun shouldOverrideUrlLoading(
            view: WebView?,
            url: String?
        ): Boolean {
            // Returning true stops the WebView from loading: any non-empty URL that is not http:
            // or https:, such as mailto:a, is dropped, while web links and empty URLs are left to
            // the WebView.
            return !TextUtils.isEmpty(url) && !url!!.startsWith("http:") && !url.startsWith("https:")
        }

        // Lets the user decide: the message starts with a phrase for the primary error, falling
        // back to the generic prefix when none matches or the error is null, and Continue proceeds
        // while Cancel cancels the load.
        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, e: SslError?) {
            val builder = AlertDialog.Builder(activity)
            var message = "SSL errors, "
            when (e?.getPrimaryError()) {
                SslError.SSL_UNTRUSTED -> message = "The certificate authority is not trusted, "
                SslError.SSL_EXPIRED -> message = "The certificate has expired, "
                SslError.SSL_IDMISMATCH -> message = "The certificate authority is not trusted,"
                SslError.SSL_NOTYETVALID -> message = "The certificate is not yet valid,"
                SslError.SSL_INVALID -> message = "A generic error occurred, "
            }
            message += "You chose to load an unsecure page, are you sure you want to do that?"
            builder.setTitle("WARNING")
            builder.setMessage(message)
            builder.setPositiveButton("Continue")
            { dialog, which -> handler?.proceed() }
            builder.setNegativeButton("Cancel")
            { dialog, which -> handler?.cancel() }
            val dialog = builder.create()
            dialog.show()
        }
    }

    /**
     * Applies server detail: title, favorite flag (1 means favorited) and record id, then wraps
     * content in a page whose CSS scales images and videos to the screen width. With about:blank
     * as base URL, relative links in the content have no site to resolve against. A null detail
     * changes nothing.
     */
    fun showDetail(detail: DetailModel?) {

        detail?.run {
            titleView.text = title


            favorited = favorite == 1
            this@LiveDetailPanel.favoriteId = detail.favoriteId
            favoriteButton.setImageResource(if (favorited) R.mipmap.detail_marked else R.mipmap.detail_mark)

            webView?.loadDataWithBaseURL(
                "about:blank",
                "<html><meta name='viewport' content='width=device-width, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0, user-scalable=no'></meta><head><style type=\"text/css\">img{max-width: 100%; width:auto; height: auto;}video{width:100%; height: auto;}body{font-size:105%;line-height:130%;background-color:#FFFFFF;color:#333333;font-family:\"Arial\"}</style></head><body>" + content + "</body></html>",
                "text/html; charset=UTF-8",
                null,
                "about:blank"
            )
        }


    }

    /**
     * Called from release; sends 1 as both second and third argument and ignores the result.
     */
    fun recordWatch() {
        contentItem?.run {
            networkManager.likeNews(this.id, 1, 1, NoOpCallback())
        }
    }

    /**
     * Callback that discards both outcomes, for requests whose reply is not used.
     */
    class NoOpCallback : ResultCallback<BaseResponse> {
        override fun onError(error: Throwable?) {}
        override fun onSuccess(response: BaseResponse?) {}
    }

    /**
     * Shows the server's message when a comment post succeeds and a generic network error when it
     * fails; as a nested class it can read the panel's private activity.
     */
    class CommentPostCallback(private val panel: LiveDetailPanel) : ResultCallback<BaseResponse> {
        override fun onError(error: Throwable?) {
            Toast.makeText(panel.activity, R.string.net_error, Toast.LENGTH_SHORT).show()
        }

        override fun onSuccess(response: BaseResponse?) {
            Toast.makeText(panel.activity, response?.message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Rejects null or zero-length text with a toast; whitespace-only text such as " " counts as
     * not empty and is posted. The statistics report is sent right after the request, not after
     * its reply.
     */
    private val commentListener = object : CommentDialog.OnCommentListener {
        override fun onComment(content: String) {
            if (TextUtils.isEmpty(content)) {
                Toast.makeText(activity, R.string.empty_field, Toast.LENGTH_SHORT).show()
            } else {
                // Without a current item nothing is posted or reported.
                contentItem?.let {
                    networkManager.postComment(
                        it.id,
                        it.title,
                        content,
                        CommentPostCallback(this@LiveDetailPanel)
                    )
                    StatisticsUtil.reportComment(
                        activity,
                        it
                    )
                }
            }
        }
    }
}
