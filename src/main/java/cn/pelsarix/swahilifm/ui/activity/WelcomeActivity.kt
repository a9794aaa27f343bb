/*
 * Shows the launch splash screen, optionally with a cached promotional image and countdown, then
 * opens MainActivity once the terms stored under "agreePolicy" have been accepted. Control runs
 * from onCreate through loadLaunchAd, which refreshes the cached image, duration and link from the
 * server while showing whatever is already cached, into scheduleNavigation. scheduleNavigation
 * either posts a delayed openMain or shows the policy dialog. handler and skipRunnable hold the
 * one pending navigation, and paths that replace or abandon it cancel it first. adClicked lets
 * onResume resume navigation after the user returns from the ad's web page.
 */
package cn.pelsarix.swahilifm.ui.activity

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.WindowCompat
import app.api.RadioApiClient
import app.api.ResultCallback
import app.api.response.GetThemeResponse
import app.api.response.SplashResponse
import app.model.UserSession
import cn.pelsarix.swahilifm.AppController
import cn.pelsarix.swahilifm.MainActivity
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.ui.BaseActivity
import cn.pelsarix.swahilifm.ui.view.CountDownProgressView
import cn.pelsarix.swahilifm.util.MissionManager
import cn.pelsarix.swahilifm.util.PrefsStore
import com.bumptech.glide.Glide
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject

class WelcomeActivity : BaseActivity() {

    private lateinit var imageAd: ImageView
    private lateinit var countDownView: CountDownProgressView
    private lateinit var imageIcon: AppCompatImageView
    private lateinit var wholeView: ConstraintLayout

    /**
     * Stays null until scheduleNavigation first posts a navigation, which is why every
     * cancellation checks both fields.
     */
    private var handler: Handler? = null
    private var skipRunnable: Runnable? = null
    private var adClicked = false   // 广告点击标记（跳闪屏广告后跳转主页）
    private var policyDialog: AlertDialog? = null
    private val apiClient: RadioApiClient by inject()
    private val missionManager: MissionManager by inject()
    /**
     * Resolved eagerly when the activity is constructed, unlike the lazily injected apiClient and
     * missionManager.
     */
    private val userSession: UserSession = get()

    private fun bindViews() {
        imageAd = findViewById(R.id.imageAd)
        wholeView = findViewById(R.id.whole_view)
        imageIcon = findViewById(R.id.bottom_icon)
        // loadTheme runs after bindViews, so a theme it sets in this launch does not change these
        // views.
        val isGrey = userSession.isGreyTheme
        if (isGrey) {
            wholeView.setBackgroundResource(R.drawable.background_splash_grey)
            imageIcon.setImageResource(R.mipmap.ic_launcher_grey)
        }
        countDownView = findViewById(R.id.countdownProgressView)
        // Tapping the countdown opens the main screen at once and drops any pending timed
        // navigation.
        countDownView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                skipToMain(v)
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)

        bindViews()
        loadLaunchAd()

        WindowCompat.setDecorFitsSystemWindows(window, false)

        // Started without waiting for a result.
        missionManager.fetchMissions()

