/*
 * Checks the history screen, which lists items kept in the local ContentItemDao database, and its
 * edit mode. Three items are written straight to the database before the app launches. The screen
 * is reached through the Me tab. Each edit action is then checked against both the list's titles
 * and the database's rows. The server is stopped in finally, so a failed assertion still shuts it
 * down.
 */
package cn.pelsarix.swahilifm.ui.fragment

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.AppTestRunner
import app.row
import app.dao.ContentItemDao
import app.launchToMain
import app.startStandIn
import app.waitUntil
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.model.ContentItem
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AppTestRunner::class)
class HistoryTest {


    /**
     * Reads every row's title through row(), in adapter order. Throws if the list has no adapter.
     */
    private fun RecyclerView.titles() =
        (0 until adapter!!.itemCount).map { row(it).findViewById<TextView>(R.id.text_title).text.toString() }

    @Test
    fun openedItemsShowNewestFirstAndTheEditModeDeletesTheSelectedOrEmptiesAll() {
        val opened = ContentItemDao()
        opened.deleteAll()   // the database outlives a test
        for ((id, title) in listOf(1001 to "Rains expected", 1002 to "Farmers welcome", 1003 to "City opens")) {
            opened.add(ContentItem().apply { this.id = id; this.title = title; type = 0 })
            // The 2 ms gap keeps the adds from sharing a time, so newest first is 1003, 1002,
            // 1001.
            Thread.sleep(2)
        }
        val server = startStandIn()
        try {
            val main = launchToMain()
            main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_me
            waitUntil("the Me tab") { main.findViewById<View>(R.id.button_history)?.isShown == true }
            main.findViewById<View>(R.id.button_history).performClick()
            waitUntil("the history screen") { main.supportFragmentManager.findFragmentByTag("history")?.view?.isShown == true }
            val history = main.supportFragmentManager.findFragmentByTag("history")!!.requireView()
            val list = history.findViewById<RecyclerView>(R.id.recycler_view)
            // The edit button is looked up in the activity, not in the history view.
            val edit = main.findViewById<TextView>(R.id.button_top_right)
            val delete = history.findViewById<TextView>(R.id.button_delete)
            val bottomBar = history.findViewById<View>(R.id.view_bottom_function)
            assertEquals(listOf("City opens", "Farmers welcome", "Rains expected"), list.titles())
            assertEquals("Edit", edit.text.toString())

            edit.performClick()
            assertEquals("Cancel", edit.text.toString())
            assertTrue(bottomBar.isShown)
            // With nothing selected in edit mode, delete stays disabled.
            assertFalse(delete.isEnabled)
            // Row 1 is "Farmers welcome" (1002). Selecting it puts the count into the delete
            // label.
            list.row(1).findViewById<View>(R.id.imageCheckBox).performClick()
            assertEquals("Delete (1)", delete.text.toString())
            delete.performClick()
            assertEquals(listOf("City opens", "Rains expected"), list.titles())
            // The database loses 1002 as well. Read newest first, 1003 and 1001 remain.
            assertEquals(listOf(1003, 1001), opened.queryByLastModified(false)!!.map { it.id })
            // A delete ends edit mode: the label goes back and the bottom bar hides.
            assertEquals("Edit", edit.text.toString())
            assertFalse(bottomBar.isShown)

            edit.performClick()
            // Empty clears every item, with nothing selected first.
            history.findViewById<View>(R.id.button_empty).performClick()
            assertEquals(0, list.adapter!!.itemCount)
            assertEquals(emptyList<ContentItem>(), opened.queryAll())
            assertTrue(history.findViewById<View>(R.id.text_empty).isShown)
            // With no items, the edit button is hidden too.
            assertFalse(edit.isShown)
        } finally {
            server.stop()
        }
    }
}
