/*
 * Exercises the home feed: bottom-navigation tabs, each with a TabLayout of category pages that
 * live in the shown tab's child fragment manager and load from a StandInServer. The helpers find
 * the one visible top-level fragment, its pages by type, its tab names, and a page's list and row
 * count. The tests cover each page kind filling, the lane adapter's holder kinds, lanes rebound
 * with changed data, paging through failure and refresh, a late reply after a refresh, replies
 * failing after the activity is gone, and an offline start from cache. Requests are held with
 * CountDownLatches inside server.beforeRoute. A null result lets a request reach its usual route,
 * and a Raw result replaces the reply.
 */
package cn.pelsarix.swahilifm.ui.fragment

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.AppTestRunner
import app.adapter.LaneAdapter
import app.model.UserSession
import app.viewholder.AdViewHolder
import app.lanes
import app.launchToMain
import app.loaded
import app.pullToRefresh
import app.row
import app.scrollToEnd
import app.startStandIn
import app.viewsOf
import app.waitUntil
import cn.pelsarix.swahilifm.MainActivity
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.network.response.GetNavigateContentResponse
import cn.pelsarix.swahilifm.network.response.GetNewsResponse
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import java.util.concurrent.CountDownLatch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast
import standin.Raw

@RunWith(AppTestRunner::class)
class HomeFeedTest {

    /**
     * single throws if no fragment, or more than one, is visible.
     */
    private fun MainActivity.shownTab(): Fragment = supportFragmentManager.fragments.single { it.isVisible }

    /**
     * Only pages the pager has already created are found. So waits use any{}, and page<T>() is
     * called only where exactly one of that type exists.
     */
    private inline fun <reified T : Fragment> MainActivity.pages(): List<T> =
        shownTab().childFragmentManager.fragments.filterIsInstance<T>()

    private inline fun <reified T : Fragment> MainActivity.page(): T = pages<T>().single()

    private fun MainActivity.tabNames(): List<String> =
        viewsOf<TabLayout>(shownTab().requireView()).single().let { t -> (0 until t.tabCount).map { t.getTabAt(it)!!.text.toString() } }

    /**
     * Matches the tab text exactly. Throws if no tab, or more than one, has that name.
     */
    private fun MainActivity.selectTab(name: String) =
        viewsOf<TabLayout>(shownTab().requireView()).single().let { t -> (0 until t.tabCount).map { t.getTabAt(it)!! }.single { it.text == name }.select() }

    private fun Fragment.list(): RecyclerView = viewsOf<RecyclerView>(requireView()).first()

    /**
     * Gives 0 while the page has no view or no adapter, so wait conditions can run on pages not
     * yet laid out without throwing.
     */
    private fun Fragment.rows(): Int = if (view == null) 0 else list().adapter?.itemCount ?: 0

    @Test
    fun bottomTabsShowTheirCategoriesAndEachKindOfCategoryPageFillsFromTheServer() {
        val server = startStandIn()
        try {
            val main = launchToMain()
            assertEquals(listOf("For you", "News", "Video"), main.tabNames())
            // The "For you" page has nine lanes.
            waitUntil("the lane page") { main.pages<LaneFragment>().any { it.rows() == 9 } }   // "For you"

            main.selectTab("News")
            val news = main.page<NewsOnlyFragment>()
            waitUntil("the news page") { news.rows() > 0 && main.loaded() }
            assertEquals(1 + 20, news.rows())   // the top items' row and the first page

            val nav = main.findViewById<BottomNavigationView>(R.id.nav_view)
            nav.selectedItemId = R.id.navigation_video
            // Each bottom tab brings its own categories into the same kind of TabLayout.
            waitUntil("the Video tab's categories") { main.tabNames() == listOf("Latest", "Shows") }
            waitUntil("the video page") { main.pages<VideoSubFragment>().any { it.rows() > 0 } && main.loaded() }
            assertEquals(1 + 20, main.page<VideoSubFragment>().rows())

            nav.selectedItemId = R.id.navigation_voice
            waitUntil("the Voice tab's categories") { main.tabNames() == listOf("Radio", "Podcasts") }
            // The Voice tab's radio page has four lanes.
            waitUntil("the radio lanes") { main.pages<LaneFragment>().any { it.rows() == 4 } && main.loaded() }

            nav.selectedItemId = R.id.navigation_me
            waitUntil("the Me tab") { main.shownTab() is MeFragment }
        } finally {
            server.stop()
        }
    }

