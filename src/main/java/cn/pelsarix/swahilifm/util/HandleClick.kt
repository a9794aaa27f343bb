/*
 * Turns a tapped ContentItem into navigation. handleItemClick drops type -1 first, then reports
 * the read through StatisticsUtil and adds the item to recentItems, and only after that picks a
 * screen from item.type. Most branches navigate through MainActivity.navigateToFragment and do
 * nothing for any other Activity, while the type 5 and fallback branches start activities instead.
 * Type 12 items without a url take an asynchronous detour through apiService.getGameList and
 * GameListCallback. share, openUrl and openDetailFragment reuse the same screens without the read
 * report.
 */
package cn.pelsarix.swahilifm.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.Toast

import app.api.RadioApiClient
import app.api.ResultCallback
import app.dao.ContentItemDao
import cn.pelsarix.swahilifm.MainActivity
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.model.ContentItem
import cn.pelsarix.swahilifm.network.response.GetGameListResponse
import cn.pelsarix.swahilifm.ui.activity.DetailActivity
import cn.pelsarix.swahilifm.ui.activity.GameActivity
import cn.pelsarix.swahilifm.ui.activity.WebActivity
import cn.pelsarix.swahilifm.ui.fragment.AudioDetailFragment
import cn.pelsarix.swahilifm.ui.fragment.DetailFragment
import cn.pelsarix.swahilifm.ui.fragment.LaneAudioDetailFragment
import cn.pelsarix.swahilifm.ui.fragment.LaneDetailFragment
import cn.pelsarix.swahilifm.ui.fragment.NewsLaneDetailFragment
import cn.pelsarix.swahilifm.ui.fragment.LiveProgramFragment
import cn.pelsarix.swahilifm.ui.fragment.LivingFragment
import cn.pelsarix.swahilifm.ui.fragment.VideoPlayFragment

import com.google.firebase.messaging.FirebaseMessaging

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.koin.core.KoinComponent
import org.koin.core.get
import org.koin.core.inject

object HandleClick : KoinComponent {
    /**
     * Receives every handled item before routing, including items whose branch then does nothing
     * because the activity is not a MainActivity.
     */
    val recentItems = ContentItemDao()

    /**
     * get() resolves this when the object is first initialized, so Koin must be started before any
     * member of HandleClick is touched; apiService below is resolved lazily on first use instead.
     */
    private val missionManager: MissionManager = get()
    val apiService: RadioApiClient by inject()

