package app.dao

import android.database.sqlite.SQLiteDatabase
import app.model.DingRecord
import app.model.LikeNewsRecord
import app.model.PlayProgressModel
import app.model.SearchHistoryItem
import cn.pelsarix.swahilifm.AppController
import cn.pelsarix.swahilifm.model.CategoryItem
import cn.pelsarix.swahilifm.model.ContentItem

/**
 * OrmLite 数据库帮助类
 */
object DBHelper : bh.h_2(AppController.instance, "cheche.db", null, 4) {

    /**
     * Lists all six model classes. A new model needs a call here and a matching step in e for
     * databases created earlier.
     */
    override fun d(database: SQLiteDatabase?, connectionSource: mh.c_2?) {
        nh.g_2.l(connectionSource, ContentItem::class.java)
        nh.g_2.l(connectionSource, CategoryItem::class.java)
        nh.g_2.l(connectionSource, DingRecord::class.java)
        nh.g_2.l(connectionSource, LikeNewsRecord::class.java)
        nh.g_2.l(connectionSource, SearchHistoryItem::class.java)
        nh.g_2.l(connectionSource, PlayProgressModel::class.java)
    }

    /**
     * The steps are separate ifs, not else-if, so an older database runs every later step in
     * order. A version-1 database gets the v2, v3 and v4 steps. The playProgress step must stay
     * ahead of the ALTERs.
     */
    override fun e(database: SQLiteDatabase?, connectionSource: mh.c_2?, oldVersion: Int, newVersion: Int) {
        // version 2 adds the play progress table
        if (oldVersion < 2) run {
            nh.g_2.l(connectionSource, PlayProgressModel::class.java)
        }

        // version 3 adds the lastModified column
        if (oldVersion < 3) run {
            val dao = b(PlayProgressModel::class.java)
            dao.I1("ALTER TABLE playProgress ADD COLUMN lastModified INTEGER")
        }

        // version 4 adds the percentage column
        if (oldVersion < 4) run {
            val dao = b(PlayProgressModel::class.java)
            dao.I1("ALTER TABLE playProgress ADD COLUMN percentage INTEGER")
        }

    }
}