    @Test
    fun everyLaneStyleShowsItsItems() {
        val server = startStandIn()
        try {
            val main = launchToMain()
            val list = main.page<LaneFragment>().list()
            waitUntil("the lanes") { list.adapter!!.itemCount > 0 }
            // Each position is scrolled to and waited for, because RecyclerView binds holders only
            // for laid-out positions. Each holder is paired with the text of every TextView under
            // it.
            val rows = (0 until list.adapter!!.itemCount).map { i ->
                list.scrollToPosition(i)
                waitUntil("lane $i laid out") { list.findViewHolderForAdapterPosition(i) != null }
                val holder = list.findViewHolderForAdapterPosition(i)!!
                holder to viewsOf<TextView>(holder.itemView).map { it.text.toString() }
            }
            // the adapter's eight holder kinds, as the server's lanes ask for them
            assertEquals(listOf("LanePagerHolder", "AdViewHolder", "RadioHolder", "NewsLaneViewHolder", "VideoViewHolder",
                "LaneViewHolder", "TripleLaneViewHolder", "StyledLaneViewHolder", "StyledLaneViewHolder"),
                rows.map { it.first.javaClass.simpleName })
            // each row shows its lane's first item (the radio row its lane's name, the ad row its picture)
            val shown = listOf("Election results: what happens next", null, "Live radio", "School term starts on Monday",
                "Street food tour", "Tea exports rise for the third month", "Morning talk podcast", "Behind the news",
                "Morning talk podcast")
            // A null entry skips the text check. The ad row at index 1 is checked by its
            // container's visibility instead.
            rows.zip(shown).forEach { (row, text) ->
                if (text != null) assertTrue("$text in ${row.second}", text in row.second)
            }
            assertEquals(View.VISIBLE, (rows[1].first as AdViewHolder).adContainer.visibility)
        } finally {
            server.stop()
        }
    }

    @Test
    fun lanesGivenAgainRebindTheirRowsAnEmptiedLaneShowsNoItemsAReplayItsLabel() {
        val server = startStandIn()
        try {
            val main = launchToMain()
            val list = main.page<LaneFragment>().list()
            // Row 8 is asked for first, so the lanes are in the list before the same page is given
            // to it again.
            list.row(8)
            // The page as the app keeps it, given to the list again: the last lane without items,
            // the "In pictures" lane starting with a replay.
            val page = KoinContextHandler.get().get<UserSession>().storage["list11"] as GetNavigateContentResponse
            // The page objects come from the session storage and are changed in place. setEntities
            // gets the same objects, so the rows must rebind to see the change.
            page.data.last().data.clear()
            page.data.single { it.id == 106 }.data[0].type = 9
            (list.adapter as LaneAdapter).setEntities(page.data)
            // A missing inner adapter counts as no items.
            assertEquals(0, list.row(8).findViewById<RecyclerView>(R.id.recyclerView).adapter?.itemCount ?: 0)
            val replay = list.row(5).findViewById<RecyclerView>(R.id.recyclerView).row(0)
            assertEquals(View.VISIBLE, replay.findViewById<View>(R.id.view_tip).visibility)
        } finally {
            server.stop()
        }
    }

    @Test
    fun scrollingAppendsTheNextPageAgainAfterAFailureUntilTheEndAndPullToRefreshStartsOver() {
        // A var, because the test stops the server and starts a new one partway.
        var server = startStandIn()
        try {
            val main = launchToMain()
            main.selectTab("News")
            val news = main.page<NewsOnlyFragment>()
            // 21 rows is the top row plus a first page of 20. Also waiting for the neighbouring
            // video page keeps its load from landing during the checks below.
            waitUntil("the first page, and the pager's next page") { news.rows() == 21 && main.pages<VideoSubFragment>().any { it.rows() > 0 } && main.loaded() }

            // With no server, the next-page request fails and shows net_error.
            server.stop()
            news.scrollToEnd()
            waitUntil("the network error") { ShadowToast.getTextOfLatestToast() == main.getString(R.string.net_error) }
            server = startStandIn()
            // After the restart, the same scroll asks again for the page that failed.
            news.scrollToEnd()
            waitUntil("the second page") { news.rows() == 24 }   // the last 3 of 23
            news.scrollToEnd()
            // A third scroll finds no more pages. It shows no_more_data and adds nothing.
            waitUntil("the end of the list") { ShadowToast.getTextOfLatestToast() == main.getString(R.string.no_more_data) }
            assertEquals(24, news.rows())

            // Refresh starts over at 21 rows, and paging then works again up to 24.
            news.pullToRefresh()
            waitUntil("the first page again") { news.rows() == 21 }
            news.scrollToEnd()
            waitUntil("the second page again") { news.rows() == 24 }
        } finally {
            server.stop()
        }
    }

