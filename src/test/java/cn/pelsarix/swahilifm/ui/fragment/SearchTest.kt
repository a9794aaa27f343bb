/*
 * Tests the search screen opened from the toolbar against a StandInServer, with the
 * SearchHistoryDao emptied first. One RecyclerView switches adapters. While the box is empty it
 * uses a SearchHistoryAdapter with a header row followed by the saved keywords, and after a search
 * it uses a NewsLaneAdapter with the results. A search is triggered by setting the text and
 * sending IME_ACTION_SEARCH. Each keyword is saved once, newest first, and a keyword row can
 * either run its search again or be deleted.
 */
package cn.pelsarix.swahilifm.ui.fragment

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.AppTestRunner
import app.row
import app.adapter.NewsLaneAdapter
import app.adapter.SearchHistoryAdapter
import app.dao.SearchHistoryDao
import app.launchToMain
import app.startStandIn
import app.waitUntil
import cn.pelsarix.swahilifm.MainActivity
import cn.pelsarix.swahilifm.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowToast
import standin.StandInServer

@RunWith(AppTestRunner::class)
class SearchTest {

    private lateinit var server: StandInServer

    @Before
    fun startServer() {
        SearchHistoryDao().deleteAll()   // the database outlives a test
        server = startStandIn()
    }

    @After
    fun stopServer() {
        server.stop()
    }

    /** The search screen as the toolbar's search button opens it: its box and its list. */
    private fun openSearch(main: MainActivity): Pair<EditText, RecyclerView> {
        main.findViewById<View>(R.id.button_search).performClick()
        waitUntil("the search screen") { main.supportFragmentManager.findFragmentByTag("search")?.view?.isShown == true }
        val view = main.supportFragmentManager.findFragmentByTag("search")!!.requireView()
        return view.findViewById<EditText>(R.id.edit_search) to view.findViewById(R.id.recycler_view)
    }

    /**
     * Sets the text and fires the search action as the keyboard's search key would, so the
     * screen's editor-action handling runs the query.
     */
    private fun EditText.search(keyword: String) {
        setText(keyword)
        onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }


    /** The saved keywords shown under the list's header row. */
    private fun RecyclerView.keywords() =
        (1 until adapter!!.itemCount).map { row(it).findViewById<TextView>(R.id.text_title).text.toString() }

    /**
     * True only while results rather than history are shown, and only when their count matches
     * exactly.
     */
    private fun RecyclerView.showsResults(count: Int) = adapter is NewsLaneAdapter && adapter!!.itemCount == count

    @Test
    fun aKeywordSearchesPagesAndIsSavedOnceNewestFirstAndItsRowSearchesAgainOrIsDeleted() {
        val saved = SearchHistoryDao()
        saved.addKeyword("Part")
        val main = launchToMain()
        val (box, list) = openSearch(main)
        assertEquals(listOf("Part"), list.keywords())

        box.search("Episode")
        waitUntil("the first page of results") { list.adapter is NewsLaneAdapter && list.adapter!!.itemCount >= 20 }
        // Scrolling to row 19, the end of the first page of 20, makes the results list load more;
        // exactly 22 rows are expected afterwards.
        list.scrollToPosition(19)
        waitUntil("the second page appended") { list.showsResults(22) }
        // No toast may appear while paging, which shows that loading the second page raised no
        // error message.
        assertEquals(null, ShadowToast.getTextOfLatestToast())

        main.findViewById<View>(R.id.button_clear_search).performClick()
        assertEquals("", box.text.toString())
        // Clearing the box switches back to the history adapter, possibly later, so the test waits
        // for it.
        waitUntil("the saved keywords") { list.adapter is SearchHistoryAdapter }
        assertEquals(listOf("Episode", "Part"), list.keywords())

        // Row 0 is the header, so row 2 is the second keyword, Part. Tapping it puts Part in the
        // box and searches again.
        list.row(2).performClick()
        assertEquals("Part", box.text.toString())
        waitUntil("the results for Part") { list.showsResults(6) }
        // Searching Part again moves it to the newest place instead of adding a duplicate, so the
        // stored order reverses.
        assertEquals(listOf("Part", "Episode"), saved.queryByCreateDate(false)!!.map { it.keyword })

        box.text.clear()
        waitUntil("the saved keywords") { list.adapter is SearchHistoryAdapter }
        // Row 2 is now Episode, the older keyword. Its delete icon removes it from both the list
        // and the database.
        list.row(2).findViewById<View>(R.id.image_delete).performClick()
        assertEquals(listOf("Part"), list.keywords())
        assertEquals(listOf("Part"), saved.queryAll().map { it.keyword })
    }

    @Test
    fun anEmptyBoxAsksForAKeywordAndASearchThatFindsNothingEmptiesTheResults() {
        val main = launchToMain()
        val (box, list) = openSearch(main)

        // An empty keyword is refused with the empty_field toast, and nothing is saved.
        box.search("")
        assertEquals(main.getString(R.string.empty_field), ShadowToast.getTextOfLatestToast())
        assertEquals(emptyList<Any>(), SearchHistoryDao().queryAll())

        box.search("Part")
        waitUntil("the 6 results for Part") { list.showsResults(6) }
        // A search with no match must replace the six earlier results with an empty list rather
        // than leave them shown.
        box.search("nothing like this")
        waitUntil("no results left") { list.showsResults(0) }
    }
}
