package app.detail

import android.Manifest
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import app.AppTestRunner
import app.launchToMain
import app.model.UserSession
import app.openMeTab
import app.signInUser
import app.startStandIn
import app.waitUntil
import cn.pelsarix.swahilifm.MainActivity
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.util.PrefsStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class SettingsTest {

    @Test
    fun signingOutClearsTheSessionAndMeShowsTheSignedOutState() {
        val server = startStandIn()
        try {
            val app = RuntimeEnvironment.getApplication()
            // Signed in on the application before MainActivity launches, so the Me tab starts in
            // the signed-in state.
            server.signInUser(app)
            val main = launchToMain()
            main.openMeTab()
            assertEquals("Reader", main.findViewById<TextView>(R.id.text_username).text.toString())
            openSettings(main)

            main.findViewById<View>(R.id.buttonLogout).performClick()
            // The settings screen, tagged "setting", closes itself after sign-out.
            waitUntil("the settings to close") { main.supportFragmentManager.findFragmentByTag("setting") == null }
            assertFalse(KoinContextHandler.get().get<UserSession>().isLoggedIn)
            // The stored session is emptied to "", not just cleared in memory.
            assertEquals("", PrefsStore.readString(app, "session"))
            assertEquals("Tap to sign in", main.findViewById<TextView>(R.id.text_username).text.toString())
        } finally {
            server.stop()
        }
    }

    @Test
    fun theNotificationAndMissionTipSwitchesStoreTheirValuesAndATapOnAsksForThePermission() {
        val server = startStandIn()
        try {
            val app = RuntimeEnvironment.getApplication()
            val main = launchToMain()
            main.openMeTab()
            openSettings(main)
            val notifications = main.findViewById<SwitchCompat>(R.id.switch_notification)
            val missionTip = main.findViewById<SwitchCompat>(R.id.switch_allow_mission_tip)
            // Both switches start on.
            assertTrue(notifications.isChecked && missionTip.isChecked)

            notifications.performClick()
            // A default of true is passed, so a false result proves the tap wrote the value.
            assertFalse(PrefsStore.readBoolean(app, "allow_notification", true))
            // The second tap is made with the switch pressed, as a finger would leave it.
            notifications.isPressed = true
            notifications.performClick()
            // This time the default is false, so true proves the switch was written back on.
            assertTrue(PrefsStore.readBoolean(app, "allow_notification", false))
            // Turning notifications back on requests only the notification permission.
            assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), shadowOf(main).lastRequestedPermission.requestedPermissions.toList())

            missionTip.performClick()
            // The mission-tip switch writes its own key, independent of the notification one.
            assertFalse(PrefsStore.readBoolean(app, "allow_task_completes_tip", true))
        } finally {
            server.stop()
        }
    }

    private fun openSettings(main: MainActivity) {
        main.findViewById<View>(R.id.button_setting).performClick()
        waitUntil("the settings") { main.findViewById<View>(R.id.switch_notification)?.isShown == true }
    }
}