    @Test
    fun aLaterPagesReplyThatComesInAfterAPullToRefreshIsNotTakenForTheFirstPage() {
        val server = startStandIn()
        try {
            val main = launchToMain()
            main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_video
            waitUntil("the video page") { main.pages<VideoSubFragment>().any { it.rows() > 0 } && main.loaded() }
            val feed = main.page<VideoSubFragment>()
            // Page 2 of "Latest" is answered only once the refresh's page 1 is asked for, which then waits.
            val refreshed = CountDownLatch(1)
            val firstPage = CountDownLatch(1)
            // Trace: the scroll asks for page 2, which waits on refreshed. The refresh's page 1
            // counts refreshed down, releasing page 2's reply, then waits on firstPage. So page
            // 2's reply arrives while the refresh is still in flight.
            server.beforeRoute = { r ->
                if (r.path == "navi/naviDetailList" && r.int("id") == 21) when (r.int("page")) {
                    2 -> refreshed.await()
                    1 -> { refreshed.countDown(); firstPage.await() }
                }
                null
            }
            feed.scrollToEnd()
            feed.pullToRefresh()   // the spinner goes off with page 2's reply
            // Still one top row and 20 items, and the cached news21 holds 20. Page 2's items were
            // neither added nor stored as the first page.
            assertEquals(1 + 20, feed.rows())
            val cached = KoinContextHandler.get().get<UserSession>().storage["news21"] as GetNewsResponse
            assertEquals(20, cached.data.data.size)
            // Releases the held page-1 request before the server stops.
            firstPage.countDown()
        } finally {
            server.stop()
        }
    }

    @Test
    fun pagesWhoseRepliesFailAfterTheAppClosedShowTheNetworkErrorWithoutACrash() {
        val server = startStandIn()
        try {
            val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
            // The Video tab's two pages ("Latest" and "Shows") ask for their lists; the replies wait, then fail.
            val asked = CountDownLatch(2)
            val reply = CountDownLatch(1)
            // Both list requests are counted and then held. Each gets a 200 with a body that is
            // not JSON, so the failure comes from reading the reply, not from the connection.
            server.beforeRoute = { r ->
                if (r.path in listOf("navi/naviDetailList", "navi/naviLaneList") && r.int("id") in listOf(21, 22)) {
                    asked.countDown()
                    reply.await()
                    Raw(200, "application/json", "not json".toByteArray())
                } else null
            }
            controller.get().findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_video
            waitUntil("both pages' requests") { asked.count == 0L }
            // The activity is destroyed while both replies are still held.
            controller.pause().stop().destroy()
            // Clears earlier toasts, so the count below covers only these two failures.
            ShadowToast.reset()
            reply.countDown()
            waitUntil("both network errors") { ShadowToast.shownToastCount() == 2 }
            assertEquals(controller.get().getString(R.string.net_error), ShadowToast.getTextOfLatestToast())
        } finally {
            server.stop()
        }
    }

    @Test
    fun aFailedLoadShowsTheNetworkErrorAndKeepsTheCachedCopy() {
        val server = startStandIn()
        // Declared before the try so the offline half, after finally stops the server, can still
        // use the activity.
        val main: MainActivity
        try {
            main = launchToMain()
            waitUntil("both pages the pager holds") { main.pages<LaneFragment>().any { it.rows() > 0 } && main.pages<NewsOnlyFragment>().any { it.rows() > 0 } && main.loaded() }
        } finally {
            server.stop()
        }
        ShadowToast.reset()
        val lanes = main.page<LaneFragment>()
        // The refresh fails without a server, and the nine lanes already shown stay.
        lanes.pullToRefresh()
        waitUntil("the network error") { ShadowToast.getTextOfLatestToast() == main.getString(R.string.net_error) }
        assertEquals(9, lanes.rows())

        // the next start, still offline, shows the cached navigation and lanes first
        ShadowToast.reset()
        // A second activity, started with the server still down, fills its tabs and lanes from
        // what the first run cached, then shows net_error.
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil("the cached pages") { again.lanes().isNotEmpty() }
        assertEquals(listOf("For you", "News", "Video"), again.tabNames())
        waitUntil("the cached lanes") { again.pages<LaneFragment>().any { it.rows() == 9 } }
        waitUntil("the network error") { ShadowToast.getTextOfLatestToast() == main.getString(R.string.net_error) }
    }
}
