/*
 * Sends user actions to two analytics libraries and, for some actions, to the app's server. Each
 * report method builds the same name and id payload twice, as a Bundle for FirebaseAnalytics and
 * as a map for MobclickAgent with the id under "xid", and skips both when context is null. Methods
 * that also call apiService.likeNews do so outside that null check, passing a fixed numeric code
 * and 0, with a callback that ignores the result. reportThrottled is the only method that keeps
 * state, through lastReportTime.
 */
package cn.pelsarix.swahilifm.util

import android.content.Context
import android.os.Bundle

import app.api.RadioApiClient
import app.api.ResultCallback
import app.api.response.BaseResponse
import app.model.PlayModel
import cn.pelsarix.swahilifm.model.ContentItem

import com.google.firebase.analytics.FirebaseAnalytics
import com.umeng.analytics.MobclickAgent

import org.koin.core.KoinComponent
import org.koin.core.inject

object StatisticsUtil : KoinComponent {

    /**
     * Resolved lazily through Koin on first use, so the first server report needs Koin started.
     */
    val apiService: RadioApiClient by inject()

    /**
     * This timestamp is shared by all reportThrottled calls, whatever the media type or id.
     */
    private var lastReportTime: Long = 0

    /**
     * HandleClick.handleItemClick calls this for every item it routes, so each tap sends both
     * analytics events and one server request.
     */
    fun reportReadNews(context: Context?, item: ContentItem) {
        context?.let {
            val bundle = Bundle()
            bundle.putString("name", item.title)
            bundle.putInt("id", item.id)
            FirebaseAnalytics.getInstance(it).logEvent("readNews", bundle)
            MobclickAgent.onEventObject(it, "readNews", mapOf("name" to item.title, "xid" to item.id))
        }
        // Outside the let block, so the server request is sent even when context is null.
        apiService.likeNews(item.id, 2, 0,ReadNewsCallback())
    }

    fun reportComment(context: Context?, item: ContentItem) {
        context?.let {
            val bundle = Bundle()
            bundle.putString("name", item.title)
            bundle.putInt("id", item.id)
            FirebaseAnalytics.getInstance(it).logEvent("comment", bundle)
            MobclickAgent.onEventObject(it, "comment", mapOf("name" to item.title, "xid" to item.id))
        }
        apiService.likeNews(item.id, 3, 0,CommentCallback())
    }

    /**
     * Analytics only; a deep link produces no server request.
     */
    fun reportDeepLink(context: Context?, from: String) {
        context?.let {
            val bundle = Bundle()
            bundle.putString("from", from)
            FirebaseAnalytics.getInstance(it).logEvent("deeplinkIn", bundle)
            MobclickAgent.onEventObject(it, "deeplinkIn", mapOf("from" to from))
        }
    }

    fun reportFavorite(context: Context?, item: ContentItem) {
        context?.let {
            val bundle = Bundle()
            bundle.putString("name", item.title)
            bundle.putInt("id", item.id)
            FirebaseAnalytics.getInstance(it).logEvent("favorite", bundle)
            MobclickAgent.onEventObject(it, "favorite", mapOf("name" to item.title, "xid" to item.id))
        }
        apiService.likeNews(item.id, 5, 0,FavoriteCallback())
    }

    /**
     * Logs the event likeNews but, unlike reportFavorite and reportComment, makes no apiService
     * call.
     */
    fun reportLike(context: Context?, item: ContentItem) {
        context?.let {
            val bundle = Bundle()
            bundle.putString("name", item.title)
            bundle.putInt("id", item.id)
            FirebaseAnalytics.getInstance(it).logEvent("likeNews", bundle)
            MobclickAgent.onEventObject(it, "likeNews", mapOf("name" to item.title, "xid" to item.id))
        }
    }

    /**
     * Same payload as the item-based reports, read from a PlayModel; analytics only.
     */
    fun reportAudioLive(context: Context?, model: PlayModel) {
        context?.let {
            val bundle = Bundle()
            bundle.putString("name", model.title)
            bundle.putInt("id", model.id)
            FirebaseAnalytics.getInstance(it).logEvent("audioLive", bundle)
            MobclickAgent.onEventObject(it, "audioLive", mapOf("name" to model.title, "xid" to model.id))
        }
    }

    /**
     * Report play time, throttled to at most one call per 500 ms.
     */
    fun reportThrottled(mediaType: Int, id: Int, time: Int) {
        // Calls with a non-positive time or id are dropped before the clock is read, so they never
        // use up the 500 ms window.
        if (time <= 0 || id <= 0) return
        val now = System.currentTimeMillis()
        // The window runs from the last call that was sent, not the last attempt: with calls at
        // 1000, 1300 and 1600 ms, the 1300 call is dropped (300 < 500) and the 1600 call goes out
        // (600 >= 500). The first call always passes because lastReportTime starts at 0.
        if (now - lastReportTime < 500) return
        
        // The time is stored before the request is made, so a request that later fails still holds
        // off the next report for 500 ms.
        lastReportTime = now
        apiService.reportPlayTime(id, mediaType, time, ThrottledReportCallback())
    }

