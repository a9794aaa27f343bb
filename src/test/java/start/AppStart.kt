/*
 * Launches the app to its main screen against a StandInServer and prints what the first screen
 * holds. That is the bottom navigation titles, the tabs of each visible TabLayout and the visible
 * texts of the first lanes list. It then draws the decor view into an ARGB_8888 bitmap and writes
 * it as a PNG to target/start-screen.png. The drawing relies on the native graphics mode set on
 * the class. The server is stopped in finally even when a step throws.
 */
package start

import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.TextView
import app.AppTestRunner
import app.lanes
import app.launchToMain
import app.startStandIn
import app.viewsOf
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README): the app under Robolectric as its host, against the stand-in server,
 * from the launcher to the first screen; prints what that screen holds and saves a screenshot.
 * Not a test: surefire runs it only when asked for with -Dtest=AppStart.
 */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val server = startStandIn()
        try {
            val main = launchToMain()
            val root = main.window.decorView
            val menu = main.findViewById<BottomNavigationView>(cn.pelsarix.swahilifm.R.id.nav_view).menu
            println("Bottom tabs: " + (0 until menu.size()).map { menu.getItem(it).title })
            viewsOf<TabLayout>(root).filter { it.isShown }.forEach { tabs ->
                println("Tabs: " + (0 until tabs.tabCount).map { tabs.getTabAt(it)?.text })
            }
            main.lanes().first().let { lanes ->
                println("First category: ${lanes.adapter!!.itemCount} lanes")
                viewsOf<TextView>(lanes).filter { it.isShown && it.text.isNotBlank() }
                    .forEach { println("  " + it.text) }
            }
            // The bitmap takes the decor view's laid-out size, and createBitmap throws if the
            // width or height is zero.
            val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(shot))
            val file = File("target/start-screen.png")
            // PNG is lossless, so the quality of 100 has no effect; use closes the file stream
            // even if compress fails.
            file.outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: " + file.absolutePath)
        } finally {
            server.stop()
        }
    }
}
