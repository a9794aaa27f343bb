/*
 * Drives the favorites screen of a signed-in app against a local StandInServer, and checks what
 * the list shows against what the server holds. Before each test a fresh server starts,
 * MainActivity launches and a user signs in. After each test the server stops. favorite seeds the
 * server through the app's own RadioApiClient, openFavorites reaches the screen through the Me
 * tab, and favoritesOnServer reads the server's list back through the same client. Each callback
 * sets a local variable, and the matching waitUntil condition reads it.
 */
package cn.pelsarix.swahilifm.ui.fragment

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.AppTestRunner
import app.row
import app.api.RadioApiClient
import app.api.ResultCallback
import app.api.response.FavoriteResponse
import app.api.response.GetFavoriteResponse
import app.launchToMain
import app.leave
import app.signInUser
import app.startStandIn
import app.waitUntil
import cn.pelsarix.swahilifm.MainActivity
import cn.pelsarix.swahilifm.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import java.util.concurrent.CountDownLatch
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.shadows.ShadowToast
import standin.StandInServer

@RunWith(AppTestRunner::class)
class FavoritesTest {

    private lateinit var server: StandInServer
    private lateinit var main: MainActivity
    /**
     * A getter, not a stored value, so each read fetches the client from the Koin context in place
     * at that moment.
     */
    private val api get() = KoinContextHandler.get().get<RadioApiClient>()

    @Before
    fun startSignedIn() {
        // The server starts before the activity launches, so anything the activity asks for at
        // start has somewhere to go.
        server = startStandIn()
        main = launchToMain()
        server.signInUser(main, "20001", "Fan")
    }

    @After
    fun stopServer() {
        server.stop()
    }

    /** Adds the items to the user's favorites on the server, in this order, through the app's client. */
    private fun favorite(vararg ids: Int) {
        for (id in ids) {
            // Items are added one at a time, each waited for before the next, so the server gets
            // them in argument order. A reply whose status is not 1 leaves done false, and the
            // wait does not end.
            var done = false
            api.collectionAction(1, id, object : ResultCallback<FavoriteResponse> {
                override fun onSuccess(response: FavoriteResponse?) { done = response?.status == 1 }
            })
            waitUntil("item $id favorited") { done }
        }
    }

    /** The item titles of the user's favorites on the server. */
    private fun favoritesOnServer(): List<String> {
        // Stays null until a reply comes. An empty favorites list maps to an empty list, not null,
        // so the wait ends for it too.
        var titles: List<String>? = null
        api.getCollectionData(null, 1, object : ResultCallback<GetFavoriteResponse> {
            override fun onSuccess(response: GetFavoriteResponse?) { titles = response!!.data.map { it.title } }
        })
        waitUntil("the favorites on the server") { titles != null }
        return titles!!
    }

    /** The favorites screen as the Me tab's favorites button opens it. */
    private fun openFavorites(): View {
        main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_me
        waitUntil("the Me tab") { main.findViewById<View>(R.id.button_collection)?.isShown == true }
        main.findViewById<View>(R.id.button_collection).performClick()
        // The tagged fragment exists before its view is shown, so the wait checks the view, not
        // just the fragment.
        waitUntil("the favorites screen") { main.supportFragmentManager.findFragmentByTag("collection")?.view?.isShown == true }
        return main.supportFragmentManager.findFragmentByTag("collection")!!.requireView()
    }


    private fun RecyclerView.count() = adapter!!.itemCount

    @Test
    fun favoritesListNewestFirstAndRemovingOneRemovesItOnTheServerTheLastShowsTheEmptyTip() {
        // Newest first means 1002 ("Farmers welcome…") lands in row 0 and 1001 ("Rains expected…")
        // in row 1.
        favorite(1001, 1002)
        val screen = openFavorites()
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil("the favorites") { list.count() == 2 }
        assertEquals("Farmers welcome new maize prices", list.row(0).findViewById<TextView>(R.id.text_title).text.toString())
        assertEquals("Rains expected across the coast this week", list.row(1).findViewById<TextView>(R.id.text_title).text.toString())

        // Removing row 0 drops 1002. The list's count is waited for before the server is read, so
        // the delete's reply is in.
        list.row(0).findViewById<View>(R.id.text_delete).performClick()
        waitUntil("one favorite left") { list.count() == 1 }
        assertEquals(listOf("Rains expected across the coast this week"), favoritesOnServer())

        list.row(0).findViewById<View>(R.id.text_delete).performClick()
        waitUntil("no favorite left") { list.count() == 0 }
        assertEquals(emptyList<String>(), favoritesOnServer())
        // After the last delete, the empty tip is what the screen shows.
        assertTrue(screen.findViewById<View>(R.id.text_empty).isShown)
    }

    @Test
    fun deletingTwoRowsBeforeTheFirstReplyRemovesThoseTwo() {
        // Newest first, the rows are 1003, 1002, 1001. Deleting rows 0 and 1 leaves only 1001.
        favorite(1001, 1002, 1003)
        val list = openFavorites().findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil("the favorites") { list.count() == 3 }
        // Both delete views are taken before any click. Once one row goes, row(1) would be a
        // different item.
        val deletes = listOf(0, 1).map { list.row(it).findViewById<View>(R.id.text_delete) }
        deletes.forEach { it.performClick() }
        waitUntil("one favorite left") { list.count() == 1 }
        assertEquals("Rains expected across the coast this week", list.row(0).findViewById<TextView>(R.id.text_title).text.toString())
        assertEquals(listOf("Rains expected across the coast this week"), favoritesOnServer())
    }

    @Test
    fun leavingBeforeTheFavoritesFailToComeIsNoCrash() {
        // The route's latch is never counted down, so the list request hangs until server.stop
        // makes it fail. The screen is left first, and the test passes if the net_error toast
        // shows with nothing thrown.
        server.route("favorite/favoriteList") { CountDownLatch(1).await() }
        openFavorites()
        main.leave("collection")
        server.stop()
        waitUntil("the network error") { ShadowToast.getTextOfLatestToast() == main.getString(R.string.net_error) }
    }
}
