/*
 * Tests CellVideoView playback through the shared GSYVideoManager. It covers a feed row playing in
 * place, muting, going fullscreen and back, paid versus free videos, and watch time reported to
 * the watching mission. Each test runs against a StandInServer, and teardown releases all videos
 * before stopping the server. Time is advanced with passTime and checked against
 * manager.currentPosition in milliseconds, with slack: after 3 seconds the position must be at
 * least 2500.
 */
package cn.pelsarix.swahilifm.ui.view

import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import app.AppTestRunner
import app.api.RadioApiClient
import app.api.response.MissionListResponse
import app.confirm
import app.launchToMain
import app.openFromLane
import app.loaded
import app.passTime
import app.replyOf
import app.signInUser
import app.startStandIn
import app.viewsOf
import app.waitUntil
import cn.pelsarix.swahilifm.MainActivity
import cn.pelsarix.swahilifm.R
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

@RunWith(AppTestRunner::class)
class VideoPlaybackTest {

    private lateinit var server: StandInServer
    /**
     * A getter, so every read calls GSYVideoManager.instance() again instead of keeping one
     * reference.
     */
    private val manager get() = GSYVideoManager.instance()

    @Before
    fun startServer() {
        server = startStandIn()
    }

    @After
    fun stop() {
        GSYVideoManager.releaseAllVideos()
        server.stop()
    }

    /** The Video tab's feed (VideoSubFragment) and its first row's player, started with its play button. */
    private fun MainActivity.playFirstVideoRow(): CellVideoView {
        findViewById<View>(R.id.navigation_video).performClick()
        waitUntil("the video feed") { viewsOf<CellVideoView>(window.decorView).any { it.isShown } && loaded() }
        // The first visible player in the video feed is taken as the first row's player.
        val video = viewsOf<CellVideoView>(window.decorView).first { it.isShown }
        video.findViewById<View>(R.id.start).performClick()
        waitUntil("the row to play") { video.currentState == GSYVideoView.CURRENT_STATE_PLAYING }
        return video
    }

    private fun MainActivity.fullscreenPlayer(): CellVideoView? =
        findViewById<ViewGroup>(Window.ID_ANDROID_CONTENT).findViewById(GSYVideoManager.FULLSCREEN_ID)

    /**
     * Reads the resource the icon's drawable was created from, so icons are compared by resource
     * id.
     */
    private fun ImageView.resId() = shadowOf(drawable).createdFromResId

    @Test
    fun aFeedRowPlaysInPlaceMutesGoesFullscreenAndBack() {
        val main = launchToMain()
        val video = main.playFirstVideoRow()
        assertTrue(video.mUrl.startsWith(server.url() + "media/video/"))
        // The manager's listener is the view that currently owns playback; it moves to the
        // fullscreen player and back again.
        assertSame(video, manager.listener())
        // Feed rows start muted; the sound button says so and unmutes.
        assertTrue(manager.isNeedMute)
        assertEquals(R.mipmap.sound_mute, video.buttonSound.resId())
        video.buttonSound.performClick()
        assertFalse(manager.isNeedMute)
        assertEquals(R.mipmap.sound_on, video.buttonSound.resId())
        passTime(3)
        assertTrue(manager.currentPosition >= 2500)

        video.fullscreenButton.performClick()
        val full = main.fullscreenPlayer()!!
        assertSame(full, manager.listener())
        assertEquals(GSYVideoView.CURRENT_STATE_PLAYING, full.currentState)
        // The position is read again so that the check after two more seconds proves the
        // fullscreen player keeps advancing.
        val at = manager.currentPosition
        passTime(2)
        assertTrue(manager.currentPosition >= at + 1500)

        main.onBackPressed()
        waitUntil("the row again") { main.fullscreenPlayer() == null }
        passTime(2)
        // After back, playback returns to the row's own view and keeps running.
        assertSame(video, manager.listener())
        assertEquals(GSYVideoView.CURRENT_STATE_PLAYING, video.currentState)
    }

    @Test
    fun aPaidVideoStartsOnlyOnceBoughtOnItsPageAFreeOneByItself() {
        val main = launchToMain()
        server.signInUser(main)
        fun open(lane: Int, id: Int) = main.openFromLane(lane, id).findViewById<CellVideoView>(R.id.videoView)
        val page = main.openFromLane(107, 2099)
        val paid = page.findViewById<CellVideoView>(R.id.videoView)
        // The paid video stays in the normal state through three seconds, so it does not start by
        // itself.
        waitUntil("the paid video's page") { paid.isShown && paid.needPay }
        passTime(3)
        assertEquals(GSYVideoView.CURRENT_STATE_NORMAL, paid.currentState)

        page.findViewById<View>(R.id.button_buy_episode).performClick()
        confirm()
        // The video starts only after the purchase has gone through its confirmation.
        waitUntil("the bought video to play") { paid.currentState == GSYVideoView.CURRENT_STATE_PLAYING }

        val free = open(108, 2003)
        waitUntil("the free video to play") { free.currentState == GSYVideoView.CURRENT_STATE_PLAYING }
    }

    @Test
    fun watchTimeCountsOnceForTheWatchingMission() {
        val main = launchToMain()
        server.signInUser(main)
        val video = main.playFirstVideoRow()
        // 65 seconds is more than one minute of watching, which is worth one of the watching
        // mission's 5.
        passTime(65)
        val api = KoinContextHandler.get().get<RadioApiClient>()
        // Going fullscreen is followed by the minute reaching the server, so the test waits until
        // the progress is no longer 0/5.
        video.fullscreenButton.performClick()
        waitUntil("the minute on the server") { watching(api) != "0/5" }
        assertEquals("1/5", watching(api))

        // Back and fullscreen again a moment later: the minute already sent is not sent again.
        main.onBackPressed()
        waitUntil("the row again") { main.fullscreenPlayer() == null }
        passTime(2)
        video.fullscreenButton.performClick()
        passTime(2)
        assertEquals("1/5", watching(api))
    }

    /**
     * Fetches the mission list through replyOf and returns the progress text of task 3, such as
     * 1/5.
     */
    private fun watching(api: RadioApiClient) =
        replyOf<MissionListResponse> { api.getMissions(it) }!!.data!!.first { it.taskId == 3 }.progress
}
