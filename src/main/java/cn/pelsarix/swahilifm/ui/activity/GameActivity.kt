/*
 * Hosts a web game full-screen in a WebView whose URL and game id arrive as intent extras.
 * onCreate calls bindViews before setupWebView because setupWebView configures and loads into the
 * WebView that bindViews looks up, and it also reports the game as active through the API client.
 * The page talks back through the JavaScript bridge registered as "gameBridge", and its
 * level-clear calls feed MissionManager. Both the close button and Back open a confirmation dialog
 * instead of leaving at once.
 */
package cn.pelsarix.swahilifm.ui.activity

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import app.api.RadioApiClient
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.ui.BaseActivity
import cn.pelsarix.swahilifm.util.MissionManager
import androidx.core.view.WindowCompat
import org.koin.android.ext.android.get

class GameActivity : BaseActivity() {

    private val missionManager: MissionManager = get()
    private val apiClient: RadioApiClient = get()

    private lateinit var gameContainer: ConstraintLayout
    private lateinit var progressBar: ProgressBar
    private lateinit var webView: WebView
    private lateinit var buttonClose: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game)

        bindViews()
        setupWebView()
        WindowCompat.setDecorFitsSystemWindows(this.window, false)
    }

    /**
     * The WebView is destroyed along with the activity, so its page and bridge stop once the
     * screen is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        webView.destroy()
    }

    private fun showExitDialog() {
        AlertDialog.Builder(this).run {
            setTitle(R.string.close)
            setMessage(R.string.game_exit_tip)
            setPositiveButton(R.string.yes) { _, _ -> finish() }
            setNegativeButton(R.string.no) { dialog, _ -> dialog.dismiss() }
            show()
        }
    }

    /**
     * The web client decides what loads. http and https links stay inside this WebView, mailto
     * links go to an email app, and any other scheme is dropped. An SSL failure warns the user and
     * then cancels the load.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        webView.settings.javaScriptEnabled = true
        webView.webChromeClient = object : WebChromeClient() {
            // newProgress runs from 0 to 100, which matches ProgressBar's default maximum of 100.
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                progressBar.progress = newProgress
            }
        }
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                progressBar.visibility = View.GONE
            }

            // The bar is shown again for each new page, so navigation inside the game also shows
            // loading progress.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                progressBar.visibility = View.VISIBLE
            }

            // Both buttons cancel the handler, so whatever the error, the page is never loaded
            // over a failing certificate. The switch only picks the wording, and it keeps the
            // generic "SSL errors, " when the error is null or of another kind.
            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                val builder = AlertDialog.Builder(this@GameActivity)
                var message = "SSL errors, "
                when (error?.primaryError) {
                    SslError.SSL_UNTRUSTED -> message = "The certificate authority is not trusted, "
                    SslError.SSL_EXPIRED -> message = "The certificate has expired, "
                    SslError.SSL_IDMISMATCH -> message = "The certificate authority is not trusted,"
                    SslError.SSL_NOTYETVALID -> message = "The certificate is not yet valid,"
                    SslError.SSL_INVALID -> message = "A generic error occurred, "
                }

                message += "so the page is not loaded."
                builder.setTitle("WARNING")
                builder.setMessage(message)
                builder.setPositiveButton("OK") { _, _ -> handler?.cancel() }
                builder.setNegativeButton("Cancel") { _, _ -> handler?.cancel() }
                builder.create().show()
            }

            // Returning true for every URL means the WebView never navigates on its own. For
            // example, an https address passes the "http" prefix test and is loaded explicitly
            // into the same view, while a "tel:" URL matches neither branch and nothing happens.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url != null) {
                    val context = this@GameActivity
                    if (url.startsWith("http")) {
                        view?.loadUrl(url)
                    } else if (url.startsWith("mailto")) {
                        val uri = Uri.parse(url)
                        context.startActivity(Intent(Intent.ACTION_SENDTO, uri))
                    }
                }

                return true
            }
        }
        // Without a "url" extra nothing is loaded and the WebView stays empty.
        intent.getStringExtra("url")?.apply { webView.loadUrl(this) }
        // A missing "id" extra is reported as game id 0, and the result goes to GameCallback.
        intent.getIntExtra("id", 0).also {
            apiClient.reportGameActive(it, GameCallback())
        }
    }

    private fun bindViews() {
        gameContainer = findViewById(R.id.container)
        progressBar = findViewById(R.id.pb)
        webView = findViewById(R.id.web)
        buttonClose = findViewById(R.id.button_close)

        buttonClose.setOnClickListener {
            showExitDialog()
        }
        // Append a game browser marker to the user agent
        webView.settings.run {
            // The marker is appended to the default string, so the page can detect this app while
            // keeping the standard WebView identification.
            userAgentString = "$userAgentString ChecheGameBrowser"
        }
        // The bridge is registered before any page loads because setupWebView runs after
        // bindViews. JavaScript reaches it as window.gameBridge, and only the @JavascriptInterface
        // methods are exposed to it.
        webView.addJavascriptInterface(GameBridge(this), "gameBridge")
    }

    /**
     * Back does not leave directly; it opens the same confirmation as the close button.
     */
    override fun onBackPressed() {
        showExitDialog()
    }

    /**
     * Its methods are called from JavaScript on a WebView background thread, not on the main
     * thread.
     */
    inner class GameBridge(val context: Context) {

        @JavascriptInterface
        fun addScore(score: Double) {

        }

        @JavascriptInterface
        fun levelClear(level: Double) {
            // JavaScript numbers arrive as Double, and toInt truncates them: 3.0 becomes level 3
            // and 2.9 becomes 2.
            missionManager.playGameLevel(level.toInt())
        }
    }
}
