/*
 * Stores which comments the user has liked and applies that state to comment lists. The companion
 * dao is shared by all instances and set by each constructor.
 */
package app.dao

import app.model.CommentItem
import app.model.DingRecord
import com.j256.ormlite.dao.Dao
import java.sql.SQLException

class DingRecordDao : BaseDao<DingRecord> {
    init {
        dao = DBHelper.getDao(DingRecord::class.java)
    }

    @Throws(SQLException::class)
    override fun deleteAll() {
        for (item in queryAll()) {
            dao.delete(item)
        }
    }

    override fun add(table: DingRecord) {
        dao.createOrUpdate(table)
    }

    /**
     * Compares every comment with every stored record on both commentId and newsId; it sets liked
     * only to true, changes the passed items in place and returns the same list.
     */
    fun markDinged(comments: List<CommentItem>): List<CommentItem> {
        val dingRecords = queryAll()
        for (commentItem in comments) {
            for (record in dingRecords) {
                if (record.commentId == commentItem.commentId && record.newsId == commentItem.newsId) {
                    commentItem.liked = true
                }
            }
        }
        return comments
    }

    @Throws(SQLException::class)
    override fun delete(table: DingRecord) {
        dao.delete(table)
    }

    @Throws(SQLException::class)
    override fun update(table: DingRecord) {
        dao.update(table)
    }

    override fun queryAll(): List<DingRecord> {
        return dao.queryForAll()
    }

    companion object {
        lateinit var dao: Dao<DingRecord, Int>
    }
}
