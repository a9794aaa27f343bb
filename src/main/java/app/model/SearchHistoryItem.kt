/*
 * ORMLite row recording one searched keyword and its creation time as a Long.
 */
package app.model

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "searchHistory")
class SearchHistoryItem {

    @DatabaseField(columnName = "keyword")
    var keyword: String = ""

    @DatabaseField(columnName = "createDate")
    var createDate: Long = 0

    /**
     * count is the generated id column, so the database assigns it when a row is inserted.
     */
    @DatabaseField(generatedId = true, columnName = "count")
    var count: Int = 0

    override fun toString(): String {
        return "SearchHistoryItem(keyword='$keyword', createDate=$createDate, count=$count)"
    }


}
