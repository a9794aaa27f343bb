/*
 * Robolectric tests of how MainActivity reaches content from outside and how it survives
 * recreation: a browsable share link, a Firebase push turned into a notification, a recreate from
 * saved state, and a deep link delivered to the running activity. Each test starts the local
 * server first and stops it in finally. The tests wait with waitUntil because content loads
 * asynchronously. Article 1001 counts as shown once a DetailFragment's view holds its headline
 * text.
 */
package cn.pelsarix.swahilifm

import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.widget.TextView
import app.AppTestRunner
import app.startStandIn
import app.viewsOf
import app.waitUntil
import cn.pelsarix.swahilifm.ui.activity.GameActivity
import cn.pelsarix.swahilifm.ui.fragment.DetailFragment
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class MainActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Builds an explicit VIEW intent for MainActivity, so newIntent hands it straight to that
     * activity; the query carries the type and id, for example type=game&id=8003.
     */
    private fun deepLink(query: String) =
        Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/open?$query"), app, MainActivity::class.java)

    /**
     * True once some attached DetailFragment has a created view whose TextViews include item
     * 1001's headline; a fragment whose view is still null is skipped, so requireView never throws
     * here.
     */
    private fun MainActivity.showsArticle1001() = supportFragmentManager.fragments.any { f ->
        f is DetailFragment && f.view != null &&
            viewsOf<TextView>(f.requireView()).any { it.text == "Rains expected across the coast this week" }
    }

    @Test
    fun theAppsShareLinkOpensMainActivityWithItsArticle() {
        val server = startStandIn()
        try {
            val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/share/shareInfo?id=1001"))
                .addCategory(Intent.CATEGORY_BROWSABLE)
            // Resolving through the package manager exercises the manifest's intent filter, so the
            // link itself must route to MainActivity.
            val target = app.packageManager.resolveActivity(link, 0)!!.activityInfo
            assertEquals(MainActivity::class.java.name, target.name)
            // setClassName makes the resolved link explicit, and Robolectric builds MainActivity
            // with it as the launch intent.
            val main = Robolectric.buildActivity(MainActivity::class.java, link.setClassName(app, target.name)).setup().get()
            waitUntil("the article's detail") { main.showsArticle1001() }
        } finally {
            server.stop()
        }
    }

    @Test
    fun aTopicPushPostsANotificationWhoseTapOpensItsItem() {
        val server = startStandIn()
        try {
            val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
            // The messaging service is found by the MESSAGING_EVENT action within the app's own
            // package and then instantiated by its class name, so the test names no handler class.
            val push = app.packageManager.resolveService(Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName), 0)!!
            val service = Robolectric.buildService(Class.forName(push.serviceInfo.name) as Class<FirebaseMessagingService>).create().get()
            service.onMessageReceived(RemoteMessage.Builder("ohla@fcm.googleapis.com")
                .setData(mapOf("id" to "1001", "type" to "0", "title" to "Heavy rain warning")).build())

            val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
                .single { shadowOf(it).contentTitle == "Heavy rain warning" }
            assertEquals("CHECHE", posted.channelId)
            // Hands the intent saved in the notification's PendingIntent to the running activity,
            // as a tap does while MainActivity is on top.
            controller.newIntent(shadowOf(posted.contentIntent).savedIntent)
            waitUntil("the article's detail") { controller.get().showsArticle1001() }
        } finally {
            server.stop()
        }
    }

    @Test
    fun recreatedFromSavedStateItHoldsOneSetOfTabs() {
        val server = startStandIn()
        try {
            val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
            // Only fragment classes are compared: a recreate that added tabs on top of the
            // restored ones would make this list longer.
            val tabs = controller.get().supportFragmentManager.fragments.map { it.javaClass }
            controller.recreate()
            assertEquals(tabs, controller.get().supportFragmentManager.fragments.map { it.javaClass })
        } finally {
            server.stop()
        }
    }

    @Test
    fun gameLinkReachingTheRunningAppFindsTheGameAndOpensItsPage() {
        val server = startStandIn()
        try {
            val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
            val main = controller.newIntent(deepLink("type=game&id=8003")).get()
            // peek waits without consuming the started intent, so the next line can still take it
            // with nextStartedActivity.
            waitUntil("the game page") { shadowOf(main).peekNextStartedActivity()?.component?.className == GameActivity::class.java.name }
            assertEquals("https://games.example/play/8003", shadowOf(main).nextStartedActivity.getStringExtra("url"))
        } finally {
            server.stop()
        }
    }
}
