/*
 * Tests the check-in screen opened from MainActivity's toolbar. It covers the signed-out refusal,
 * checking in on a fresh day, a refusal because the day is already checked, and leaving the screen
 * before its loads return. Each test starts the server and launches to MainActivity first. The
 * calendar is read cell by cell: a day's state comes from the drawable resource its cell
 * background was created from. Today is formatted once as yyyyMMdd to find its cell.
 */
package cn.pelsarix.swahilifm.ui.fragment

import android.view.View
import android.widget.Button
import android.widget.TextView
import app.AppTestRunner
import app.leave
import app.openCheckIn
import app.signInUser
import app.api.RadioApiClient
import app.api.ResultCallback
import app.api.response.BaseResponse
import app.launchToMain
import app.startStandIn
import app.viewsOf
import app.waitUntil
import cn.pelsarix.swahilifm.MainActivity
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.ui.view.MyCalendar
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.CountDownLatch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.StandInServer

@RunWith(AppTestRunner::class)
class CheckInTest {

    private lateinit var server: StandInServer
    private lateinit var main: MainActivity
    /**
     * Formatted when the test instance is created, so the whole test uses the same day; the
     * English locale keeps the digits in the form the server's day strings use.
     */
    private val today = SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(Date())

    @Before
    fun startApp() {
        server = startStandIn()
        main = launchToMain()
    }

    @After
    fun stopServer() {
        server.stop()
    }

    /** The check-in screen as the toolbar's check-in button opens it, once its loads are shown. */
    private fun openCheckIn(): View {
        val screen = main.openCheckIn()
        // The month's check-ins and the points arrive separately; a mark on today's cell and a
        // score other than 0 show that both have arrived.
        waitUntil("the month's check-ins and the points") {
            markOf(screen, today) != null && screen.findViewById<TextView>(R.id.text_score).text.toString() != "0"
        }
        return screen
    }

    /** The drawable marking [day] (yyyyMMdd of this month) on the calendar, or null. */
    private fun markOf(screen: View, day: String): Int? {
        // Turns the last two digits into the cell's text without a leading zero, so a day ending
        // in 07 looks for the cell reading 7.
        val dayOfMonth = day.takeLast(2).toInt().toString()
        val cell = viewsOf<TextView>(screen.findViewById<MyCalendar>(R.id.my_calendar)).first { it.text.toString() == dayOfMonth }
        // Null when the cell has no background.
        return cell.background?.let { shadowOf(it).createdFromResId }
    }

    private fun View.checkInButton() = findViewById<Button>(R.id.button_check_in)

    @Test
    fun onAFreshDayCheckingInMarksTodayCountsTheRunAndTheCheckInMission() {
        // Signed out, the toolbar button only shows the need-login toast and adds no checkIn
        // fragment.
        main.findViewById<View>(R.id.button_check_in).performClick()
        assertEquals(main.getString(R.string.tip_need_login), ShadowToast.getTextOfLatestToast())
        assertNull(main.supportFragmentManager.findFragmentByTag("checkIn"))

        server.signInUser(main, "20013", "Asha")
        val screen = openCheckIn()
        assertEquals(SimpleDateFormat("MMMM", Locale.ENGLISH).format(Date()), screen.findViewById<TextView>(R.id.text_month).text.toString())
        // On a fresh day, today is unchecked, the run is 0 and the score shows 20 before checking
        // in.
        assertEquals(R.drawable.indicator_uncheck, markOf(screen, today))
        assertEquals("0", screen.findViewById<TextView>(R.id.text_day_continue).text.toString())
        assertEquals("20", screen.findViewById<TextView>(R.id.text_score).text.toString())
        assertTrue(screen.checkInButton().isEnabled)

        screen.checkInButton().performClick()
        // Success marks today, and the toast is the success text formatted with 2.
        waitUntil("today marked and the check-in mission's points") {
            markOf(screen, today) == R.drawable.indicator_check_in &&
                ShadowToast.getTextOfLatestToast() == main.getString(R.string.tip_check_in_successfully, 2)
        }
        assertFalse(screen.checkInButton().isEnabled)
        assertEquals(main.getString(R.string.checked), screen.checkInButton().text.toString())
        // The run of consecutive days goes from 0 to 1.
        assertEquals("1", screen.findViewById<TextView>(R.id.text_day_continue).text.toString())
    }

    @Test
    fun aRefusalShowsTheServersMessageAndACheckedDayShowsCheckedWhereverTodayIsListed() {
        server.signInUser(main, "20013", "Asha")
        val screen = openCheckIn()
        // Checked in on another phone while this screen was open.
        var elsewhere = false
        // Checks in through RadioApiClient directly, not through the screen, so the open screen
        // still shows today as unchecked.
        KoinContextHandler.get().get<RadioApiClient>().checkIn(object : ResultCallback<BaseResponse> {
            override fun onSuccess(response: BaseResponse?) { elsewhere = response?.status == 1 }
        })
        waitUntil("the check-in elsewhere") { elsewhere }
        screen.checkInButton().performClick()
        // The screen's own check-in is then refused, and the toast shows the server's message.
        waitUntil("the refusal") { ShadowToast.getTextOfLatestToast() == "You have already checked in today" }

        // A server that lists today before another day of the month.
        val other = Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, if (get(Calendar.DAY_OF_MONTH) == 1) 2 else 1) }
        val otherDay = SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(other.time)
        // signedDay 1 with today listed first; both days must be marked, and the button disabled,
        // wherever today sits in the list.
        server.route("app/singHistory") {
            mapOf("status" to 1, "message" to "success", "data" to mapOf("signedDay" to 1, "days" to listOf(today, otherDay)))
        }
        main.onBackPressed()
        val again = openCheckIn()
        assertEquals(R.drawable.indicator_check_in, markOf(again, today))
        assertEquals(R.drawable.indicator_check_in, markOf(again, otherDay))
        assertFalse(again.checkInButton().isEnabled)
        assertEquals(main.getString(R.string.checked), again.checkInButton().text.toString())
    }

    @Test
    fun leavingBeforeTheMonthsAnswerOrItsFailureComesIsNoCrash() {
        server.signInUser(main, "20013", "Asha")
        // The latch holds the history answer back until the screen has been left.
        val held = CountDownLatch(1)
        server.route("app/singHistory") {
            held.await()
            mapOf("status" to 1, "message" to "success", "data" to mapOf("signedDay" to 1, "days" to listOf(today)))
        }
        val left = main.openCheckIn()
        // Removes the checkIn screen while its history request is still pending.
        main.leave("checkIn")
        held.countDown()
        // The late answer still reaches the removed screen's view without a crash and sets its
        // button to checked.
        waitUntil("the answer on the left screen") { left.checkInButton().text.toString() == main.getString(R.string.checked) }

        // This route never answers; stopping the server makes the pending request fail after the
        // screen is gone, and the failure shows as the network-error toast.
        server.route("app/singHistory") { CountDownLatch(1).await() }
        main.openCheckIn()
        main.leave("checkIn")
        server.stop()
        waitUntil("the network error") { ShadowToast.getTextOfLatestToast() == main.getString(R.string.net_error) }
    }
}
