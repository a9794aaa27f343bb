/*
 * Keeps the daily mission counters for check-in, game levels, listening minutes, watch minutes and
 * shares, and reports each step to the server with doMission(task id, progress, finished flag),
 * where ids 1 to 5 are check-in, audio, video, share and game. Each submit method calls
 * loadProgress first, which restores today's counters from PrefsStore or resets them when the day
 * or the stored username has changed. A counter is written back to PrefsStore only after a
 * response with status 1, and then a toast shows the points. fetchMissions and setMissions
 * overwrite counters and limits from the server's "current/max" strings.
 */
package cn.pelsarix.swahilifm.util

import android.widget.Toast
import app.api.RadioApiClient
import app.api.ResultCallback
import app.api.response.MissionListResponse
import app.api.response.SubmitMissionResponse
import app.model.TaskModel
import app.model.UserSession
import cn.pelsarix.swahilifm.AppController
import cn.pelsarix.swahilifm.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Tracks the user's daily mission progress in memory and in PrefsStore. setNetworkManager and
 * setUserSession must be called before any submit or fetch method, or the lateinit fields throw.
 */
class MissionManager {

    private lateinit var networkManager: RadioApiClient
    private lateinit var userSession: UserSession

    private var gameProgress = 0

    private var audioProgress = 0

    private var videoProgress = 0

    private var shareProgress = 0

    private var checkedIn = false

    /**
     * Running total of watched seconds across submitWatchTime calls, held only in memory;
     * loadProgress never resets it, only the cap in submitWatchTime does.
     */
    private var watchedSeconds = 0

    /**
     * Latest mission list from the server, which applyMissions reads.
     */
    private val missions = ArrayList<TaskModel>()

    /**
     * The four limits start with these defaults until applyMissions replaces them; loadProgress
     * leaves them unchanged.
     */
    private var maxGameLevel = 3

    private var maxAudioProgress = 5

    private var maxVideoProgress = 5

    private var maxShareProgress = 3

    /**
     * Reloaded from the stored setting on every loadProgress, defaulting to true, and checked by
     * showToast before any toast is shown.
     */
    private var allowTaskTip: Boolean = true

    init {
        loadProgress()
    }

    /**
     * Sends task 1 with progress 1 and finished 1. On status 1 it sets and stores checkedIn and
     * shows the points, using 2 when the response has no value.
     */
    fun checkIn() {
        if (!userSession.isLoggedIn()) {
            return
        }
        loadProgress()
        networkManager.doMission(1, 1, 1, object : ResultCallback<SubmitMissionResponse> {
            override fun onSuccess(result: SubmitMissionResponse?) {
                if (result == null || result.status != 1) {
                    showToast(result?.message.toString())
                } else {
                    checkedIn = true
                    PrefsStore.writeBoolean(AppController.instance, "checkedIn", true)
                    val integral = result.data?.integral ?: 2
                    val message = AppController.instance.getString(R.string.tip_check_in_successfully, integral)
                    showToast(message)
                }
            }

            override fun onError(e: Throwable?) {
                showToast(e?.message.toString())
            }
        })
    }

    /**
     * Only the levels from gameProgress + 1 up to maxGameLevel pass. With gameProgress 1 and
     * maxGameLevel 3, level 1 returns (1 + 1 > 1), level 2 is sent, and level 4 returns (4 >= 4).
     */
    fun playGameLevel(level: Int) {
        if (!userSession.isLoggedIn()) {
            return
        }
        loadProgress()
        if (level >= this.maxGameLevel + 1 || this.gameProgress + 1 > level) {
            return
        }
        // Set in memory before the request. A failed request does not store it, so the next
        // loadProgress restores the stored level.
        this.gameProgress = level
        networkManager.doMission(5, this.gameProgress, 1, object : ResultCallback<SubmitMissionResponse> {
            override fun onSuccess(result: SubmitMissionResponse?) {
                if (result == null || result.status != 1) {
                    showToast(result?.message.toString())
                } else {
                    PrefsStore.writeInt(AppController.instance, "gameProgress", gameProgress)
                    val integral = result.data?.integral ?: 2
                    val message = AppController.instance.getString(R.string.tip_game_level_clear, integral)
                    showToast(message)
                }
            }

            override fun onError(e: Throwable?) {
                showToast(e?.message.toString())
            }
        })
    }

