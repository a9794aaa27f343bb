/*
 * Checks the point-record screen after a signed-in user has spent points. The test signs in and
 * buys an item with points through the RadioApiClient taken from Koin, then opens the records from
 * the check-in screen. The records fragment holds a TabLayout over a ViewPager whose child
 * PointRecordSubFragments are keyed by their type, where 1 is income and 2 is outcome. Each list
 * is read as "title point" strings through rows.
 */
package cn.pelsarix.swahilifm.ui.fragment

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.AppTestRunner
import app.checkInToday
import app.row
import app.signInUser
import app.api.RadioApiClient
import app.api.ResultCallback
import app.api.response.GetVideoResponse
import app.launchToMain
import app.startStandIn
import app.waitUntil
import cn.pelsarix.swahilifm.R
import com.google.android.material.tabs.TabLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import standin.StandInServer

@RunWith(AppTestRunner::class)
class PointRecordTest {

    private lateinit var server: StandInServer

    @Before
    fun startServer() {
        server = startStandIn()
    }

    @After
    fun stopServer() {
        server.stop()
    }

    /** "title point" of each row of [list]. */
    private fun rows(list: RecyclerView): List<String> = (0 until list.adapter!!.itemCount).map { i ->
        val row = list.row(i)
        row.findViewById<TextView>(R.id.text_title).text.toString() + " " + row.findViewById<TextView>(R.id.text_point).text
    }

    @Test
    fun theIncomeAndOutcomeTabsListThePointsEarnedAndSpent() {
        val main = launchToMain()
        server.signInUser(main, "20061", "Zawadi")
        var bought = false
        // buyItem answers through a callback, so the flag is set there and the test waits on it. A
        // status of 1 counts as a successful purchase.
        KoinContextHandler.get().get<RadioApiClient>().buyItem(6, 2099, 15, object : ResultCallback<GetVideoResponse> {
            override fun onSuccess(response: GetVideoResponse?) { bought = response?.status == 1 }
        })
        waitUntil("a purchase with points") { bought }

        main.checkInToday().findViewById<View>(R.id.button_record).performClick()
        waitUntil("the point records") { main.supportFragmentManager.findFragmentByTag("pointRecord")?.view?.isShown == true }
        val records = main.supportFragmentManager.findFragmentByTag("pointRecord")!!
        val tabs = records.requireView().findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(listOf("Income", "Outcome"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // The lists are looked up only once both child fragments have views, because requireView
        // throws on a fragment that has none.
        waitUntil("both tabs' pages") { records.childFragmentManager.fragments.count { it.view != null } == 2 }
        val lists = records.childFragmentManager.fragments.filterIsInstance<PointRecordSubFragment>()
            .associate { it.type to it.requireView().findViewById<RecyclerView>(R.id.recycler_view) }
        // Type 1 is the income page; the test waits for exactly two records before reading them.
        waitUntil("the income") { lists.getValue(1).adapter!!.itemCount == 2 }
        assertEquals(listOf("Daily check-in +2", "Welcome bonus +20"), rows(lists.getValue(1)))

        // Selecting the second tab must also move the ViewPager to page 1, which the next line
        // checks.
        tabs.getTabAt(1)!!.select()
        assertEquals(1, records.requireView().findViewById<ViewPager>(R.id.viewPager).currentItem)
        waitUntil("the outcome") { lists.getValue(2).adapter!!.itemCount == 1 }
        // The single outcome row is the purchase made at the start, shown with a minus sign.
        assertEquals(listOf("Bought Premium documentary: the great migration -15"), rows(lists.getValue(2)))
    }
}
