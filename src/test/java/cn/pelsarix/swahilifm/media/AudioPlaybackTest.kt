/*
 * Drives audio playback end to end under Robolectric. MainActivity is launched with AudioService
 * bound through the shadow application. The tests then tap album rows, player buttons and
 * notification actions, and observe MediaManager, the service's URL and position, and what the
 * server recorded. Time moves only through passTime, so positions and reported play time follow
 * simulated seconds. Before each test the server starts, StatisticsUtil's report time is reset,
 * and saved positions are wiped from both PlayProgressDao and the cached copy. After each test the
 * service is destroyed before the server stops.
 */
package cn.pelsarix.swahilifm.media

import android.app.Notification
import android.content.ComponentName
import android.content.DialogInterface
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import app.AppTestRunner
import app.allViews
import app.api.RadioApiClient
import app.api.response.MissionListResponse
import app.dao.PlayProgressDao
import app.model.PlayModel
import app.lanes
import app.launchToMain
import app.model.UserSession
import app.player.PlaybackMonitor
import app.openMeTab
import app.passTime
import app.player.PlaybackProgressCache
import app.replyOf
import app.signInUser
import app.startStandIn
import app.waitUntil
import cn.pelsarix.swahilifm.MainActivity
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.media.MediaIncident
import cn.pelsarix.swahilifm.service.AudioService
import cn.pelsarix.swahilifm.ui.fragment.AudioDetailFragment
import cn.pelsarix.swahilifm.ui.fragment.LaneAudioDetailFragment
import cn.pelsarix.swahilifm.util.StatisticsUtil
import com.google.android.material.bottomsheet.BottomSheetBehavior
import java.util.concurrent.atomic.AtomicBoolean
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowDialog
import standin.RadioApi
import standin.Raw
import standin.StandInServer

@RunWith(AppTestRunner::class)
class AudioPlaybackTest {

    /**
     * Set in startServer, so it exists before any launch and before any test body runs.
     */
    private lateinit var server: StandInServer
    /**
     * Stays null unless launch runs; tests that only call launchToMain leave it null, and stop
     * then skips destroying it.
     */
    private var audio: ServiceController<AudioService>? = null
    /**
     * Looked up in Koin at each use, so it is always the instance of the current test's app.
     */
    private val mediaManager get() = KoinContextHandler.get().get<MediaManager>()
    /**
     * Throws if launch has not run; only tests that call launch read it.
     */
    private val service get() = audio!!.get()

    @Before
    fun startServer() {
        server = startStandIn()
        // The clock starts again with each test while the app's objects stay: a report time of an
        // earlier test would hold back this test's play-time reports.
        StatisticsUtil::class.java.getDeclaredField("lastReportTime").apply { isAccessible = true }.setLong(StatisticsUtil, 0L)
        // The database outlives each test's app too: no saved positions from an earlier test.
        PlayProgressDao().deleteAll()
        // reload is private, so reflection calls it to re-read the emptied table, keeping the
        // in-memory copy in step with the database.
        PlaybackProgressCache::class.java.getDeclaredMethod("reload").apply { isAccessible = true }
            .invoke(KoinContextHandler.get().get<PlaybackProgressCache>())
    }

    @After
    fun stop() {
        // A test that never called launch has no service controller, and the safe call skips it.
        audio?.destroy()
        server.stop()
    }

    /** MainActivity as the user reaches it, with AudioService bound as Android binds it. */
    private fun launch(): MainActivity {
        val app = RuntimeEnvironment.getApplication()
        // The service is created before MainActivity starts, so its binder exists by the time the
        // activity binds.
        audio = Robolectric.buildService(AudioService::class.java).create()
        // Registers that binder for the AudioService component, so the app's bindService receives
        // this very instance and service reads its state.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, AudioService::class.java), service.onBind(null))
        return launchToMain()
    }

    /**
     * Searches the whole window, so views in the mini player, the bottom sheet and the fragments
     * are all found; throws if no view has the id.
     */
    private fun MainActivity.view(id: Int): View = allViews(window.decorView).first { it.id == id }

    /**
     * The resource the image's current drawable was created from, used to tell the play, pause and
     * stop icons apart.
     */
    private fun ImageView.resId() = shadowOf(drawable).createdFromResId

    /** The album "Best of the podcast" (LaneAudioDetailFragment) as a tile opens it, its episodes shown. */
    private fun MainActivity.openAlbum(): RecyclerView {
        navigateToFragment(LaneAudioDetailFragment.create(4003, "Best of the podcast"), "Best of the podcast")
        // A lambda rather than a value: the fragment and its RecyclerView are looked up again on
        // each poll because they may not exist yet.
        val list = { supportFragmentManager.findFragmentByTag("Best of the podcast")?.view?.findViewById<RecyclerView>(R.id.recyclerView) }
        // Waits for items and for row 1 to be laid out, so that later tapRow(0) and tapRow(1) find
        // bound view holders.
        waitUntil("the episodes") { (list()?.adapter?.itemCount ?: 0) > 0 && list()!!.findViewHolderForAdapterPosition(1) != null }
        return list()!!
    }

