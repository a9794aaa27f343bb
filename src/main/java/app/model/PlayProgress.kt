/*
 * ORMLite row storing playback state per url: the progress value, a percentage and a lastModified
 * timestamp.
 */
package app.model

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "playProgress")
class PlayProgress {
    /**
     * The database generates this id into column order, and allowGeneratedIdInsert keeps an id
     * already set on insert.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, columnName = "order")
    var orderId: Int = 0

    @DatabaseField(columnName = "url")
    var url: String = ""

    @DatabaseField(columnName = "lastModified")
    var lastModified: Long = 0

    @DatabaseField(columnName = "progress")
    var progress: Long = 0

    @DatabaseField(columnName = "percentage")
    var percentage: Int = 0

}
