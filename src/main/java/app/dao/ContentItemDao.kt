/*
 * Keeps content items as a capped history ordered by lastModified: add stamps the time, deletes
 * rows with the same id, trims the oldest rows past MAX_SIZE, then inserts. The companion dao is
 * shared by all instances and reset by each constructor.
 */
package app.dao

import cn.pelsarix.swahilifm.model.ContentItem
import com.j256.ormlite.dao.Dao
import java.sql.SQLException

class ContentItemDao : BaseDao<ContentItem> {
    init {
        dao = DBHelper.getDao(ContentItem::class.java)
    }

    override fun deleteAll() {
        for (item in queryAll()) {
            dao.delete(item)
        }
    }

    override fun add(table: ContentItem) {
        table.lastModified = System.currentTimeMillis()

        // Dropping any row with the same id makes re-adding an item move it to the newest
        // position.
        val old = dao.queryBuilder().where().eq("id", table.id)
                .query()
        if (old != null && !old.isEmpty()) {
            dao.delete(old)
        }

        val records = queryByLastModified(true)
        // Checked before the insert, so the table can reach 51 rows; the next add sees 51, deletes
        // the 16 oldest and leaves 36.
        if (records != null && records.size > MAX_SIZE) {
            // over the limit: remove the 16 oldest records
            val expired = records.subList(0, 16)
            dao.delete(expired)
        }

        dao.create(table)
    }

    @Throws(SQLException::class)
    override fun delete(table: ContentItem) {
        dao.delete(table)
    }

    fun removeItems(items: List<ContentItem>) {
        val deleteBuilder = dao.deleteBuilder()
        // Starting from id = 0 lets every item join with or(); an empty list deletes only rows
        // whose id is 0.
        val where = deleteBuilder
                .where()
                .eq("id", 0)
        for (item in items) {
            where
                    .or()
                    .eq("id", item.id)
        }
        deleteBuilder.delete()
    }

    fun queryByLastModified(ascending: Boolean): List<ContentItem>? {
        var items: List<ContentItem>? = null
        try {
            items = dao
                    .queryBuilder()
                    .orderBy("lastModified", ascending)
                    .query()
        } catch (e: SQLException) {
            e.printStackTrace()
        }

        return items
    }

    @Throws(SQLException::class)
    override fun update(table: ContentItem) {
        dao.update(table)
    }

    @Throws(SQLException::class)
    override fun queryAll(): List<ContentItem> {
        return dao.queryForAll()
    }

    companion object {

        const val MAX_SIZE = 50

        lateinit var dao: Dao<ContentItem, Int>
    }
}