    private fun RecyclerView.tapRow(position: Int) {
        waitUntil("row $position laid out") { findViewHolderForAdapterPosition(position) != null }
        findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.click_view).performClick()
    }

    /**
     * The URL the service should play for an episode; 3001, for example, gives the server URL
     * followed by media/audio/3001.wav.
     */
    private fun episode(id: Int) = server.url() + "media/audio/$id.wav"

    /** The play time the server keeps for [id] (signed out). */
    @Suppress("UNCHECKED_CAST")
    private fun playTimeOnServer(id: Int): Int =
        (RadioApi::class.java.getDeclaredField("playTotals").apply { isAccessible = true }.get(server.radio) as Map<Pair<String?, Int>, Int>)[null to id] ?: 0

    @Test
    fun theLiveRadioTilePlaysTheDefaultChannelInTheMiniPlayer() {
        val main = launch()
        val session = KoinContextHandler.get().get<UserSession>()
        // The default channel points at the test server only after the live channel list has
        // loaded, so the tile tapped below plays one of the server's streams.
        waitUntil("the live channels") { session.defaultChannel.mediaUrl.startsWith(server.url()) }
        val home = main.lanes().first()
        // Scrolling to position 2 gets the live radio tile laid out, so its title view can be
        // found and tapped.
        home.scrollToPosition(2)
        waitUntil("the live radio tile") { allViews(home).any { it.id == R.id.text_radio_title } }
        (allViews(home).first { it.id == R.id.text_radio_title }.parent as View).performClick()

        waitUntil("the channel to play") { mediaManager.isPlaying() }
        assertEquals(server.url() + "media/live/7001.m3u8", service.getCurrentUrl())
        assertEquals("FM 91.5", (main.view(R.id.text_music_title) as TextView).text.toString())
        // A live stream shows stop, not pause, and no next.
        assertEquals(R.mipmap.player_stop, (main.view(R.id.playButton) as ImageView).resId())
        assertTrue(!mediaManager.hasNext())
        // After 3 simulated seconds the live position must be at least 2.5 s further on.
        val before = service.getPosition()
        passTime(3)
        assertTrue(service.getPosition() >= before + 2500)

        main.view(R.id.playButton).performClick()
        waitUntil("the pause") { !mediaManager.isPlaying() }
        assertEquals(R.mipmap.player_play, (main.view(R.id.playButton) as ImageView).resId())
        main.view(R.id.playButton).performClick()
        waitUntil("the play") { mediaManager.isPlaying() }
        // Close stops playback and hides the whole player view, which a pause does not do.
        main.view(R.id.closeButton).performClick()
        waitUntil("the close") { !mediaManager.isPlaying() }
        assertEquals(View.GONE, main.view(R.id.view_player).visibility)
    }

    @Test
    fun playAllPlaysTheAlbumInOrderMovesOnAtTheEndAndTheExpandedPlayerSteps() {
        val main = launch()
        val episodes = main.openAlbum()
        main.view(R.id.text_play_all).performClick()
        waitUntil("the first episode") { mediaManager.isPlaying() }
        assertEquals(episode(3001), service.getCurrentUrl())
        assertEquals(20, mediaManager.getPlaylist().size)   // the first page, the one loaded

        // The stand-in's episodes last 75 s: then the next one plays, and the finished one's time is reported.
        passTime(76)
        waitUntil("the second episode") { service.getCurrentUrl() == episode(3002) && mediaManager.isPlaying() }
        // The finished episode's time is reported asynchronously, so the test waits for a value
        // before checking it.
        waitUntil("the play-time report") { playTimeOnServer(3001) > 0 }
        // Allows one second either way around the 75 s length, that is 74 to 76 s.
        assertTrue(playTimeOnServer(3001) in 74..76)

        // Tapping the collapsed player's click area expands the bottom sheet.
        main.view(R.id.bottom_player_click_view).performClick()
        val sheet = BottomSheetBehavior.from(main.view(R.id.player))
        waitUntil("the expanded player") { sheet.state == BottomSheetBehavior.STATE_EXPANDED }
        assertEquals("Episode 2: Money talk", (main.view(R.id.text_player_title) as TextView).text.toString())
        main.view(R.id.button_player_next).performClick()
        waitUntil("the third episode") { service.getCurrentUrl() == episode(3003) && mediaManager.isPlaying() }
        main.view(R.id.button_player_previous).performClick()
        waitUntil("the second episode again") { service.getCurrentUrl() == episode(3002) && mediaManager.isPlaying() }
        passTime(2)
        val at = service.getPosition()
        main.view(R.id.button_player_forward).performClick()
        // Forward must add at least 10 s to the position read two seconds into the episode; rewind
        // then only has to bring it back below that mark.
        waitUntil("the fast-forward") { service.getPosition() >= at + 10_000 }
        main.view(R.id.button_player_rewind).performClick()
        waitUntil("the rewind") { service.getPosition() < at + 10_000 }
        // Back first collapses the expanded sheet instead of leaving the activity.
        main.onBackPressed()
        waitUntil("the player collapsed") { sheet.state == BottomSheetBehavior.STATE_COLLAPSED }

        // The episode played to its end starts again from the beginning.
        episodes.tapRow(0)
        waitUntil("the first episode again") { service.getCurrentUrl() == episode(3001) && mediaManager.isPlaying() }
        passTime(1)
        // Under 5 s one second after the tap shows that playback started from zero, not from the
        // position saved at the end.
        assertTrue(service.getPosition() < 5_000)
    }

    @Test
    fun anAlbumsNextPageThatFailsIsAskedForAgainByTheNextScroll() {
        // Only launchToMain: this test needs no AudioService, so audio stays null and stop skips
        // it.
        val main = launchToMain()
        val failed = AtomicBoolean()
        // Answers the first page-2 request of detail/detailList with a 200 whose body is not JSON,
        // so parsing fails. compareAndSet lets exactly one failure through per album, and null
        // hands every other request to the normal routes.
        server.beforeRoute = { r ->
            if (r.path == "detail/detailList" && r.int("page") == 2 && failed.compareAndSet(false, true)) Raw(200, "application/json", "not json".toByteArray()) else null
        }
        // Both album screens, AudioDetailFragment and LaneAudioDetailFragment, must recover from
        // the same failure.
        for (album in listOf(AudioDetailFragment.newInstance(4001, "Morning talk podcast"), LaneAudioDetailFragment.create(4003, "Best of the podcast"))) {
            // Reset so each album gets its own failed first try.
            failed.set(false)
            main.navigateToFragment(album, "album")
            // 20 items is one full first page; 22 after the retry means page 2 added two more.
            waitUntil("the first page") { album.view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.itemCount == 20 }
            val scroll = album.requireView().findViewById<NestedScrollView>(R.id.whole_view)
            // Scrolling down to the end until the second page shows: the first try fails.
            waitUntil("the second page") {
                // Going to the top and back to the bottom on each poll reaches the end of the list
                // again, giving the next-page request another chance after the failure.
                scroll.scrollTo(0, 0)
                scroll.scrollTo(0, scroll.getChildAt(0).height)
                album.requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount == 22
            }
            // Proves that the broken answer really was served before the page that worked.
            assertTrue(failed.get())
            // Leaves this album before the next one is opened under the same tag.
            main.onBackPressed()
        }
    }

    @Test
    fun anEpisodePlayedAgainResumesWherePauseLeftItAndThePauseReportsThePlayTime() {
        val main = launch()
        val episodes = main.openAlbum()
        episodes.tapRow(0)
        waitUntil("the first episode") { mediaManager.isPlaying() }
        passTime(20)
        main.view(R.id.playButton).performClick()
        waitUntil("the pause") { !mediaManager.isPlaying() }
        waitUntil("the play-time report") { playTimeOnServer(3001) > 0 }
        // The pause alone sends the report after 20 s of play, which must come to 19 to 21 s.
        assertTrue(playTimeOnServer(3001) in 19..21)

        episodes.tapRow(1)
        waitUntil("the second episode") { service.getCurrentUrl() == episode(3002) && mediaManager.isPlaying() }
        passTime(2)
        episodes.tapRow(0)
        waitUntil("the first episode again") { service.getCurrentUrl() == episode(3001) && mediaManager.isPlaying() }
        passTime(1)
        // Back on episode 3001, the position resumes near the paused 20 s; the upper bound of 23 s
        // allows for the second of play and the time to load.
        assertTrue(service.getPosition() in 20_000..23_000)
    }

    @Test
    fun afterTheEndTheControlsShowStoppedAndPlayStartsTheEpisodeAgain() {
        val main = launch()
        val episodes = main.openAlbum()
        episodes.tapRow(0)
        waitUntil("the episode") { mediaManager.isPlaying() }
        val play = main.view(R.id.playButton) as ImageView
        // 76 s runs past the 75 s end of the episode.
        passTime(76)
        // At the end the button shows play again, and nothing is playing.
        waitUntil("the stopped controls") { play.resId() == R.mipmap.player_play }
        assertTrue(!mediaManager.isPlaying())

        play.performClick()
        waitUntil("the episode again") { mediaManager.isPlaying() && play.resId() == R.mipmap.player_pause }
        passTime(1)
        // Play after the end restarts from the beginning, so one second later the position is
        // under 5 s.
        assertTrue(service.getPosition() < 5_000)
    }

    @Test
    fun theNotificationShowsTheTrackAndItsButtonsDriveTheService() {
        val main = launch()
        main.openAlbum()
        main.view(R.id.text_play_all).performClick()
        // A lambda, so each read takes the latest foreground notification, whose title and buttons
        // change as playback changes.
        val notification = { shadowOf(service).lastForegroundNotification }
        waitUntil("the notification") { notification()?.let { shadowOf(it).contentTitle.toString() } == "Episode 1: Starting out" }
        // Action order is fixed, and the indexes below rely on it: 1 is play or pause, 2 is next,
        // 3 is close.
        assertEquals(listOf("Previous", "Play", "Next", "Close"), notification()!!.actions.map { it.title.toString() })
        // Kept for comparison with the media session of later notifications.
        val firstSession = notification()!!.extras.get(Notification.EXTRA_MEDIA_SESSION)!!
        // The play or pause action turns into the pause icon once playback has started.
        waitUntil("the pause button") { notification()!!.actions[1].icon == R.drawable.icon_pause }

        notification()!!.actions[2].actionIntent.send()
        waitUntil("the next episode") { service.getCurrentUrl() == episode(3002) && mediaManager.isPlaying() }
        waitUntil("its notification") { notification()?.let { shadowOf(it).contentTitle.toString() } == "Episode 2: Money talk" }
        notification()!!.actions[1].actionIntent.send()
        waitUntil("the pause") { !mediaManager.isPlaying() && notification()!!.actions[1].icon == R.drawable.icon_play }
        // every notification of the player names the one media session
        assertEquals(firstSession, notification()!!.extras.get(Notification.EXTRA_MEDIA_SESSION))
        notification()!!.actions[1].actionIntent.send()
        waitUntil("the play") { mediaManager.isPlaying() }
        // Close while the next episode still loads: the notification stays closed once it is ready.
        notification()!!.actions[2].actionIntent.send()
        // Close is sent right after next, with no wait in between, while the next episode is still
        // loading.
        notification()!!.actions[3].actionIntent.send()
        passTime(3)
        // Three seconds later nothing plays and the service has left the foreground, so the
        // episode that finished loading did not bring it back.
        assertTrue(!mediaManager.isPlaying() && shadowOf(service).isForegroundStopped)
    }

    @Test
    fun aMinuteOfListeningCountsOnceForTheListeningMissionEvenWhenPlayAllComesDuringPlayback() {
        val main = launch()
        // The listening mission needs a signed-in user; signInUser takes the launched activity.
        server.signInUser(main)
        val episodes = main.openAlbum()
        episodes.tapRow(0)
        waitUntil("the first episode") { mediaManager.isPlaying() }
        // Collects incidents from here on; only onIncident records anything.
        val incidents = mutableListOf<MediaIncident>()
        mediaManager.addCallback(object : PlaybackMonitor {
            override fun onProgressChanged(current: Int, duration: Int) {}
            override fun onIncident(incident: MediaIncident) { incidents += incident }
            override fun onStatusChanged(model: PlayModel) {}
        })
        // Play all is pressed while episode 3001 is already playing, so the track switches
        // mid-playback.
        main.view(R.id.text_play_all).performClick()
        // 61 s is just over a minute of listening spread across the switch.
        passTime(61)
        assertFalse(MediaIncident.MediaError in incidents)   // a switch while playing is no error
        val api = KoinContextHandler.get().get<RadioApiClient>()
        // The mission progress reaches the server asynchronously; once it leaves 0/5 it must be
        // exactly 1/5, counted once.
        waitUntil("the minute on the server") { listening(api) != "0/5" }
        assertEquals("1/5", listening(api))
    }

    @Test
    fun withTheWifiReminderOnInSettingsPlayingOffWifiAsksFirst() {
        val main = launch()
        main.openMeTab()
        main.findViewById<View>(R.id.button_setting).performClick()
        waitUntil("the settings") { main.findViewById<View>(R.id.switch_wifi_reminder)?.isShown == true }
        // Turns the Wi-Fi reminder on; back then returns to the main screen.
        main.findViewById<View>(R.id.switch_wifi_reminder).performClick()
        main.onBackPressed()

        main.openAlbum().tapRow(0)
        waitUntil("the reminder") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        val reminder = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(main.getString(R.string.tip_wifi_reminder), reminder.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The reminder holds playback back until it is answered.
        assertTrue(!mediaManager.isPlaying())
        reminder.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()   // "Yes"
        waitUntil("the episode to play") { mediaManager.isPlaying() }
    }

    private fun listening(api: RadioApiClient) =
        replyOf<MissionListResponse> { api.getMissions(it) }!!.data!!.first { it.taskId == 2 }.progress
}
