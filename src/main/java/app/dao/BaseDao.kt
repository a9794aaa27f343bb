/*
 * Declares the five table operations each DAO here implements; every one may throw SQLException
 * from the database.
 */
package app.dao

import java.sql.SQLException

interface BaseDao<T> {
    @Throws(SQLException::class)
    fun deleteAll()

    @Throws(SQLException::class)
    fun add(table: T)

    @Throws(SQLException::class)
    fun delete(table: T)

    @Throws(SQLException::class)
    fun update(table: T)

    @Throws(SQLException::class)
    fun queryAll(): List<T>
}
