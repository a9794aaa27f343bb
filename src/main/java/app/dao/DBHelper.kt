package app.dao

import android.database.sqlite.SQLiteDatabase
import app.model.DingRecord
import app.model.LikeNewsRecord
import app.model.PlayProgress
import app.model.SearchHistoryItem
import cn.pelsarix.swahilifm.AppController
import cn.pelsarix.swahilifm.model.CategoryItem
import cn.pelsarix.swahilifm.model.ContentItem
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.TableUtils

/**
 * OrmLite 数据库帮助类
 */
object DBHelper : OrmLiteSqliteOpenHelper(AppController.instance, "cheche.db", null, 4) {

    /**
     * Lists all six model classes. A new model needs a call here and a matching step in onUpgrade for
     * databases created earlier.
     */
    override fun onCreate(database: SQLiteDatabase?, connectionSource: ConnectionSource?) {
        TableUtils.createTable(connectionSource, ContentItem::class.java)
        TableUtils.createTable(connectionSource, CategoryItem::class.java)
        TableUtils.createTable(connectionSource, DingRecord::class.java)
        TableUtils.createTable(connectionSource, LikeNewsRecord::class.java)
        TableUtils.createTable(connectionSource, SearchHistoryItem::class.java)
        TableUtils.createTable(connectionSource, PlayProgress::class.java)
    }

    /**
     * The steps are separate ifs, not else-if, so an older database runs every later step in
     * order. A version-1 database gets the v2 step alone: it creates playProgress with the
     * current columns, which the ALTERs would add a second time.
     */
    override fun onUpgrade(database: SQLiteDatabase?, connectionSource: ConnectionSource?, oldVersion: Int, newVersion: Int) {
        // version 2 adds the play progress table
        if (oldVersion < 2) run {
            TableUtils.createTable(connectionSource, PlayProgress::class.java)
            return
        }

        // version 3 adds the lastModified column
        if (oldVersion < 3) run {
            val dao = getDao(PlayProgress::class.java)
            dao.executeRawNoArgs("ALTER TABLE playProgress ADD COLUMN lastModified INTEGER")
        }

        // version 4 adds the percentage column
        if (oldVersion < 4) run {
            val dao = getDao(PlayProgress::class.java)
            dao.executeRawNoArgs("ALTER TABLE playProgress ADD COLUMN percentage INTEGER")
        }

    }
}