    // Progress is kept per day and per user; a new day or another user starts from zero.
    private fun loadProgress() {
        val recordDate = PrefsStore.readString(AppController.instance, "missionRecordDate")
        // The date is kept as an eight-digit string and compared as text. Locale.ENGLISH keeps the
        // digits ASCII.
        val sdf = SimpleDateFormat("yyyyMMdd", Locale.ENGLISH)
        val currentDate = sdf.format(Date())
        val username = PrefsStore.readString(AppController.instance, "username")
        val missionUsername = PrefsStore.readString(AppController.instance, "doMissionUsername")
        allowTaskTip = PrefsStore.readBoolean(AppController.instance, "allow_task_completes_tip", true)
        // Both the day and the user must match to restore. Otherwise the counters are zeroed, and
        // the new date and username are stored so later calls on the same day restore instead of
        // resetting.
        if (recordDate == currentDate && username == missionUsername) {
            gameProgress = PrefsStore.readIntOr(AppController.instance, "gameProgress", 0)
            audioProgress = PrefsStore.readIntOr(AppController.instance, "audioProgress", 0)
            videoProgress = PrefsStore.readIntOr(AppController.instance, "videoProgress", 0)
            shareProgress = PrefsStore.readIntOr(AppController.instance, "shareProgress", 0)
            checkedIn = PrefsStore.readBoolean(AppController.instance, "checkedIn", false)
        } else {
            gameProgress = 0
            audioProgress = 0
            videoProgress = 0
            shareProgress = 0
            checkedIn = false
            PrefsStore.writeInt(AppController.instance, "gameProgress", 0)
            PrefsStore.writeInt(AppController.instance, "audioProgress", 0)
            PrefsStore.writeInt(AppController.instance, "videoProgress", 0)
            PrefsStore.writeInt(AppController.instance, "shareProgress", 0)
            PrefsStore.writeBoolean(AppController.instance, "checkedIn", false)
            PrefsStore.writeString(AppController.instance, "missionRecordDate", currentDate)
            PrefsStore.writeString(AppController.instance, "doMissionUsername", username)
        }
    }

    // Progress strings have the form "current/max".
    private fun parseMaxProgress(progress: String): Int {
        // "3/5" gives 5, text without "/" gives 0, and a part that is not a number makes toInt
        // throw NumberFormatException.
        val ints = progress.split("/")
        if (ints.size > 1) {
            return ints[1].toInt()
        }
        return 0
    }

    /**
     * "3/5" gives 3. split always returns at least one element, so the result comes from the text
     * before the first "/".
     */
    private fun parseCurrentProgress(progress: String): Int {
        val ints = progress.split("/")
        if (ints.isNotEmpty()) {
            return ints[0].toInt()
        }
        return 0
    }

    /**
     * minutes is the total to report, not an amount added to the stored counter.
     */
    fun submitAudioProgress(minutes: Int) {
        if (!userSession.isLoggedIn()) {
            return
        }
        loadProgress()
        // Once the stored count reaches the limit, nothing more is sent for today.
        if (audioProgress >= maxAudioProgress) return
        var progress = minutes
        loadProgress()
        // Capped at 5, so 8 minutes are sent as 5.
        if (progress > 5)
            progress = 5
        // A count no higher than the one kept (a new track counts from 1 again) would take it back.
        if (progress <= audioProgress) return
        var isFinished = 0
        // The finished flag is 1 when the count reaches the limit. With the default limit of 5,
        // minutes 7 is capped to 5 and sent with flag 1.
        if (progress >= maxAudioProgress)
            isFinished = 1
        networkManager.doMission(2, progress, isFinished, object : ResultCallback<SubmitMissionResponse> {
            override fun onSuccess(result: SubmitMissionResponse?) {
                if (result == null || result.status != 1) {
                    showToast(result?.message.toString())
                } else {
                    // The counter only moves forward after a status-1 response. The toast appears
                    // only when the limit is reached and the points are above zero.
                    audioProgress = progress
                    PrefsStore.writeInt(AppController.instance, "audioProgress", audioProgress)
                    val integral = result.data?.integral ?: 2
                    if (audioProgress == maxAudioProgress && integral > 0) {
                        val message = AppController.instance.getString(R.string.tip_listen_successfully, integral)
                        showToast(message)
                    }
                }
            }

            override fun onError(e: Throwable?) {
                showToast(e?.message.toString())
            }
        })
    }

    fun setNetworkManager(networkManager: RadioApiClient) {
        this.networkManager = networkManager
    }

    fun setUserSession(userSession: UserSession) {
        this.userSession = userSession
    }

