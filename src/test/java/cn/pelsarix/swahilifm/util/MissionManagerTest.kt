/*
 * Tests MissionManager's daily task rules against a StandInServer for a signed-in user. Setup
 * wraps the server's task/submitTask route, which it reaches by reflection on the private routes
 * map. The wrapper logs each submission as taskId:progress:status and then passes it to the
 * original handler. Each step calls a rule and waits until the app has stored the server's answer
 * in PrefsStore. Calls that should send nothing are made without waiting, and the log at the end
 * proves they were skipped.
 */
package cn.pelsarix.swahilifm.util

import app.AppTestRunner
import app.signInUser
import app.api.RadioApiClient
import app.api.ResultCallback
import app.api.response.MissionListResponse
import app.startStandIn
import app.waitUntil
import cn.pelsarix.swahilifm.AppController
import java.util.Collections
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import standin.Request
import standin.StandInServer

@RunWith(AppTestRunner::class)
class MissionManagerTest {

    private lateinit var server: StandInServer
    private val app get() = AppController.instance
    private val missions get() = KoinContextHandler.get().get<MissionManager>()

    /** "taskId:progress:status" of every progress the server was sent. */
    private val sent: MutableList<String> = Collections.synchronizedList(ArrayList())

    @Before
    fun startSignedIn() {
        server = startStandIn()
        @Suppress("UNCHECKED_CAST")
        val routes = StandInServer::class.java.getDeclaredField("routes").apply { isAccessible = true }
            .get(server) as Map<String, (Request) -> Any?>
        val submit = routes.getValue("task/submitTask")
        server.route("task/submitTask") { r -> sent += "${r.str("taskId")}:${r.str("progress")}:${r.str("status")}"; submit(r) }
        server.signInUser(app, "20031", "Asha")
    }

    @After
    fun stopServer() {
        server.stop()
    }

    /** Runs [submit] and waits until the app has kept the server's answer as [key] = [value]. */
    private fun step(key: String, value: Int, submit: () -> Unit) {
        submit()
        // The app's stored value is read with 0 as the default until the app has written it.
        waitUntil("$key $value") { PrefsStore.readIntOr(app, key, 0) == value }
    }

    /** Today's progress of each task on the server, as the mission list gets it. */
    private fun progressOnServer(): Map<Int, String> {
        var progress: Map<Int, String>? = null
        KoinContextHandler.get().get<RadioApiClient>().getMissions(object : ResultCallback<MissionListResponse> {
            override fun onSuccess(result: MissionListResponse?) { progress = result!!.data!!.associate { it.taskId to it.progress } }
        })
        waitUntil("the missions") { progress != null }
        return progress!!
    }

    @Test
    fun eachRuleSubmitsItsProgressAndStopsOnceCompleteForTheDayAndTheUser() {
        missions.checkIn()
        waitUntil("the check-in") { PrefsStore.readBoolean(app, "checkedIn", false) }

        // Three shares bring task 4 to 3/3. The fourth call sends nothing, since the log holds
        // only 4:1, 4:2 and 4:3.
        for (n in 1..3) step("shareProgress", n) { missions.submitShare() }
        missions.submitShare()

        step("gameProgress", 1) { missions.playGameLevel(1) }
        // Repeating level 1 does not count again, and level 4 comes after the target of three is
        // met, so neither call is sent.
        missions.playGameLevel(1)
        step("gameProgress", 2) { missions.playGameLevel(2) }
        step("gameProgress", 3) { missions.playGameLevel(3) }
        missions.playGameLevel(4)

        // Audio is task 2; progress 2 is sent as 2:2:0, where status 0 means not yet complete.
        step("audioProgress", 2) { missions.submitAudioProgress(2) }
        missions.submitAudioProgress(1)   // a new track counts from 1 again
        step("audioProgress", 5) { missions.submitAudioProgress(5) }
        // 6 comes after the target of 5 has been reached, so nothing is sent.
        missions.submitAudioProgress(6)

        // Watch time goes in as seconds and is sent as whole minutes. 120 becomes 2, sent as
        // 3:2:0, and 300 becomes 5, sent as 3:5:1; the further 60 sends nothing.
        step("videoProgress", 2) { missions.submitWatchTime(120) }
        step("videoProgress", 5) { missions.submitWatchTime(300) }
        missions.submitWatchTime(60)

        // Task 1 is the check-in. Tasks 2 and 3 reach 5/5, and tasks 4 and 5 reach 3/3.
        assertEquals(mapOf(1 to "1/1", 2 to "5/5", 3 to "5/5", 4 to "3/3", 5 to "3/3"), progressOnServer())
        assertEquals(listOf("1:1:1", "4:1:1", "4:2:1", "4:3:1", "5:1:1", "5:2:1", "5:3:1", "2:2:0", "2:5:1", "3:2:0", "3:5:1"), sent.toList())

        // Another user on this phone starts from zero.
        server.signInUser(app, "20032", "Baraka")
        step("shareProgress", 1) { missions.submitShare() }
        // Progress is kept per user, so the new user's first share is sent as 1 again.
        assertEquals("4:1:1", sent.last())
    }
}
