/*
 * Follows a news row's tag into TagNewsFragment and tests its paging through a failure, the end of
 * the list and a refresh. This test starts and stops the StandInServer itself. Partway through it
 * stops the server to force a network error and then starts a new one. It reassigns server when it
 * does so, so the finally block stops whichever server is running. Pages hold 20 items, and the
 * tag Habari with id 1 has 26 items in all.
 */
package cn.pelsarix.swahilifm.ui.fragment

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.AppTestRunner
import app.adapter.FeedAdapter
import app.launchToMain
import app.loaded
import app.pullToRefresh
import app.scrollToEnd
import app.startStandIn
import app.viewsOf
import app.waitUntil
import cn.pelsarix.swahilifm.R
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(AppTestRunner::class)
class TagNewsTest {

    /**
     * A category label counts only when it is this view, is shown and has text.
     */
    private fun TextView.isCategory() = id == R.id.text_category && isShown && text.isNotEmpty()

    @Test
    fun aNewsRowsTagOpensThatTagsNewsAndScrollingLoadsPage2AgainAfterAFailureAndAfterARefreshAtTheEnd() {
        var server = startStandIn()
        try {
            val main = launchToMain()
            // Selects the second tab of the first visible TabLayout, the News page.
            viewsOf<TabLayout>(main.window.decorView).first { it.isShown }.getTabAt(1)!!.select()
            fun feed() = viewsOf<RecyclerView>(main.window.decorView).firstOrNull { it.adapter is FeedAdapter && it.isShown }
            waitUntil("the News page") { feed()?.let { rows -> viewsOf<TextView>(rows).any { it.isCategory() } } == true && main.loaded() }
            val tag = viewsOf<TextView>(feed()!!).first { it.isCategory() }
            assertEquals("Habari", tag.text.toString())
            tag.performClick()
            // Runs the posted work of the tap so that the new fragment has been added before it is
            // read.
            shadowOf(main.mainLooper).idle()

            val tagNews = main.supportFragmentManager.fragments.last()
            assertEquals(TagNewsFragment::class.java, tagNews.javaClass)
            assertEquals(1, tagNews.requireArguments().getInt("id"))
            val list = tagNews.requireView().findViewById<RecyclerView>(R.id.recycler_view)
            waitUntil("page 1") { list.adapter!!.itemCount == 20 }
            // Stopping the server before scrolling makes the page-2 request fail with the
            // net_error toast.
            server.stop()
            list.scrollToPosition(19)
            waitUntil("the network error") { ShadowToast.getTextOfLatestToast() == main.getString(R.string.net_error) }
            server = startStandIn()
            // Scrolling back to the top and then down again gives the list a new trigger to retry
            // page 2 against the restarted server.
            list.scrollToPosition(0)
            shadowOf(main.mainLooper).idle()
            list.scrollToPosition(19)
            // Items tagged Habari_1: 24 news, the election story and the live debate.
            waitUntil("page 2") { list.adapter!!.itemCount == 26 }
            tagNews.scrollToEnd()
            waitUntil("the end of the list") { ShadowToast.getTextOfLatestToast() == main.getString(R.string.no_more_data) }
            // A pull to refresh drops back to page 1 only, so 20 rows are expected right after it;
            // scrolling to the end then loads page 2 again.
            tagNews.pullToRefresh()
            assertEquals(20, list.adapter!!.itemCount)
            tagNews.scrollToEnd()
            waitUntil("page 2 after the refresh") { list.adapter!!.itemCount == 26 }
        } finally {
            server.stop()
        }
    }
}