        loadTheme()
    }

    override fun onResume() {
        super.onResume()
        // Once adClicked is set, a return from the ad's page schedules navigation instead of
        // checking the policy.
        if (adClicked) {
            // 广告跳转返回进入主页
            scheduleNavigation(300)
        } else if (!PrefsStore.readBoolean(this, "agreePolicy", false)) {
            // TOS未同意
            // 每次onResume都弹出同意条款
            showPolicyDialog()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Left before the timer fired (Back): the main screen doesn't open after the user left.
        skipRunnable?.let { handler?.removeCallbacks(it) }
    }

    private fun skipToMain(view: View?) {
        if (handler != null && skipRunnable != null) {
            handler!!.removeCallbacks(skipRunnable!!)
        }
        openMain()
    }

    /**
     * finish() removes the splash from the back stack, so Back from the main screen does not
     * return here.
     */
    private fun openMain() {
        startActivity(Intent(this, MainActivity::class.java))
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        finish()
    }

    /**
     * An empty picture makes the next loadLaunchAd take the no-ad path with its 300 ms delay.
     */
    private fun clearLaunchCache() {
        PrefsStore.writeString(this, "launchPic", "")
        PrefsStore.writeInt(this, "launchDuration", 0)
        PrefsStore.writeString(this, "launchUrl", "")
    }

    private fun loadLaunchAd() {
        val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val width = wm.defaultDisplay.width
        val height = wm.defaultDisplay.height
        // If either dimension is 0, no fetch is made and a 500 ms navigation is posted, but the
        // cache read below replaces it with either the ad duration or 300 ms.
        if (width != 0 && height != 0) {
            // The cache read below runs right after this call returns. Unless the callback has
            // already run, the image shown is the one saved by an earlier launch.
            apiClient.fetchSplash(width, height, object : ResultCallback<SplashResponse?> {
                override fun onSuccess(v: SplashResponse?) {
                    if (v != null) {
                        // A null response changes nothing; a response without a picture clears all
                        // three cached values.
                        if (v.data != null && !TextUtils.isEmpty(v.data?.pic)) {
                            PrefsStore.writeString(
                                this@WelcomeActivity,
                                "launchPic",
                                v.data!!.pic
                            )
                            PrefsStore.writeInt(
                                this@WelcomeActivity,
                                "launchDuration",
                                v.data!!.duration
                            )
                            PrefsStore.writeString(
                                this@WelcomeActivity,
                                "launchUrl",
                                v.data!!.url
                            )
                        } else {
                            clearLaunchCache()
                        }
                    }
                }

                // A failed request leaves the previous cache in place.
                override fun onError(th: Throwable?) {}
            })
        } else {
            scheduleNavigation(500)
        }
        val pic = PrefsStore.readString(this, "launchPic")
        // Defaults to 3 seconds when nothing is stored.
        val duration = PrefsStore.readIntOr(this, "launchDuration", 3)
        val url = PrefsStore.readString(this, "launchUrl")
        if (!TextUtils.isEmpty(pic)) { //显示广告时，暂停自动跳转
            // Cancels the 500 ms navigation the zero-size branch may have posted.
            if (handler != null && skipRunnable != null) {
                handler!!.removeCallbacks(skipRunnable!!)
            }
            imageAd.visibility = View.VISIBLE
            Glide.with(AppController.instance).load(pic).into(imageAd)
            countDownView.visibility = View.VISIBLE
            // The countdown and the navigation use the same length, e.g. duration 5 gives 5000 ms
            // for both.
            countDownView.setTimeMillis(duration.toLong() * 1000)
            countDownView.start()
            scheduleNavigation(duration.toLong() * 1000)
            if (!TextUtils.isEmpty(url)) {
                // Without a link the image is shown but does nothing when tapped.
                imageAd.setOnClickListener { onAdClicked(url, it) }
            }
        } else {
            //无广告时的显示时长
            scheduleNavigation(300)
        }
    }

    private fun loadTheme() {
        apiClient.fetchTheme(object : ResultCallback<GetThemeResponse?> {
            override fun onSuccess(v: GetThemeResponse?) {
                // Any value other than "grey" or "red", including a null response, falls back to
                // "default".
                if ("grey" == v?.data?.theme) {
                    userSession.setTheme("grey")
                } else if ("red" == v?.data?.theme) {
                    userSession.setTheme("red")
                } else {
                    userSession.setTheme("default")
                }
            }

            override fun onError(th: Throwable?) {}
        })
    }

    /**
     * 时间监听器
     * 用于移除闪屏广告停留
     */
    private fun scheduleNavigation(delayMillis: Long) {
        // Cancelling first keeps at most one navigation pending, because a new Handler and
        // Runnable replace the old ones below.
        if (handler != null && skipRunnable != null) {
            handler!!.removeCallbacks(skipRunnable!!)
        }
        // TOS已同意
        if (PrefsStore.readBoolean(this, "agreePolicy", false)) {
            skipRunnable = Runnable { openMain() }
            // The no-argument Handler posts to the Looper of the calling thread.
            handler = Handler()
            handler!!.postDelayed(skipRunnable!!, delayMillis)
        } else {
            // TOS未同意
            // 显示服务条款
            showPolicyDialog()
        }
    }

    // 服务条款对话框
    private fun showPolicyDialog() {
        // On first launch both onCreate (through scheduleNavigation) and onResume ask for it: one
        // dialog at a time.
        if (policyDialog?.isShowing == true) return
        // On first launch, both scheduleNavigation and onResume can reach this point, and the
        // isShowing check above lets only one dialog open.
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Terms of Use and Privacy Policy")
        builder.setMessage("To use this app, you must accept our Terms of Use and Privacy Policy.")
        // All three buttons dismiss the dialog. After either document is viewed, the flag is still
        // unset, so onResume shows the dialog again on return.
        builder.setPositiveButton("I accept") { dialog, which -> onPolicyAccepted(dialog, which) }
        builder.setNegativeButton("Privacy Policy") { dialog, which -> openPrivacyPolicy(dialog, which) }
        builder.setNeutralButton("Terms of Use") { dialog, which -> openTermsOfUse(dialog, which) }
        policyDialog = builder.show()
    }

    // Terms of Use
    private fun openTermsOfUse(dialog: DialogInterface, which: Int) {
        // Passes the document address to WebActivity under the "url" extra.
        val intent = Intent(this, WebActivity::class.java)
        intent.putExtra("url", "https://site.example/policy/Term-of-usage.htm")
        startActivity(intent)
    }

    // Privacy policy
    private fun openPrivacyPolicy(dialog: DialogInterface, which: Int) {
        val intent = Intent(this, WebActivity::class.java)
        intent.putExtra("url", "https://site.example/policy/Privacy-policy.htm")
        startActivity(intent)
    }

    // User policy dialog 'accept' button
    private fun onPolicyAccepted(dialog: DialogInterface, which: Int) {
        // The flag is stored in preferences, so later launches skip the dialog and navigate
        // directly.
        PrefsStore.writeBoolean(this, "agreePolicy", true)
        scheduleNavigation(100)
    }

    // 点击广告停止闪屏页面
    private fun onAdClicked(url: String, v: View?) {
        // This is set before WebActivity starts, so the onResume that follows the user's return
        // schedules the main screen.
        adClicked = true
        if (handler != null && skipRunnable != null) {
            handler!!.removeCallbacks(skipRunnable!!)
        }
        val intent = Intent(this, WebActivity::class.java)
        intent.putExtra("url", url)
        startActivity(intent)
    }
}
