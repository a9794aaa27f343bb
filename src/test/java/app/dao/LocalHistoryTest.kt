/*
 * Checks the app's local SQLite stores. ContentItemDao keeps one row per item id, trims the oldest
 * rows and lists the newest first. DBHelper.onUpgrade from version 1 to 4 produces the current
 * playProgress columns. SearchHistoryDao stores a repeated keyword once and can delete it. Each
 * DAO test empties its table first, because the database persists between tests.
 */
package app.dao

import android.database.sqlite.SQLiteDatabase
import app.AppTestRunner
import cn.pelsarix.swahilifm.model.ContentItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AppTestRunner::class)
class LocalHistoryTest {

    private fun item(id: Int) = ContentItem().apply { this.id = id; title = "item $id" }

    @Test
    fun openedItemsKeepOneRowPerIdTrimTheOldestAndListNewestFirst() {
        val history = ContentItemDao()
        history.deleteAll()
        for (id in 1..51) {
            history.add(item(id))
            // Spaces the adds apart in time, so the lastModified values that the query sorts on
            // are not tied.
            Thread.sleep(2)
        }
        // Re-opening item 5 moves its single row to the newest end instead of adding a second row.
        history.add(item(5))
        Thread.sleep(2)
        history.add(item(52))

        val ids = history.queryByLastModified(false)!!.map { it.id }
        // 52 distinct ids were opened and 36 are kept. The 16 oldest are 1–4 and 6–17, since 5 was
        // refreshed. That leaves 18–51, 5 and 52.
        assertEquals(36, ids.size)
        assertEquals(listOf(52, 5, 51), ids.take(3))
        assertTrue(ids.none { it in 1..4 || it in 6..17 })
    }

    @Test
    fun aVersion1DatabaseIsUpgradedToTheCurrentPlayProgressTable() {
        // An in-memory database with no tables, so that onUpgrade alone creates playProgress.
        val old = SQLiteDatabase.create(null)
        DBHelper.onUpgrade(old, 1, 4)
        val columns = old.rawQuery("SELECT * FROM playProgress", null).use { it.columnNames.toList() }
        assertTrue(columns.containsAll(listOf("url", "lastModified", "progress", "percentage")))
    }

    @Test
    fun searchKeywordIsSavedOnceAndDeleted() {
        val searches = SearchHistoryDao()
        searches.deleteAll()
        for (keyword in listOf("taarab", "news", "taarab")) {
            searches.addKeyword(keyword)
            Thread.sleep(2)
        }

        // The repeated "taarab" gives a single row.
        assertEquals(listOf("taarab", "news"), searches.queryByCreateDate(false)!!.map { it.keyword })
        searches.deleteKeyword("taarab")
        assertEquals(listOf("news"), searches.queryAll().map { it.keyword })
    }
}
