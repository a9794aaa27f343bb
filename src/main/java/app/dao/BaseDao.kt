package app.dao

import java.sql.SQLException

interface BaseDao<T> {
    @Throws(SQLException::class)
    fun refreshAll()

    @Throws(SQLException::class)
    fun add(table: T)

    @Throws(SQLException::class)
    fun refresh(table: T)

    @Throws(SQLException::class)
    fun update(table: T)

    @Throws(SQLException::class)
    fun queryAll(): List<T>
}
