/*
 * A category entry that Gson fills from the JSON keys name, id and type, and that ORMLite stores
 * as a row of the homeCategory table, with id as the primary key.
 */
package cn.pelsarix.swahilifm.model

import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

import java.io.Serializable

/**
 * 分类项
 */
@DatabaseTable(tableName = "homeCategory")
class CategoryItem : Serializable {
    @SerializedName("name")
    @DatabaseField(columnName = "name")
    var name = ""

    @SerializedName("id")
    @DatabaseField(columnName = "id", id = true)
    var id = 0

    @SerializedName("type")
    @DatabaseField(columnName = "type")
    var type = 0

    var mediaUrl: String = ""

    override fun toString(): String {
        return "CategoryItem(name='$name', id=$id, type=$type, mediaUrl='$mediaUrl')"
    }
}
