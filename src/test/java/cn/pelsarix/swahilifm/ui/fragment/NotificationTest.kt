/*
 * Drives the Me tab's notifications screen end to end against a StandInServer that is started
 * before and stopped after each test. The test switches the bottom navigation to the Me tab and
 * opens the "notification" fragment. It waits for a first page of at least 20 rows, then expects
 * exactly 25 once the list has paged. Finally it taps the first row and checks that the fragment
 * now on top is a DetailFragment whose "item" argument has that row's title.
 */
package cn.pelsarix.swahilifm.ui.fragment

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.AppTestRunner
import app.row
import app.launchToMain
import app.startStandIn
import app.waitUntil
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.model.ContentItem
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import standin.StandInServer

@RunWith(AppTestRunner::class)
class NotificationTest {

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
    fun theMeTabsNotificationsListTheServersMessagesPageByPageAndATapOpensOne() {
        val main = launchToMain()
        main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_me
        waitUntil("the Me tab") { main.findViewById<View>(R.id.button_notifications)?.isShown == true }
        main.findViewById<View>(R.id.button_notifications).performClick()
        waitUntil("the notifications") { main.supportFragmentManager.findFragmentByTag("notification")?.view?.isShown == true }
        val list = main.supportFragmentManager.findFragmentByTag("notification")!!.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil("the first page") { list.adapter!!.itemCount >= 20 }
        // Asking for row 19, the last row of the first page of 20, makes the list load its next
        // page, which holds five more rows.
        list.row(19)
        waitUntil("the second page") { list.adapter!!.itemCount == 25 }

        val first = list.row(0)
        val title = first.findViewById<TextView>(R.id.text_title).text.toString()
        first.findViewById<View>(R.id.click_view).performClick()
        // The tap opens the new fragment asynchronously, so the test waits until the notification
        // fragment is no longer the last one before casting the top fragment.
        waitUntil("the message's item opened") { main.supportFragmentManager.fragments.last() !is NotificationFragment }
        val opened = main.supportFragmentManager.fragments.last() as DetailFragment
        assertEquals(title, (opened.requireArguments().getSerializable("item") as ContentItem).title)
    }
}
