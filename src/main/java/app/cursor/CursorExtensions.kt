/*
 * Null-aware Cursor getters: each checks isNull on the column first and returns null for a SQL
 * NULL, so callers never read a typed value from an empty column.
 */
package app.cursor

import android.database.Cursor

fun Cursor.getStringOrNull(col: Int): String? = if (this.isNull(col)) null else this.getString(col)

fun Cursor.getIntOrNull(col: Int): Int? = if (this.isNull(col)) null else this.getInt(col)

fun Cursor.getFloatOrNull(col: Int): Float? = if (this.isNull(col)) null else this.getFloat(col)

fun Cursor.getLongOrNull(col: Int): Long? = if (this.isNull(col)) null else this.getLong(col)

fun Cursor.getDoubleOrNull(col: Int): Double? = if (this.isNull(col)) null else this.getDouble(col)

fun Cursor.getShortOrNull(col: Int): Short? = if (this.isNull(col)) null else this.getShort(col)

fun Cursor.getBlobOrNull(col: Int): ByteArray? = if (this.isNull(col)) null else this.getBlob(col)
