/*
 * Keeps two URL-keyed maps, last position and percent played, filled from PlayProgressDao at
 * construction and written through on every save; lookups for unknown URLs return 0.
 */
package app.player

import app.dao.PlayProgressDao
import app.model.PlayProgress
import java.util.HashMap

class PlaybackProgressCache {
    private val store: PlayProgressDao = PlayProgressDao()

    private val positionByUrl = HashMap<String, Long>()

    private val progressByUrl = HashMap<String, Int>()

    init {
        reload()
    }

    private fun reload() {
        val progressList = store.queryAll()
        positionByUrl.clear()
        progressByUrl.clear()
        progressList.forEach {
            positionByUrl[it.url] = it.progress
            progressByUrl[it.url] = it.percentage
        }
    }

    fun save(url:String,position:Long,duration:Long){
        val progress = PlayProgress()
        progress.progress = position
        progress.url = url
        // With zero or negative duration the percentage map keeps its old value and the stored
        // record keeps its default percentage.
        if (duration > 0) {
            // Example: position 30,000 of duration 120,000 gives 25.
            val percent = (position / duration.toDouble() * 100).toInt()
            progress.percentage = percent
            progressByUrl[url] = percent
        }
        this.store.add(progress)
        positionByUrl[url] = position
        // Once the map holds more than MAX_SIZE URLs, both maps are rebuilt from whatever the
        // store now returns.
        if (positionByUrl.size > PlayProgressDao.MAX_SIZE){
            reload()
        }
    }

    fun getProgress(url:String):Int{
        return progressByUrl[url] ?: 0
    }

    fun getPosition(url:String):Long{
        return positionByUrl[url] ?: 0
    }
}
