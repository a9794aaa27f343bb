package app.login

import android.view.View
import android.widget.TextView
import app.AppTestRunner
import app.launchToMain
import app.model.UserSession
import app.openMeTab
import app.startStandIn
import app.waitUntil
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.ui.activity.RegisterActivity
import cn.pelsarix.swahilifm.ui.activity.SignInActivity
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(AppTestRunner::class)
class RegisterTest {

    @Test
    fun passwordsThatDifferOrAreTooWeakAreToldAndGoodOnesRegisterAndSignIn() {
        val server = startStandIn()
        try {
            val main = launchToMain()
            main.openMeTab()
            main.findViewById<View>(R.id.button_user).performClick()
            val signIn = Robolectric.buildActivity(SignInActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
            signIn.findViewById<View>(R.id.button_register).performClick()
            val register = Robolectric.buildActivity(RegisterActivity::class.java, shadowOf(signIn).nextStartedActivity).setup().get()
            // Sign-in finishes as it hands over to registration.
            assertTrue(signIn.isFinishing)

            register.findViewById<TextView>(R.id.input_email).text = "bob@mail.example"
            register.findViewById<TextView>(R.id.input_password).text = "secret1"
            register.findViewById<TextView>(R.id.input_password_again).text = "secret2"
            register.findViewById<View>(R.id.button_confirm).performClick()
            // Both passwords here are seven characters, so only the mismatch can be the reason for
            // the refusal.
            assertEquals("The passwords do not match", register.findViewById<TextInputLayout>(R.id.input_layout_password_again).error)

            register.findViewById<TextView>(R.id.input_password).text = "abc"
            register.findViewById<TextView>(R.id.input_password_again).text = "abc"
            register.findViewById<View>(R.id.button_confirm).performClick()
            // "abc" matches but has 3 characters, under the required 6, and this error is shown as
            // a toast.
            assertEquals("The password is too weak: use at least 6 characters", ShadowToast.getTextOfLatestToast())

            register.findViewById<TextView>(R.id.input_password).text = "secret1"
            register.findViewById<TextView>(R.id.input_password_again).text = "secret1"
            register.findViewById<View>(R.id.button_confirm).performClick()
            waitUntil("the registration") { register.isFinishing }
            // single() also proves the two refused attempts created no account.
            val account = server.account.accounts.values.single()
            assertEquals(listOf("bob@mail.example", "secret1"), listOf(account.email, account.password))
            val session = KoinContextHandler.get().get<UserSession>()
            // The stored session token maps to the new account's id on the server.
            assertEquals(account.id, server.sessions[session.session])
            // The email becomes the signed-in username.
            assertEquals("bob@mail.example", session.username)
        } finally {
            server.stop()
        }
    }
}
