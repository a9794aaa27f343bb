/*
 * Describes one playable item with its url, ids, titles, artwork, date and time text, type and
 * favorite state. Equality and hashing use only url, id and title. Two items that differ only in
 * programId, favorite or other fields therefore count as equal in sets, maps and list lookups.
 */
package app.model

class PlayModel {
    var url: String = ""
    var id: Int = 0
    var programId: Int = 0
    var title: String = ""
    var programTitle: String = ""
    var albumPic: String = ""
    var info: String = ""
    var date: String = ""
    var time: String = ""
    var type: String = ""
    var favorite: Boolean = false
    var favoriteId: Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PlayModel

        if (url != other.url) return false
        if (id != other.id) return false
        if (title != other.title) return false

        return true
    }

    override fun hashCode(): Int {
        var result = url.hashCode()
        // With url hash h, id 5 and title hash t, the result is (31*h+5)*31+t, with Int overflow
        // wrapping.
        result = 31 * result + id
        result = 31 * result + title.hashCode()
        return result
    }

    override fun toString(): String {
        return "PlayModel(url='$url', id='$id', programId='$programId', title='$title', programTitle='$programTitle', albumPic='$albumPic', info='$info', date='$date', time='$time', type='$type', favorite=$favorite, favoriteId='$favoriteId')"
    }


}
