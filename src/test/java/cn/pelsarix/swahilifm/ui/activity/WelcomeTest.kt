/*
 * Tests WelcomeActivity, the first screen of the app. It covers the consent dialog on first launch
 * and its policy pages, the background fetch of the next launch's ad and the theme, and the
 * hand-off to MainActivity. It also covers a cached ad with its countdown. State passes through
 * the app's shared preferences under PrefsStore.PREFS_NAME. Time moves only by idling the main
 * looper, so timers fire exactly when a test allows. Started activities are read from the shadow's
 * queue, and each read consumes what it returns.
 */
package cn.pelsarix.swahilifm.ui.activity

import android.animation.ValueAnimator
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import app.AppTestRunner
import app.startStandIn
import app.waitUntil
import cn.pelsarix.swahilifm.MainActivity
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.ui.view.CountDownProgressView
import cn.pelsarix.swahilifm.util.PrefsStore
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog

@RunWith(AppTestRunner::class)
class WelcomeTest {
    /**
     * The same preferences file the app writes, opened from the current application on each use.
     */
    private val prefs get() = RuntimeEnvironment.getApplication().getSharedPreferences(PrefsStore.PREFS_NAME, 0)

    /**
     * Counts only dialogs still showing, since the shadow keeps every dialog ever shown.
     */
    private fun showingDialogs() = ShadowDialog.getShownDialogs().filter { it.isShowing }

    /** The activities [activity] started since the last call, in order. */
    private fun started(activity: Activity): List<Intent> =
        generateSequence { shadowOf(activity).nextStartedActivity }.toList()

    /**
     * Runs the main looper's tasks that fall due within millis of simulated time.
     */
    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun firstLaunchAsksConsentOnceOpensItsPagesFetchesAdAndThemeThenGoesToMainInThatTheme() {
        val server = startStandIn()
        // The theme route answers grey, which the test later expects both in preferences and on
        // MainActivity's toolbar.
        server.route("app/getTheme") { mapOf("status" to 1, "message" to "", "data" to mapOf("theme" to "grey")) }
        try {
            val controller = Robolectric.buildActivity(WelcomeActivity::class.java).setup()
            val welcome = controller.get()
            // Both are fetched while the consent dialog is waiting, before any of its buttons is
            // pressed.
            waitUntil("the next launch's ad and the theme") {
                prefs.getString("launchPic", "")!!.isNotEmpty() && prefs.getString("theme", "") == "grey"
            }
            assertEquals(1, showingDialogs().size)

            // The negative and neutral buttons each open a policy page; the result maps each one
            // to the page's class and url extra.
            val pages = listOf(DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL).map { button ->
                (showingDialogs().single() as AlertDialog).getButton(button).performClick()
                idle(100)
                val page = started(welcome).single()
                // Pausing and resuming acts as the return from the page, after which exactly one
                // consent dialog must show, not a second stacked on the first.
                controller.pause().resume()   // back from the page: asked again, once
                assertEquals(1, showingDialogs().size)
                page.component!!.className + " " + page.getStringExtra("url")
            }
            assertEquals(listOf(
                "${WebActivity::class.java.name} https://site.example/policy/Privacy-policy.htm",
                "${WebActivity::class.java.name} https://site.example/policy/Term-of-usage.htm"), pages)

            (showingDialogs().single() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // Positive stores agreePolicy, starts MainActivity and finishes the welcome screen.
            idle(200)
            assertTrue(prefs.getBoolean("agreePolicy", false))
            val next = started(welcome).single()
            assertEquals(MainActivity::class.java.name, next.component!!.className)
            assertTrue(welcome.isFinishing)

            // MainActivity is built from the very intent the welcome screen started, and its
            // toolbar background must come from the grey theme's resource.
            val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
            val toolbar = main.findViewById<Toolbar>(R.id.toolbar)
            assertEquals(R.drawable.bg_toolbar_grey, shadowOf(toolbar.background).createdFromResId)
        } finally {
            server.stop()
        }
    }

    @Test
    fun backOnTheSplashBeforeItsTimerOpensNothing() {
        // Consent is already given, so only the splash timer could start anything.
        prefs.edit().putBoolean("agreePolicy", true).commit()
        val controller = Robolectric.buildActivity(WelcomeActivity::class.java).setup()
        // Back comes before the timer fires, and the activity is then torn down; a full second of
        // idling afterwards starts nothing.
        controller.get().onBackPressed()
        controller.pause().stop().destroy()
        idle(1000)
        assertEquals(emptyList<Intent>(), started(controller.get()))
    }

    @Test
    fun cachedAdCountsDownItsSecondsAndATapOpensItsPageThenMain() {
        val server = startStandIn()
        try {
            // A cached ad shown for 3 seconds, whose tap opens a page; the image is loaded from
            // the test server's port.
            prefs.edit().putBoolean("agreePolicy", true)
                .putString("launchPic", "http://127.0.0.1:${server.port}/img/ad.png")
                .putInt("launchDuration", 3)
                .putString("launchUrl", "https://site.example/welcome").commit()
            // no frames: else Robolectric runs the ring to its end at once, moving the clock past the
            // ad's time
            ShadowChoreographer.setPaused(true)
            val controller = Robolectric.buildActivity(WelcomeActivity::class.java).setup()
            val welcome = controller.get()
            val countDown = welcome.findViewById<CountDownProgressView>(R.id.countdownProgressView)
            assertEquals(View.VISIBLE, welcome.findViewById<View>(R.id.imageAd).visibility)
            assertEquals(View.VISIBLE, countDown.visibility)

            // animator is private in CountDownProgressView, so reflection reads it to check its
            // duration.
            val ring = CountDownProgressView::class.java.getDeclaredField("animator")
                .apply { isAccessible = true }.get(countDown) as ValueAnimator
            assertEquals(3000L, ring.duration)   // the ring empties over the ad's 3 seconds
            // At 2.5 of the 3 seconds nothing has started yet.
            idle(2500)
            assertEquals(emptyList<Intent>(), started(welcome))

            // Tapping the ad opens its page at once, before the countdown ends.
            welcome.findViewById<View>(R.id.imageAd).performClick()
            val page = started(welcome).single()
            assertEquals(WebActivity::class.java.name, page.component!!.className)
            assertEquals("https://site.example/welcome", page.getStringExtra("url"))

            controller.pause().resume()   // back from the ad's page
            idle(3000)                    // past the ad's own time too: Main starts once
            assertEquals(listOf(MainActivity::class.java.name), started(welcome).map { it.component!!.className })
        } finally {
            server.stop()
        }
    }
}
