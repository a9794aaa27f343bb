/*
 * Copies fields from server items into PlayModel objects for playback and into CategoryItem
 * objects for live channel lists. Each item maps to one new object in input order, except in
 * toPlayableProgramModels, which skips programs with no media URL. Content items take their title
 * from showTitle(), and a favorite value of exactly 1 becomes true.
 */
package cn.pelsarix.swahilifm.util

import android.text.TextUtils
import app.model.LiveModel
import app.model.PlayModel
import cn.pelsarix.swahilifm.model.CategoryItem
import cn.pelsarix.swahilifm.model.ContentItem
import cn.pelsarix.swahilifm.model.ProgramItem
import cn.pelsarix.swahilifm.model.ScheduleItem

object ModelMapper {

    /**
     * Copies the same fields as toContentModel for each item.
     */
    fun toContentModels(list: List<ContentItem>): ArrayList<PlayModel> {
        val result = ArrayList<PlayModel>()
        for (item in list) {
            val model = PlayModel()
            model.title = item.showTitle()
            model.id = item.id
            model.albumPic = item.pic
            model.date = item.date
            model.url = item.url
            // Only the value 1 counts as a favorite, and any other number gives false.
            model.favorite = item.favorite == 1
            model.favoriteId = item.favoriteId
            result.add(model)
        }
        return result
    }

    fun toContentModel(item: ContentItem): PlayModel {
        val result = PlayModel()
        result.title = item.showTitle()
        result.id = item.id
        result.albumPic = item.pic
        result.date = item.date
        result.url = item.url
        result.favorite = item.favorite == 1
        result.favoriteId = item.favoriteId
        return result
    }

    fun toCategoryItems(list: List<LiveModel>): List<CategoryItem> {
        val result = ArrayList<CategoryItem>()
        for (item in list) {
            val model = CategoryItem()
            model.id = item.id
            model.mediaUrl = item.mediaUrl
            model.name = item.title
            // Every live item gets type -1.
            model.type = -1
            result.add(model)
        }
        return result
    }

    /**
     * Only id, url and title are set, and the other PlayModel fields keep their defaults.
     */
    fun toPlayModelFromLive(model: LiveModel): PlayModel {
        val result = PlayModel()
        result.id = model.id
        result.url = model.mediaUrl
        result.title = model.title
        return result
    }

    /**
     * Maps time to date and content to info. Unlike toPlayableProgramModels, it keeps an item
     * whose media URL is empty.
     */
    fun toContentModelFromProgram(item: ProgramItem): PlayModel {
        val model = PlayModel()
        model.title = item.title
        model.id = item.id
        model.albumPic = item.pic
        model.info = item.content
        model.date = item.time
        model.url = item.mediaUrl
        return model
    }

    // Programs without a media URL cannot be played and are skipped.
    fun toPlayableProgramModels(list: List<ProgramItem>): ArrayList<PlayModel> {
        val result = ArrayList<PlayModel>()
        for (item in list) {
            // TextUtils.isEmpty treats both null and "" as empty, so either one skips the program.
            if (!TextUtils.isEmpty(item.mediaUrl)) {
                val model = PlayModel()
                model.title = item.title
                model.id = item.id
                model.albumPic = item.pic
                model.info = item.content
                model.date = item.time
                model.url = item.mediaUrl
                result.add(model)
            }
        }
        return result
    }

    /**
     * Schedule items carry no id here, so each model keeps PlayModel's default id.
     */
    fun toScheduleModels(list: List<ScheduleItem>): ArrayList<PlayModel> {
        val result = ArrayList<PlayModel>()
        for (item in list) {
            val model = PlayModel()
            model.title = item.title
            model.albumPic = item.pic
            model.info = item.content
            model.date = item.time
            model.url = item.mediaUrl
            result.add(model)
        }
        return result
    }
}
