/*
 * Stores one liked news item as a row of the ORMLite table LikeNewsRecord, keyed by the order
 * column.
 */
package app.model

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "LikeNewsRecord")
class LikeNewsRecord {
    /**
     * With generatedId the database assigns order on insert; with allowGeneratedIdInsert, a
     * nonzero order set by the caller is kept instead.
     */
    @DatabaseField(columnName = "order", generatedId = true, allowGeneratedIdInsert = true)
    var order: Int = 0

    @DatabaseField(columnName = "newsId")
    var newsId: Int = 0

    @DatabaseField(columnName = "lastModified")
    var lastModified: Long = 0

    @DatabaseField(columnName = "newsTitle")
    var newsTitle: String = ""
}
