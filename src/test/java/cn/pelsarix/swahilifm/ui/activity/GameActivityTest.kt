/*
 * Tests GameActivity, the web page screen that hosts a game. One test feeds its WebViewClient a
 * certificate error and records the answer given to the error handler. The other walks from the
 * game list on the check-in screen to a game page and back out. Effects on the server are read
 * through RadioApiClient for mission progress, and by reflection on the server's private count of
 * game opens. A server is started before every test and stopped after it.
 */
package cn.pelsarix.swahilifm.ui.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.http.SslCertificate
import android.net.http.SslError
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.AppTestRunner
import app.openCheckIn
import app.signInUser
import app.row
import app.api.RadioApiClient
import app.api.ResultCallback
import app.api.response.MissionListResponse
import app.launchToMain
import app.startStandIn
import app.waitUntil
import cn.pelsarix.swahilifm.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import standin.StandInServer

@RunWith(AppTestRunner::class)
class GameActivityTest {

    private lateinit var server: StandInServer

    @Before
    fun startServer() {
        server = startStandIn()
    }

    @After
    fun stopServer() {
        server.stop()
    }


    @Test
    fun aCertificateErrorOnTheGamePageIsNeverPassed() {
        val game = Robolectric.buildActivity(GameActivity::class.java,
            Intent().putExtra("url", "https://games.example/play/8002")).setup().get()
        val web = game.findViewById<WebView>(R.id.web)
        val answers = mutableListOf<String>()
        // A handler subclass that only records which answer it got, so no real connection is
        // involved.
        val handler = object : SslErrorHandler() {
            override fun proceed() { answers += "proceed" }
            override fun cancel() { answers += "cancel" }
        }
        // The error goes straight to the client the activity installed; the dialog this shows is
        // then confirmed with its positive button.
        shadowOf(web).webViewClient.onReceivedSslError(web, handler, SslError(SslError.SSL_UNTRUSTED, null as SslCertificate?, "https://games.example/play/8002"))
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("the page's answer") { answers.isNotEmpty() }
        // Even after the positive button, the only answer recorded is cancel.
        assertEquals(listOf("cancel"), answers)
    }

    /** Today's progress of the game mission on the server. */
    private fun gameMissionOnServer(): String {
        // getMissions answers through a callback, so the progress is polled until it is set;
        // throws if the reply has no mission with taskId 5.
        var progress: String? = null
        KoinContextHandler.get().get<RadioApiClient>().getMissions(object : ResultCallback<MissionListResponse> {
            override fun onSuccess(result: MissionListResponse?) { progress = result!!.data!!.first { it.taskId == 5 }.progress }
        })
        waitUntil("the missions") { progress != null }
        return progress!!
    }

    /** How often the server was told the game was opened. */
    @Suppress("UNCHECKED_CAST")
    private fun opensOnServer(id: Int): Int? =
        (server.radio.javaClass.getDeclaredField("gameOpens").apply { isAccessible = true }.get(server.radio) as Map<Int, Int>)[id]

    @Test
    fun aGameFromThePagedListOpensItsPageIsReportedItsLevelClearCountsAndLeavingAsks() {
        val main = launchToMain()
        server.signInUser(main, "20051", "Juma")

        main.openCheckIn().findViewById<View>(R.id.button_game).performClick()
        waitUntil("the game screen") { main.supportFragmentManager.findFragmentByTag("game")?.view?.isShown == true }
        val list = main.supportFragmentManager.findFragmentByTag("game")!!.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil("the first page of games") { list.adapter!!.itemCount >= 20 }
        // Reaching row 19, the last of the first 20, brings in the second page, which takes the
        // count to exactly 21.
        list.row(19)
        waitUntil("the second page of games") { list.adapter!!.itemCount == 21 }

        val row = list.row(1)
        assertEquals("Memory cards", row.findViewById<TextView>(R.id.text_title).text.toString())
        row.findViewById<View>(R.id.click_view).performClick()
        // The game screen is built from the intent MainActivity tried to start, so its url extra
        // is what the WebView loads.
        val game = Robolectric.buildActivity(GameActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val web = game.findViewById<WebView>(R.id.web)
        assertEquals("https://games.example/play/8002", shadowOf(web).lastLoadedUrl)
        // The open must be reported exactly once.
        waitUntil("the game reported") { opensOnServer(8002) == 1 }

        // Calls the object registered under gameBridge directly, as the page's script would.
        val bridge = shadowOf(web).getJavascriptInterface("gameBridge") as GameActivity.GameBridge
        bridge.levelClear(1.0)
        // One cleared level counts toward the game mission, making it 1 of 3.
        waitUntil("the first level counted") { gameMissionOnServer() == "1/3" }

        // Back asks before leaving, and the negative button keeps the game open.
        game.onBackPressed()
        val ask = ShadowAlertDialog.getLatestDialog() as AlertDialog
        assertEquals(game.getString(R.string.game_exit_tip), shadowOf(ask).message.toString())
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        waitUntil("the question gone") { !ask.isShowing }
        assertFalse(game.isFinishing)
        // The close button asks the same question; its positive button finishes the activity.
        game.findViewById<View>(R.id.button_close).performClick()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("the game to close") { game.isFinishing }
    }
}
