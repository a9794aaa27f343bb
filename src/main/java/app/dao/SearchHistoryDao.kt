/*
 * Keeps search keywords as a capped history ordered by createDate. addKeyword builds a stamped
 * item and passes it to add, which deletes rows with the same keyword, trims the oldest past
 * MAX_SIZE and writes the new row. The companion dao is shared by all instances and set by each
 * constructor.
 */
package app.dao

import app.model.SearchHistoryItem
import com.j256.ormlite.dao.Dao
import java.sql.SQLException

class SearchHistoryDao : BaseDao<SearchHistoryItem> {
    init {
        dao = DBHelper.getDao(SearchHistoryItem::class.java)
    }

    @Throws(SQLException::class)
    override fun deleteAll() {
        for (item in queryAll()) {
            dao.delete(item)
        }
    }

    fun addKeyword(keyword: String) {
        val searchHistoryItem = SearchHistoryItem()
        searchHistoryItem.keyword = keyword
        searchHistoryItem.createDate = System.currentTimeMillis()
        add(searchHistoryItem)
    }

    /**
     * add does not set createDate, so a caller bypassing addKeyword must set it for the item to
     * sort correctly.
     */
    override fun add(table: SearchHistoryItem) {
        // Deleting the same keyword first means repeating a search moves it to the newest place
        // rather than adding a duplicate.
        val deleteBuilder = dao.deleteBuilder()
        deleteBuilder.where().eq("keyword", table.keyword)
        deleteBuilder.delete()

        // A failed query yields null and skips trimming.
        val records = queryByCreateDate(true)
        if (records != null && records.size > MAX_SIZE) {
            // over the limit: remove the 16 oldest records
            val expired = records.subList(0, 16)
            dao.delete(expired)
        }

        dao.createOrUpdate(table)
    }

    @Throws(SQLException::class)
    override fun delete(table: SearchHistoryItem) {
        dao.delete(table)
    }

    fun deleteKeyword(keyword: String) {
        val deleteBuilder = dao.deleteBuilder()
        deleteBuilder.where().eq("keyword", keyword)
        deleteBuilder.delete()
    }

    fun queryByCreateDate(ascending: Boolean): List<SearchHistoryItem>? {
        var items: List<SearchHistoryItem>? = null
        try {
            items = dao
                    .queryBuilder()
                    .orderBy("createDate", ascending)
                    .query()
        } catch (e: SQLException) {
            e.printStackTrace()
        }

        return items
    }

    @Throws(SQLException::class)
    override fun update(table: SearchHistoryItem) {
        dao.update(table)
    }

    @Throws(SQLException::class)
    override fun queryAll(): List<SearchHistoryItem> {
        return dao.queryForAll()
    }

    companion object {

        const val MAX_SIZE = 50

        lateinit var dao: Dao<SearchHistoryItem, Int>
    }
}
