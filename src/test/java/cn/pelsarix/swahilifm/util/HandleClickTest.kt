/*
 * Checks that HandleClick.handleItemClick routes each kind of ContentItem to its screen, records
 * every opened item in ContentItemDao and reports one read to the server. Items are fetched as the
 * home lanes serve them and indexed by id. The local open helper counts the existing fragments,
 * clicks, and idles the main looper. It then returns the class name of a started activity, or the
 * class of the last fragment added after the click, or null if nothing opened. At the end every
 * opened id must be in the history with exactly one read, and the item of type -1 must have none.
 */
package cn.pelsarix.swahilifm.util

import android.app.Activity
import android.webkit.WebView
import app.AppTestRunner
import app.api.RadioApiClient
import app.api.response.NewsCountResponse
import app.api.response.GetDetailResponse
import app.api.response.GetProgramResponse
import app.dao.ContentItemDao
import app.launchToMain
import app.replyOf
import app.startStandIn
import app.viewsOf
import app.waitUntil
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.model.ContentItem
import cn.pelsarix.swahilifm.ui.activity.DetailActivity
import cn.pelsarix.swahilifm.ui.activity.GameActivity
import cn.pelsarix.swahilifm.ui.activity.WebActivity
import cn.pelsarix.swahilifm.ui.fragment.AudioDetailFragment
import cn.pelsarix.swahilifm.ui.fragment.DetailFragment
import cn.pelsarix.swahilifm.ui.fragment.LaneAudioDetailFragment
import cn.pelsarix.swahilifm.ui.fragment.LaneDetailFragment
import cn.pelsarix.swahilifm.ui.fragment.NewsLaneDetailFragment
import cn.pelsarix.swahilifm.ui.fragment.LiveProgramFragment
import cn.pelsarix.swahilifm.ui.fragment.LivingFragment
import cn.pelsarix.swahilifm.ui.fragment.VideoPlayFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(AppTestRunner::class)
class HandleClickTest {

    @Test
    fun eachTypeOpensItsScreenAndEveryOpenedItemIsRecordedAndReported() {
        val server = startStandIn()
        try {
            val main = launchToMain()
            val api = KoinContextHandler.get().get<RadioApiClient>()
            // The items as the home lanes serve them: Top stories, Live radio, Watch now, Explore.
            val served = listOf(101, 103, 108, 109).flatMap { lane ->
                replyOf<GetProgramResponse> { api.getLaneDetail(lane, 0, 1, it) }!!.data!!.data
            }.associateBy { it.id }
            val history = ContentItemDao()
            history.deleteAll()   // the database outlives one test's app

            fun open(id: Int): Any? {
                // Only fragments added after this count are considered, so a screen opened earlier
                // is never taken for the new one.
                val before = main.supportFragmentManager.fragments.size
                HandleClick.handleItemClick(main, served.getValue(id))
                shadowOf(main.mainLooper).idle()
                // nextStartedActivity removes the intent it returns, so an open never sees the
                // activity started by the previous one.
                val started = shadowOf(main).nextStartedActivity
                return started?.component?.className
                    ?: main.supportFragmentManager.fragments.drop(before).lastOrNull()?.javaClass
            }

            assertEquals(AudioDetailFragment::class.java, open(4001))       // type 4, naviDetailType 1
            assertEquals(LaneAudioDetailFragment::class.java, open(4003))   // 2
            assertEquals(LaneDetailFragment::class.java, open(4002))        // 3
            assertEquals(NewsLaneDetailFragment::class.java, open(4004))       // others
            assertEquals(WebActivity::class.java.name, open(5001))
            assertEquals(VideoPlayFragment::class.java, open(2003))
            assertEquals(LivingFragment::class.java, open(6001))            // started 15 minutes ago
            assertEquals(LiveProgramFragment::class.java, open(7001))
            assertEquals(DetailFragment::class.java, open(1901))
            // This item opens nothing but raises the broadcast_not_started toast; it still appears
            // in the opened list that the history and reads are checked against.
            assertNull(open(6002))                                          // starts in two hours
            assertEquals(main.getString(R.string.broadcast_not_started), ShadowToast.getTextOfLatestToast())

            // A game without a link is looked up in the game list, then opened with its page.
            HandleClick.handleItemClick(main, served.getValue(8001))
            // The game's link is fetched asynchronously, so the started intent is peeked at
            // without being removed until it appears.
            waitUntil("the game") { shadowOf(main).peekNextStartedActivity() != null }
            val game = shadowOf(main).nextStartedActivity
            assertEquals(GameActivity::class.java.name, game.component!!.className)
            assertEquals("https://games.example/play/8001", game.getStringExtra("url"))

            // Outside MainActivity an article opens DetailActivity with the item.
            val other = Robolectric.buildActivity(Activity::class.java).setup().get()
            HandleClick.handleItemClick(other, served.getValue(1002))
            val detail = shadowOf(other).nextStartedActivity
            assertEquals(DetailActivity::class.java.name, detail.component!!.className)
            assertEquals(1002, (detail.getSerializableExtra("item") as ContentItem).id)
            // It shows that item's own body.
            val body = replyOf<GetDetailResponse> { api.getDetail(1002, it) }!!.data!!.content
            // Builds DetailActivity from the captured intent and takes its only WebView.
            val web = viewsOf<WebView>(Robolectric.buildActivity(DetailActivity::class.java, detail).setup().get().window.decorView).single()
            // The WebView must load exactly the body that the server returns for item 1002.
            waitUntil("the item's body") { shadowOf(web).lastLoadDataWithBaseURL?.data == body }

            // Type -1 does nothing: not opened, not recorded, not reported.
            HandleClick.handleItemClick(main, ContentItem().apply { id = 1003; type = -1 })

            val opened = listOf(4001, 4003, 4002, 4004, 5001, 2003, 6001, 7001, 1901, 6002, 8001, 1002)
            assertEquals(opened.sorted(), history.queryAll().map { it.id }.sorted())
            // 1003 is added to check that the type -1 item got no read, while every other id must
            // have exactly one, so an open that reported twice fails.
            for (id in opened + 1003) {
                val reads = replyOf<NewsCountResponse> { api.getLikeNewsNumber(id, 2, it) }!!.data!!.count
                assertEquals("reads of $id", if (id == 1003) 0 else 1, reads)
            }
        } finally {
            server.stop()
        }
    }
}
