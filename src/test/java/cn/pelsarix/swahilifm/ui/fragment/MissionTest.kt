/*
 * Checks the missions screen, reached from the check-in screen after the day's check-in. Before
 * each test a fresh server starts, MainActivity launches and a user signs in. After each test the
 * server stops. openMissions goes through checkInToday to the "getPoints" fragment's list. The
 * tests read rows from the server's task list, replace that list through a route, and leave the
 * screen before a held request fails, to see the failure arrive without a crash.
 */
package cn.pelsarix.swahilifm.ui.fragment

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.AppTestRunner
import app.checkInToday
import app.signInUser
import app.row
import app.launchToMain
import app.leave
import app.replyOf
import app.api.RadioApiClient
import app.api.response.MissionListResponse
import app.scrollToEnd
import app.startStandIn
import app.waitUntil
import cn.pelsarix.swahilifm.MainActivity
import cn.pelsarix.swahilifm.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import java.util.concurrent.CountDownLatch
import org.koin.core.context.KoinContextHandler
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.StandInServer

@RunWith(AppTestRunner::class)
class MissionTest {

    private lateinit var server: StandInServer
    private lateinit var main: MainActivity

    @Before
    fun startSignedIn() {
        server = startStandIn()
        main = launchToMain()
        server.signInUser(main, "20041", "Neema")
    }

    @After
    fun stopServer() {
        server.stop()
    }

    /** The mission list as the check-in screen's missions button opens it, after the day's check-in. */
    private fun openMissions(): RecyclerView {
        // checkInToday returns the check-in screen's view, whose missions button opens the list.
        main.checkInToday().findViewById<View>(R.id.button_mission).performClick()
        waitUntil("the mission screen") { main.supportFragmentManager.findFragmentByTag("getPoints")?.view?.isShown == true }
        return main.supportFragmentManager.findFragmentByTag("getPoints")!!.requireView().findViewById(R.id.recycler_view)
    }


    /**
     * The text of the TextView with this id under the view. Throws if there is none.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun theMissionsShowTheDaysTasksWithTheirProgress() {
        val list = openMissions()
        // The server's usual task list has five missions.
        waitUntil("the missions") { list.adapter!!.itemCount == 5 }
        val checkIn = list.row(0)
        assertEquals("Daily check-in", checkIn.text(R.id.text_title))
        // mission_tip is filled with the progress text. A finished task shows the done icon.
        assertEquals(main.getString(R.string.mission_tip, "1/1"), checkIn.text(R.id.text_detail))
        assertEquals(R.mipmap.done, shadowOf(checkIn.findViewById<ImageView>(R.id.image_icon).drawable).createdFromResId)
        val games = list.row(4)
        assertEquals("Play games", games.text(R.id.text_title))
        assertEquals(main.getString(R.string.mission_tip, "0/3"), games.text(R.id.text_detail))
        // For "0/3", the bar's max is 3 and the icon is undone.
        assertEquals(3, games.findViewById<ProgressBar>(R.id.progressBar).max)
        assertEquals(R.mipmap.undone, shadowOf(games.findViewById<ImageView>(R.id.image_icon).drawable).createdFromResId)
    }

    @Test
    fun aListOf20MissionsIsShownOnceAndLeavingBeforeAFailureIsNoCrash() {
        // The route replaces the list with 20 tasks, ids 1 to 20, each at "0/1" and status 0.
        server.route("task/taskList") {
            mapOf("status" to 1, "message" to "success", "data" to List(20) { mapOf("taskId" to it + 1, "taskName" to "Task ${it + 1}", "progress" to "0/1", "status" to 0) })
        }
        val list = openMissions()
        waitUntil("the missions") { list.adapter!!.itemCount == 20 }
        main.supportFragmentManager.findFragmentByTag("getPoints")!!.scrollToEnd()
        // The same request once more: a next page that the scroll asked for is in by its reply.
        replyOf<MissionListResponse> { KoinContextHandler.get().get<RadioApiClient>().getMissions(it) }
        // Still 20: the scroll neither appended rows nor repeated them.
        assertEquals(20, list.adapter!!.itemCount)

        // Back on the check-in screen, the missions again, left before their failure comes.
        main.onBackPressed()
        // The latch is never counted down, so the request hangs until server.stop makes it fail.
        server.route("task/taskList") { CountDownLatch(1).await() }
        main.supportFragmentManager.findFragmentByTag("checkIn")!!.requireView().findViewById<View>(R.id.button_mission).performClick()
        waitUntil("the mission screen") { main.supportFragmentManager.findFragmentByTag("getPoints")?.view?.isShown == true }
        // The screen is left before the failure. The test passes if net_error shows and nothing
        // throws.
        main.leave("getPoints")
        server.stop()
        waitUntil("the network error") { ShadowToast.getTextOfLatestToast() == main.getString(R.string.net_error) }
    }
}
