package app.model

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName ="dingRecord")
class DingRecord {
    /**
     * generatedId: the database assigns order on insert. The value is 0 until the record is
     * created.
     */
    @DatabaseField(generatedId = true, columnName = "order")
    var order: Int = 0
    @DatabaseField(columnName = "newsId")
    var newsId: Int = 0
    @DatabaseField(columnName = "commentId" )
    var commentId: Int = 0
}
