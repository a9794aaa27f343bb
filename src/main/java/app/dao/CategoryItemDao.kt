package app.dao

import cn.pelsarix.swahilifm.model.CategoryItem
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.table.TableUtils
import java.sql.SQLException

class CategoryItemDao @Throws(SQLException::class) constructor() : BaseDao<CategoryItem> {
    init {
        dao = DBHelper.getDao(CategoryItem::class.java)
    }

    @Throws(SQLException::class)
    override fun add(table: CategoryItem) {
        dao.create(table)
    }

    @Throws(SQLException::class)
    fun replaceAll(items: List<CategoryItem>) {
        // An empty list leaves the existing rows as they are. Otherwise deleteAll runs before the
        // new items go in.
        if (!items.isEmpty()) {
            deleteAll()
            dao.create(items)
        }
    }

    @Throws(SQLException::class)
    override fun delete(table: CategoryItem) {
        dao.delete(table)
    }

    @Throws(SQLException::class)
    override fun update(table: CategoryItem) {
        dao.update(table)
    }

    @Throws(SQLException::class)
    override fun deleteAll() {
        // Unlike the other DAOs, this works on the whole CategoryItem table through DBHelper.getConnectionSource(),
        // not row by row. replaceAll depends on it.
        TableUtils.clearTable(
                DBHelper.getConnectionSource(),
                CategoryItem::class.java
        )
    }

    @Throws(SQLException::class)
    override fun queryAll(): List<CategoryItem> {
        return dao.queryForAll()
    }

    companion object {

        lateinit var dao: Dao<CategoryItem, Int>
    }
}
