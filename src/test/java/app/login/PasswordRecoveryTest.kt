package app.login

import android.os.Looper
import android.view.View
import android.widget.TextView
import app.AppTestRunner
import app.launchToMain
import app.openMeTab
import app.startStandIn
import app.waitUntil
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.ui.activity.ForgetPasswordActivity
import cn.pelsarix.swahilifm.ui.activity.SignInActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.AccountService

@RunWith(AppTestRunner::class)
class PasswordRecoveryTest {

    @Test
    fun theSentCodeResetsThePasswordAWrongOneIsToldAndSendWaits120s() {
        val server = startStandIn()
        try {
            val account = AccountService.Account("20002", "cat@mail.example", "", "forgotten", "Cat")
            server.account.accounts[account.id] = account
            val main = launchToMain()
            main.openMeTab()
            main.findViewById<View>(R.id.button_user).performClick()
            val signIn = Robolectric.buildActivity(SignInActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
            signIn.findViewById<View>(R.id.button_forgot_password).performClick()
            val reset = Robolectric.buildActivity(ForgetPasswordActivity::class.java, shadowOf(signIn).nextStartedActivity).setup().get()
            val send = reset.findViewById<TextView>(R.id.button_send)

            reset.findViewById<TextView>(R.id.input_email).text = "cat@mail.example"
            send.performClick()
            // The "120s" label shows the code request succeeded and the countdown started.
            waitUntil("the code") { send.text.toString() == "120s" }
            val code = server.account.codes.getValue("cat@mail.example")
            assertEquals("Enter the verification code", reset.findViewById<TextView>(R.id.text_title).text.toString())

            // Picks a value different from the issued code, so this attempt is wrong whatever code
            // was sent.
            reset.findViewById<TextView>(R.id.input_code).text = if (code == "111111") "222222" else "111111"
            reset.findViewById<TextView>(R.id.input_password).text = "remembered"
            reset.findViewById<TextView>(R.id.input_new_password_again).text = "remembered"
            reset.findViewById<View>(R.id.button_confirm).performClick()
            waitUntil("the refusal") { ShadowToast.getTextOfLatestToast() == "Wrong verification code" }
            // A wrong code keeps the screen open.
            assertFalse(reset.isFinishing)

            reset.findViewById<TextView>(R.id.input_code).text = code
            reset.findViewById<View>(R.id.button_confirm).performClick()
            waitUntil("the reset") { reset.isFinishing }
            assertEquals("remembered", account.password)

            // Advances the main looper's clock by the full 120 seconds, after which the button
            // reads "Send" again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120))
            assertEquals("Send", send.text.toString())
        } finally {
            server.stop()
        }
    }
}
