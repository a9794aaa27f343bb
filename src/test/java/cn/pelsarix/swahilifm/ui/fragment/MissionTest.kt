package cn.pelsarix.swahilifm.ui.fragment

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.AppTestRunner
import app.row
import app.launchToMain
import app.model.UserSession
import app.startStandIn
import app.waitUntil
import cn.pelsarix.swahilifm.MainActivity
import cn.pelsarix.swahilifm.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.AccountService
import standin.StandInServer

@RunWith(AppTestRunner::class)
class MissionTest {

    private lateinit var server: StandInServer
    private lateinit var main: MainActivity

    @Before
    fun startSignedIn() {
        server = startStandIn()
        main = launchToMain()
        // An account of the account stand-in, signed in as the sign-in screen leaves it.
        server.account.accounts["20041"] = AccountService.Account("20041", "neema@example.com", "", "secret", "Neema")
        server.sessions["session-of-neema"] = "20041"
        KoinContextHandler.get().get<UserSession>().saveUser(main, "session-of-neema", "Neema", "")
    }

    @After
    fun stopServer() {
        server.stop()
    }

    /** The mission list as the check-in screen's missions button opens it. */
    private fun openMissions(checkInFirst: Boolean = false): RecyclerView {
        main.findViewById<View>(R.id.button_check_in).performClick()
        waitUntil("the check-in screen") { main.supportFragmentManager.findFragmentByTag("checkIn")?.view?.isShown == true }
        val checkIn = main.supportFragmentManager.findFragmentByTag("checkIn")!!.requireView()
        if (checkInFirst) {
            waitUntil("the check-in button") { checkIn.findViewById<View>(R.id.button_check_in).isEnabled }
            checkIn.findViewById<View>(R.id.button_check_in).performClick()
            waitUntil("the check-in") { ShadowToast.getTextOfLatestToast() == main.getString(R.string.tip_check_in_successfully, 2) }
        }
        checkIn.findViewById<View>(R.id.button_mission).performClick()
        waitUntil("the mission screen") { main.supportFragmentManager.findFragmentByTag("getPoints")?.view?.isShown == true }
        return main.supportFragmentManager.findFragmentByTag("getPoints")!!.requireView().findViewById(R.id.recycler_view)
    }


    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun theMissionsShowTheDaysTasksWithTheirProgress() {
        val list = openMissions(checkInFirst = true)
        waitUntil("the missions") { list.adapter!!.itemCount == 5 }
        val checkIn = list.row(0)
        assertEquals("Daily check-in", checkIn.text(R.id.text_title))
        assertEquals(main.getString(R.string.mission_tip, "1/1"), checkIn.text(R.id.text_detail))
        assertEquals(R.mipmap.done, shadowOf(checkIn.findViewById<ImageView>(R.id.image_icon).drawable).createdFromResId)
        val games = list.row(4)
        assertEquals("Play games", games.text(R.id.text_title))
        assertEquals(main.getString(R.string.mission_tip, "0/3"), games.text(R.id.text_detail))
        assertEquals(3, games.findViewById<ProgressBar>(R.id.progressBar).max)
        assertEquals(R.mipmap.undone, shadowOf(games.findViewById<ImageView>(R.id.image_icon).drawable).createdFromResId)
    }

    @Test
    fun aLongListWithMalformedProgressShowsOnceWithoutCrashing() {
        var asked = 0
        val progress = listOf(null, "", "4", "x/5", "2/y") + List(17) { "$it/20" }
        server.route("task/taskList") {
            asked++
            mapOf("status" to 1, "message" to "success", "data" to progress.mapIndexed { i, p ->
                mapOf("taskId" to i + 1, "taskName" to "Task ${i + 1}", "status" to 0).let { if (p == null) it else it + ("progress" to p) }
            })
        }
        val list = openMissions()
        waitUntil("the missions") { list.adapter!!.itemCount == 22 }
        for (i in 0 until 22) list.row(i)
        assertEquals(5, list.row(3).findViewById<ProgressBar>(R.id.progressBar).max)
        val end = System.currentTimeMillis() + 1000
        waitUntil("a while at the end of the list") { System.currentTimeMillis() > end }
        assertEquals(22, list.adapter!!.itemCount)
        assertEquals(1, asked)
    }
}
