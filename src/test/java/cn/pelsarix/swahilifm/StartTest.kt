package cn.pelsarix.swahilifm

import app.AppTestRunner
import app.lanes
import app.launchToMain
import app.startStandIn
import app.viewsOf
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AppTestRunner::class)
class StartTest {

    @Test
    fun launcherReachesMainWhoseHomeTabShowsTheServedCategoriesAndLanes() {
        val server = startStandIn()
        try {
            val main = launchToMain()
            val tabs = viewsOf<TabLayout>(main.window.decorView).first { it.isShown }
            assertEquals(listOf("For you", "News", "Video"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
            assertEquals(9, main.lanes().first().adapter!!.itemCount)
        } finally {
            server.stop()
        }
    }
}
