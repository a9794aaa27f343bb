/*
 * Records liked news items, one row per newsId, as a capped history ordered by lastModified. add
 * stamps the time, removes the earlier row for that newsId, trims the oldest rows past MAX_SIZE,
 * then writes; existsByNewsId and deleteByNewsId look rows up by the same column. The companion
 * dao is shared by all instances.
 */
package app.dao

import app.model.LikeNewsRecord
import com.j256.ormlite.dao.Dao
import java.sql.SQLException

class LikeNewsRecordDao : BaseDao<LikeNewsRecord> {
    init {
        dao = DBHelper.getDao(LikeNewsRecord::class.java)
    }

    @Throws(SQLException::class)
    override fun deleteAll() {
        for (item in queryAll()) {
            dao.delete(item)
        }
    }

    override fun add(table: LikeNewsRecord) {
        table.lastModified = System.currentTimeMillis()

        val old = dao.queryBuilder().where().eq("newsId", table.newsId)
                .query()
        if (old != null && !old.isEmpty()) {
            dao.delete(old)
        }

        val records = queryByLastModified()
        // Ascending order puts the oldest first, so subList takes them; a null list from a failed
        // query skips trimming. At 51 rows, 16 go and 35 remain before the insert.
        if (records != null && records.size > MAX_SIZE) {
            // over the limit: remove the 16 oldest records
            val expired = records.subList(0, 16)
            dao.delete(expired)
        }

        dao.createOrUpdate(table)
    }

    @Throws(SQLException::class)
    override fun delete(table: LikeNewsRecord) {
        dao.delete(table)
    }

    fun existsByNewsId(newsId: Int): Boolean {
        return dao.queryBuilder().where().eq("newsId", newsId).queryForFirst() != null
    }

    fun deleteByNewsId(newsId: Int) {
        val items = dao.queryBuilder().where().eq("newsId", newsId).query()
        if (items != null && !items.isEmpty()) {
            dao.delete(items)
        }
    }

    /**
     * Returns null instead of throwing when the query fails.
     */
    fun queryByLastModified(): List<LikeNewsRecord>? {
        var items: List<LikeNewsRecord>? = null
        try {
            items = dao
                    .queryBuilder()
                    .orderBy("lastModified", true)
                    .query()
        } catch (e: SQLException) {
            e.printStackTrace()
        }

        return items
    }

    @Throws(SQLException::class)
    override fun update(table: LikeNewsRecord) {
        dao.update(table)
    }

    override fun queryAll(): List<LikeNewsRecord> {
        return dao.queryForAll()
    }

    companion object {

        const val MAX_SIZE = 50

        lateinit var dao: Dao<LikeNewsRecord, Int>
    }
}
