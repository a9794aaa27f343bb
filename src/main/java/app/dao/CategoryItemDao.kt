package app.dao

import cn.pelsarix.swahilifm.model.CategoryItem
import com.j256.ormlite.dao.Dao
import java.sql.SQLException

class CategoryItemDao @Throws(SQLException::class) constructor() : BaseDao<CategoryItem> {
    init {
        dao = DBHelper.b(CategoryItem::class.java)
    }

    @Throws(SQLException::class)
    override fun add(table: CategoryItem) {
        dao.A1(table)
    }

    @Throws(SQLException::class)
    fun replaceAll(imageItems: List<CategoryItem>) {
        // An empty list leaves the existing rows as they are. Otherwise refreshAll runs before the
        // new items go in.
        if (!imageItems.isEmpty()) {
            refreshAll()
            dao.Q1(imageItems)
        }
    }

    @Throws(SQLException::class)
    override fun refresh(table: CategoryItem) {
        dao.u(table)
    }

    @Throws(SQLException::class)
    override fun update(table: CategoryItem) {
        dao.update(table)
    }

    @Throws(SQLException::class)
    override fun refreshAll() {
        // Unlike the other DAOs, this works on the whole CategoryItem table through DBHelper.a(),
        // not row by row. replaceAll depends on it.
        nh.g_2.f(
                DBHelper.a(),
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
