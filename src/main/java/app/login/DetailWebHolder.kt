/*
 * Builds a WebView at runtime for the detail screen, shows pages or HTML in it, and moves HTML5
 * video into a separate container in landscape full screen when a page asks for it. setupWebView
 * must run first, since it binds the views and creates the WebView; until then loadDefaultUrl and
 * loadContent do nothing. The chrome client's show and hide callbacks share customView and
 * videoContainer, and applyFullscreenFlags hides the system bars that hiding the video shows again
 * on API 30 and above. ExternalLinkClient keeps http and https links in the WebView and stops
 * every other non-empty URL.
 */
package app.login

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.view.WindowInsets
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.ui.activity.DetailActivity

// 详情页的WebView及全屏视频容器；
class DetailWebHolder(private val activity: DetailActivity) {
    private lateinit var textTitle: TextView

    private lateinit var textTime: TextView

    private lateinit var webViewContainer: FrameLayout

    private lateinit var videoContainer: FrameLayout

    /**
     * Null until setupWebView runs, so the safe calls below turn early load requests into no-ops.
     */
    private var webView: WebView? = null
    /**
     * The view passed to onShowCustomView, kept while the video is in full screen and cleared on
     * hide.
     */
    private var customView: View? = null

    // 设置WebView的各种参数，包括：允许JS、全屏回调等
    @SuppressLint("SetJavaScriptEnabled")
    fun setupWebView() {
        // The activity's layout must already be set, because these lateinit fields take non-null
        // views.
        textTitle = activity.findViewById(R.id.textTitle)
        textTime = activity.findViewById(R.id.textTime)
        webViewContainer = activity.findViewById(R.id.webViewContainer)
        videoContainer = activity.findViewById(R.id.videoContainer)
        // 设置Toolbar为Action Bar
        val toolbar: Toolbar = activity.findViewById(R.id.toolbar)
        activity.setSupportActionBar(toolbar)
        // 获取Action Bar的引用
        val actionBar = activity.supportActionBar
        if (actionBar != null) {
            // 设置Action Bar的属性
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setHomeButtonEnabled(true)
            actionBar.setDisplayShowTitleEnabled(true)
        }
        // Created in code with the activity as context rather than inflated, and added to
        // webViewContainer at the end of this method.
        webView = WebView(activity)
        webView?.settings?.javaScriptEnabled = true
        webView?.settings?.javaScriptCanOpenWindowsAutomatically = true
        webView?.settings?.allowFileAccess = true
        webView?.settings?.cacheMode = WebSettings.LOAD_DEFAULT
        // With this mode, an https page does not load http subresources.
        webView?.settings?.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        webView?.settings?.domStorageEnabled = true
        webView?.webViewClient = DetailWebHolder.ExternalLinkClient()
        webView?.webChromeClient = object : WebChromeClient() {
            // Full screen video: the player view goes into videoContainer, the system bars are
            // hidden and the screen is forced to landscape.
            override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
                videoContainer.visibility = View.VISIBLE
                videoContainer.addView(view)
                customView = view
                applyFullscreenFlags(view)
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }

            // Reverses onShowCustomView, but sets portrait rather than the orientation in use
            // before the video.
            override fun onHideCustomView() {
                videoContainer.removeAllViews()
                videoContainer.visibility = View.GONE
                customView = null
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    activity.window.setDecorFitsSystemWindows(true)
                    activity.window.insetsController?.show(WindowInsets.Type.systemBars())
                }
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }
        // Height follows the page content inside the container.
        val webViewParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        webViewContainer.addView(webView, webViewParams)
    }

    // 设置全屏显示标志；
    fun applyFullscreenFlags(view: View?) {
        // API 30 and above hide the bars through the window; older versions set flags on the given
        // view, and do nothing when it is null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.window.setDecorFitsSystemWindows(false)
            activity.window.insetsController?.hide(WindowInsets.Type.systemBars())
        } else if (view != null) {
            @Suppress("DEPRECATION")
            view.systemUiVisibility = (
                    View.SYSTEM_UI_FLAG_LOW_PROFILE
                            or View.SYSTEM_UI_FLAG_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)
        }
    }

    // 加载默认播放地址
    fun loadDefaultUrl() {
        webView?.loadUrl("https://sv.baidu.com/videoui/page/videoland?context=%7B%22nid%22%3A%22sv_5861863042579737844%22%7D&pd=feedtab_h5")
    }

    // An item's own body (HTML), in the same WebView.
    fun loadContent(content: String) {
        // The about:blank base gives relative links in the content nothing to resolve against, and
        // the same value is used as the history URL.
        webView?.loadDataWithBaseURL("about:blank", content, "text/html; charset=UTF-8", null, "about:blank")
    }

    // 拦截非http/https链接，不在WebView中加载；
    class ExternalLinkClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            return !TextUtils.isEmpty(url) && !(url!!.startsWith("http:")
                    || url.startsWith("https:"))
        }
    }
}
