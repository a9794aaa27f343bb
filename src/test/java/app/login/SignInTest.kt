package app.login

import android.app.Activity
import android.view.View
import android.widget.TextView
import app.AppTestRunner
import app.launchToMain
import app.openMeTab
import app.model.UserSession
import app.startStandIn
import app.waitUntil
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.ui.activity.SignInActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.AccountService

@RunWith(AppTestRunner::class)
class SignInTest {

    @Test
    fun aWrongPasswordShowsTheRepliesMessageAndTheRightOneSignsInAndMeShowsTheUser() {
        val server = startStandIn()
        try {
            server.account.accounts["20001"] = AccountService.Account("20001", "ann@mail.example", "", "secret1", "Ann")
            val main = launchToMain()
            main.openMeTab()
            main.findViewById<View>(R.id.button_user).performClick()
            val signIn = Robolectric.buildActivity(SignInActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
            val session = KoinContextHandler.get().get<UserSession>()

            signIn.findViewById<TextView>(R.id.input_email).text = "ann@mail.example"
            signIn.findViewById<TextView>(R.id.input_password).text = "secret2"
            signIn.findViewById<View>(R.id.button_confirm).performClick()
            waitUntil("the refusal") { ShadowToast.getTextOfLatestToast() == "Wrong account or password" }
            // A refused sign-in leaves no session.
            assertFalse(session.isLoggedIn)
            assertFalse(signIn.isFinishing)

            signIn.findViewById<TextView>(R.id.input_password).text = "secret1"
            signIn.findViewById<View>(R.id.button_confirm).performClick()
            waitUntil("the sign-in") { signIn.isFinishing }
            assertEquals("20001", server.sessions[session.session])
            // The display name, not the email, becomes the username for an account that has one.
            assertEquals("Ann", session.username)

            comeBackTo(main)
            // The Me header is refreshed on resume.
            assertEquals("Ann", main.findViewById<TextView>(R.id.text_username).text.toString())
        } finally {
            server.stop()
        }
    }

    /** [activity] is shown again, as when the screen started over it finishes. */
    private fun comeBackTo(activity: Activity) {
        // performPause is not public on Activity, so it is reached by reflection with access
        // enabled.
        Activity::class.java.getDeclaredMethod("performPause").apply { isAccessible = true }.invoke(activity)
        // This lookup matches the performResume overload that takes a Boolean and a String.
        Activity::class.java.getDeclaredMethod("performResume", Boolean::class.java, String::class.java)
            .apply { isAccessible = true }.invoke(activity, false, "test")
    }
}