    fun reportNavigationClick(context: Context?, name: String, id: Int) {
        context?.let {
            val bundle = Bundle()
            bundle.putString("name", name)
            bundle.putInt("id", id)
            FirebaseAnalytics.getInstance(it).logEvent("navigationClick", bundle)
            MobclickAgent.onEventObject(it, "navigationClick", mapOf("name" to name, "xid" to id))
        }
    }

    /**
     * Same payload as the item-based reports but read from a PlayModel, followed by its own server
     * request.
     */
    fun reportPlayAudio(context: Context?, model: PlayModel) {
        context?.let {
            val bundle = Bundle()
            bundle.putString("name", model.title)
            bundle.putInt("id", model.id)
            FirebaseAnalytics.getInstance(it).logEvent("playAudio", bundle)
            MobclickAgent.onEventObject(it, "playAudio", mapOf("name" to model.title, "xid" to model.id))
        }
        apiService.likeNews(model.id, 7, 0,AudioPlayCallback())
    }

    fun reportPlayVideo(context: Context?, item: ContentItem) {
        context?.let {
            val bundle = Bundle()
            bundle.putString("name", item.title)
            bundle.putInt("id", item.id)
            FirebaseAnalytics.getInstance(it).logEvent("playVideo", bundle)
            MobclickAgent.onEventObject(it, "playVideo", mapOf("name" to item.title, "xid" to item.id))
        }
        apiService.likeNews(item.id, 6, 0,VideoPlayCallback())
    }

    /**
     * Only the keyword is sent, with no id field.
     */
    fun reportSearch(context: Context?, keyword: String) {
        context?.let {
            val bundle = Bundle()
            bundle.putString("name", keyword)
            FirebaseAnalytics.getInstance(it).logEvent("search", bundle)
            MobclickAgent.onEventObject(it, "search", mapOf("name" to keyword))
        }
    }

    /**
     * Lets callers holding a ContentItem use the same reporting path as HandleClick.share.
     */
    fun reportShareItem(context: Context?, item: ContentItem) {
        reportShare(context, item.title, item.id)
    }

    /**
     * HandleClick.share calls this only after starting the send intent and only with a non-null
     * context; the server request here runs regardless of context.
     */
    fun reportShare(context: Context?, title: String, id: Int) {
        context?.let {
            val bundle = Bundle()
            bundle.putString("name", title)
            bundle.putInt("id", id)
            FirebaseAnalytics.getInstance(it).logEvent("share", bundle)
            MobclickAgent.onEventObject(it, "share", mapOf("name" to title, "xid" to id))
        }
        apiService.likeNews(id, 4, 0,ShareCallback())
    }

    fun reportTabClick(context: Context?, name: String, id: Int) {
        context?.let {
            val bundle = Bundle()
            bundle.putString("name", name)
            bundle.putInt("id", id)
            FirebaseAnalytics.getInstance(it).logEvent("tabClick", bundle)
            MobclickAgent.onEventObject(it, "tabClick", mapOf("name" to name, "xid" to id))
        }
    }

    /**
     * Analytics only; HandleClick calls it for type 5 items after the WebActivity launch, in
     * addition to the readNews report.
     */
    fun reportViewUrl(context: Context?, item: ContentItem) {
        context?.let {
            val bundle = Bundle()
            bundle.putString("name", item.title)
            bundle.putInt("id", item.id)
            FirebaseAnalytics.getInstance(it).logEvent("viewUrl", bundle)
            MobclickAgent.onEventObject(it, "viewUrl", mapOf("name" to item.title, "xid" to item.id))
        }
    }

    /**
     * This and the callbacks below ignore both outcomes, so every server report is fire-and-forget
     * and errors never reach the caller.
     */
    class CommentCallback : ResultCallback<BaseResponse> {
        override fun onSuccess(response: BaseResponse?) {
        }

        override fun onFailure(e: Throwable?) {
        }

    }
    class FavoriteCallback : ResultCallback<BaseResponse> {
        override fun onSuccess(response: BaseResponse?){

        }

        override fun onFailure(e: Throwable?){

        }
    }
    class ReadNewsCallback : ResultCallback<BaseResponse> {
        override fun onSuccess(response: BaseResponse?){

        }

        override fun onFailure(e: Throwable?){

        }
    }
    class ShareCallback : ResultCallback<BaseResponse> {
        override fun onSuccess(response: BaseResponse?){

        }

        override fun onFailure(e: Throwable?){

        }
    }
    class AudioPlayCallback : ResultCallback<BaseResponse> {
        override fun onSuccess(response: BaseResponse?){

        }

        override fun onFailure(e: Throwable?){

        }
    }

    /**
     * A failure here does not reset lastReportTime, so the throttle window still applies after an
     * error.
     */
    class ThrottledReportCallback : ResultCallback<BaseResponse> {
        override fun onSuccess(response: BaseResponse?) {}
        override fun onFailure(e: Throwable?) {}
    }

    class VideoPlayCallback : ResultCallback<BaseResponse> {
        override fun onSuccess(response: BaseResponse?){

        }

        override fun onFailure(e: Throwable?){

        }
    }

}
