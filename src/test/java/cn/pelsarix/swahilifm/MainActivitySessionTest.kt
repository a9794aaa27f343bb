/*
 * Checks that a saved session the server rejects is dropped when the app starts. The test saves a
 * user into the Koin-held UserSession, then launches to MainActivity. It waits for the session to
 * report signed out, and finally reads the stored session string back as empty.
 */
package cn.pelsarix.swahilifm

import app.AppTestRunner
import app.launchToMain
import app.model.UserSession
import app.startStandIn
import app.waitUntil
import cn.pelsarix.swahilifm.util.PrefsStore
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.RuntimeEnvironment

@RunWith(AppTestRunner::class)
class MainActivitySessionTest {

    @Test
    fun aSessionTheServerRefusesIsClearedAtStart() {
        val server = startStandIn()
        try {
            val session = KoinContextHandler.get().get<UserSession>()
            session.saveUser(RuntimeEnvironment.getApplication(), "expired", "Old", "")
            launchToMain()
            waitUntil("the session check") { !session.isLoggedIn }
            assertEquals("", PrefsStore.readString(RuntimeEnvironment.getApplication(), "session"))
        } finally {
            // Stopped in finally, so a failed wait or assertion still stops the server before the
            // next test.
            server.stop()
        }
    }
}