    /**
     * The counter is raised before the request so the server receives the next share number, for
     * example 1 for the first share of the day.
     */
    fun submitShare() {
        if (!userSession.isLoggedIn()) {
            return
        }
        loadProgress()
        shareProgress += 1
        // Past the limit the raised value stays in memory until the next loadProgress reloads the
        // stored count.
        if (shareProgress > maxShareProgress) return

        networkManager.doMission(4, shareProgress, 1, object : ResultCallback<SubmitMissionResponse> {
            override fun onSuccess(result: SubmitMissionResponse?) {
                if (result == null || result.status != 1) {
                    // Undoes the early increment when the server rejects the share, as onError
                    // does below, so a retry sends the same number.
                    shareProgress -= 1
                    showToast(result?.message.toString())
                } else {
                    PrefsStore.writeInt(AppController.instance, "shareProgress", shareProgress)
                    val integral = result.data?.integral ?: 2
                    val message = AppController.instance.getString(R.string.tip_share_successfully, integral)
                    showToast(message)
                }
            }

            override fun onError(e: Throwable?) {
                showToast(e?.message.toString())
                shareProgress -= 1
            }
        })
    }

    /**
     * Maps task ids 2 to 5 onto their counters and limits and ignores other ids. For task 3 with
     * "2/5", videoProgress becomes 2 and maxVideoProgress 5. Counters set here are not stored, so
     * the next loadProgress replaces them with the stored values, while the limits stay.
     */
    private fun applyMissions() {
        for (mission in missions) {
            when (mission.taskId) {
                2 -> {
                    audioProgress = parseCurrentProgress(mission.progress)
                    maxAudioProgress = parseMaxProgress(mission.progress)
                }

                3 -> {
                    videoProgress = parseCurrentProgress(mission.progress)
                    maxVideoProgress = parseMaxProgress(mission.progress)
                }

                4 -> {
                    shareProgress = parseCurrentProgress(mission.progress)
                    maxShareProgress = parseMaxProgress(mission.progress)
                }

                5 -> {
                    gameProgress = parseCurrentProgress(mission.progress)
                    maxGameLevel = parseMaxProgress(mission.progress)
                }
            }
        }
    }

    /**
     * Replaces the kept list instead of merging it, then applies it at once.
     */
    fun setMissions(mission: List<TaskModel>) {
        missions.clear()
        missions.addAll(mission)
        applyMissions()
    }

    /**
     * Whole minutes come from the running total. 90 seconds plus 45 seconds gives 135, which is 2
     * minutes.
     */
    fun submitWatchTime(seconds: Int) {
        if (!userSession.isLoggedIn()) {
            return
        }
        loadProgress()
        watchedSeconds += seconds
        var progress = watchedSeconds / 60
        loadProgress()
        // Above 5 the count is held at 5 and the seconds start again from zero, so later calls
        // report low counts until the total climbs again.
        if (progress > 5) {
            progress = 5
            watchedSeconds = 0
        }

        // Covers 0 too; a lower count (after the cap starts the seconds again) would take it back.
        if (progress <= videoProgress) return
        // Nothing is sent once the stored count has reached the limit.
        if (videoProgress >= maxVideoProgress) return
        var isfinished = 0
        if (progress >= maxVideoProgress)
            isfinished = 1
        networkManager.doMission(3, progress, isfinished, object : ResultCallback<SubmitMissionResponse> {
            override fun onSuccess(result: SubmitMissionResponse?) {
                if (result == null || result.status != 1) {
                    showToast(result?.message.toString())
                } else {
                    videoProgress = progress
                    PrefsStore.writeInt(AppController.instance, "videoProgress", videoProgress)
                    val integral = result.data?.integral ?: 2
                    if (videoProgress == maxVideoProgress && integral > 0) {
                        showToast(AppController.instance.getString(R.string.tip_watch_successfully, integral))
                    }
                }
            }

            override fun onError(e: Throwable?) {
                showToast(e?.message.toString())
            }
        })
    }

    /**
     * Does not check login. A null or empty list and any error leave the current counters and
     * limits unchanged.
     */
    fun fetchMissions() {
        networkManager.getMissions(object : ResultCallback<MissionListResponse> {
            override fun onSuccess(result: MissionListResponse?) {
                val missions = result?.data
                if (missions != null && missions.isNotEmpty())
                    setMissions(missions)
            }

            override fun onError(e: Throwable?) {
            }
        })
    }

    /**
     * Uses the application context from AppController, so it needs no Activity.
     */
    private fun showToast(s: String) {
        if (allowTaskTip)
            Toast.makeText(AppController.instance, s, Toast.LENGTH_SHORT).show()
    }
}
