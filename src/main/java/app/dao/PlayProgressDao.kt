/*
 * Saves playback progress per url as a capped history ordered by lastModified. add stamps the
 * time, removes the row for the same url, trims past MAX_SIZE, then inserts, so each url keeps one
 * row and the latest save counts as newest. The companion dao is shared by all instances.
 */
package app.dao

import app.model.PlayProgress
import com.j256.ormlite.dao.Dao
import java.sql.SQLException

class PlayProgressDao : BaseDao<PlayProgress> {
    init {
        dao = DBHelper.getDao(PlayProgress::class.java)
    }

    @Throws(SQLException::class)
    override fun deleteAll() {
        for (item in queryAll()) {
            dao.delete(item)
        }
    }

    override fun add(table: PlayProgress) {
        table.lastModified = System.currentTimeMillis()

        val old = dao.queryBuilder().where().eq("url", table.url)
                .query()
        if (old != null && !old.isEmpty()) {
            dao.delete(old)
        }

        val records = queryByLastModified(true)
        // The size is read before the insert: 50 rows pass untouched and become 51; the next add
        // removes the 16 oldest.
        if (records != null && records.size > MAX_SIZE) {
            // over the limit: remove the 16 oldest records
            val expired = records.subList(0, 16)
            dao.delete(expired)
        }

        dao.create(table)
    }

    @Throws(SQLException::class)
    override fun delete(table: PlayProgress) {
        dao.delete(table)
    }

    /**
     * Yields null, not an exception, on SQLException.
     */
    fun queryByLastModified(ascending: Boolean): List<PlayProgress>? {
        var items: List<PlayProgress>? = null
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
    override fun update(table: PlayProgress) {
        dao.update(table)
    }

    override fun queryAll(): List<PlayProgress> {
        return dao.queryForAll()
    }

    companion object {

        const val MAX_SIZE = 50

        lateinit var dao: Dao<PlayProgress, Int>
    }
}