    fun handleItemClick(activity: Activity?, item: ContentItem) {
        // Type -1 leaves before any reporting or history, so such items are neither counted nor
        // remembered.
        if (item.type == -1) return

        // With a null activity the analytics events are skipped inside StatisticsUtil, but its
        // server report still goes out.
        StatisticsUtil.reportReadNews(activity, item)
        recentItems.add(item)

        when (item.type) {
            4 -> {
                if (activity is MainActivity) {
                    // Only naviDetailType 1, 2 and 3 have their own fragments; any other value
                    // opens NewsLaneDetailFragment.
                    when (item.naviDetailType) {
                        1 -> {
                            activity.navigateToFragment(
                                AudioDetailFragment.newInstance(item.id, item.showTitle()), item.showTitle()
                            )
                        }
                        2 -> {
                            activity.navigateToFragment(
                                LaneAudioDetailFragment.create(item.id, item.showTitle()), item.showTitle()
                            )
                        }
                        3 -> {
                            activity.navigateToFragment(
                                LaneDetailFragment.newInstance(item.id, item.showTitle()), item.showTitle()
                            )
                        }
                        else -> {
                            // 默认情况
                            activity.navigateToFragment(
                                NewsLaneDetailFragment.newInstance(item.id, item.showTitle()), item.showTitle()
                            )
                        }
                    }
                }
            }
            // Runs from any Activity, not only MainActivity, and adds a viewUrl event on top of
            // the readNews report sent above.
            5 -> {
                val intent = Intent(activity, WebActivity::class.java)
                intent.putExtra("url", item.url)
                activity?.startActivity(intent)
                StatisticsUtil.reportViewUrl(activity, item)
            }
            6 -> {
                if (activity is MainActivity) {
                    activity.navigateToFragment(
                        VideoPlayFragment.newInstance(item.id, item.showTitle(), item), item.showTitle()
                    )
                }
            }
            7 -> {
                if (activity is MainActivity) {
                    // startTime must match this pattern exactly; it is read in the device's
                    // default time zone, since no zone is set on the format.
                    val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                    if (!TextUtils.isEmpty(item.startTime)) {
                        try {
                            val startDate = sdf.parse(item.startTime!!)
                            val nowDate = Date()
                            // Only a start strictly in the future blocks opening: with a start
                            // 60000 ms ahead the difference is 60000 > 0, so the toast shows, the
                            // device subscribes to "live_" plus the id (id 42 gives "live_42") and
                            // nothing opens; a start equal to or before now falls through.
                            if (startDate != null && startDate.time - nowDate.time > 0) {
                                Toast.makeText(activity, R.string.broadcast_not_started, Toast.LENGTH_SHORT).show()
                                FirebaseMessaging.getInstance().subscribeToTopic("live_" + item.id)
                                return
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    activity.navigateToFragment(LivingFragment.newInstance(item), "living")
                }
            }
            8 -> {
                if (activity is MainActivity) {
                    activity.navigateToFragment(LiveProgramFragment.create(item), item.showTitle())
                }
            }
            12 -> {
                if (activity is MainActivity) {
                    if (TextUtils.isEmpty(item.url)) {
                        // 没有链接时从游戏列表中查找
                        apiService.getGameList(1, GameListCallback(item,activity))
                    } else {
                        val intent = Intent(activity, GameActivity::class.java)
                        intent.putExtra("url", item.url)
                        intent.putExtra("id", item.id)
                        activity.startActivity(intent)
                    }
                }
            }
            else -> {
                // Every type not matched above lands here, so a new type value opens the generic
                // detail screen.
                if (activity is MainActivity) {
                    val tag = MediaContentUtils.extractFirstTag(item.tags)
                    // TextUtils.isEmpty covers both null and empty, so an item with no usable
                    // first tag gets the tag "detail".
                    activity.navigateToFragment(DetailFragment.newInstance(item), if (TextUtils.isEmpty(tag)) "detail" else tag)
                } else {
                    val intent = Intent(activity, DetailActivity::class.java)
                    val bundle = Bundle()
                    bundle.putSerializable("item", item)
                    intent.putExtras(bundle)
                    activity?.startActivity(intent)
                }
            }
        }
    }

    /**
     * submitShare runs before the context check, so it counts even when context is null and no
     * share sheet opens; the text is the app name, " - ", the title, then a second line ending in
     * the id, and reportShare runs only after the send intent is started.
     */
    fun share(context: Context?, title: String, id: Int) {
        missionManager.submitShare()
        context?.let {
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_TEXT, it.getString(R.string.app_name) + " - " + title + "\nhttps://app.example/share/shareInfo?id=" + id)
            context.startActivity(intent)
            StatisticsUtil.reportShare(context, title, id)
        }
    }

    /**
     * Same WebActivity launch as type 5 in handleItemClick, but with no analytics, server report
     * or history entry.
     */
    fun openUrl(activity: Activity?, url: String) {
        val intent = Intent(activity, WebActivity::class.java)
        intent.putExtra("url", url)
        activity?.startActivity(intent)
    }

    /**
     * Counterpart of the fallback branch of handleItemClick using newInstanceAndPlay(item, true);
     * it skips reporting and history and does nothing outside MainActivity.
     */
    fun openDetailFragment(activity: Activity?, item: ContentItem) {
        if (activity is MainActivity) {
            val tag = MediaContentUtils.extractFirstTag(item.tags)
            activity.navigateToFragment(DetailFragment.newInstanceAndPlay(item, true), if (TextUtils.isEmpty(tag)) "detail" else tag)
        }
    }


    /**
     * Scans the returned list for the first model whose id equals the clicked item's id and opens
     * GameActivity with that model's url and id; a null response, null data or no match ends with
     * no visible effect.
     */
    class GameListCallback (val item: ContentItem,private val activity: Activity?) : ResultCallback<GetGameListResponse> {
        override fun onSuccess(response: GetGameListResponse?) {
            // 处理成功回调
            response?.let {
                it.data?.let { data ->
                    for (model in data) {
                        if (item.id == model.id) {
                            val intent = Intent(activity, GameActivity::class.java)
                            intent.putExtra("url", model.url)
                            intent.putExtra("id", model.id)
                            activity?.startActivity(intent)
                            return
                        }
                    }
                }
            }
        }
        /**
         * Failures are dropped, so a failed lookup leaves the tap with no response on screen.
         */
        override fun onFailure(e: Throwable?) {

        }
    }
}
