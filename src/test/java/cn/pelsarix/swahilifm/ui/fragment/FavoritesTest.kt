package cn.pelsarix.swahilifm.ui.fragment

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.AppTestRunner
import app.row
import app.api.RadioApiClient
import app.api.ResultCallback
import app.api.response.FavoriteResponse
import app.api.response.GetFavoriteResponse
import app.launchToMain
import app.model.UserSession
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
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.shadows.ShadowToast
import standin.AccountService
import standin.Raw
import standin.StandInServer

@RunWith(AppTestRunner::class)
class FavoritesTest {

    private lateinit var server: StandInServer
    private lateinit var main: MainActivity
    private val api get() = KoinContextHandler.get().get<RadioApiClient>()

    @Before
    fun startSignedIn() {
        server = startStandIn()
        main = launchToMain()
        // An account of the account stand-in, signed in as the sign-in screen leaves it.
        server.account.accounts["20001"] = AccountService.Account("20001", "fan@example.com", "", "secret", "Fan")
        server.sessions["session-of-fan"] = "20001"
        KoinContextHandler.get().get<UserSession>().saveUser(main, "session-of-fan", "Fan", "")
    }

    @After
    fun stopServer() {
        server.stop()
    }

    /** Adds the items to the user's favorites on the server, in this order, through the app's client. */
    private fun favorite(vararg ids: Int) {
        for (id in ids) {
            var done = false
            api.collectionAction(1, id, object : ResultCallback<FavoriteResponse> {
                override fun onSuccess(response: FavoriteResponse?) { done = response?.status == 1 }
            })
            waitUntil("item $id favorited") { done }
        }
    }

    /** The item titles of the user's favorites on the server. */
    private fun favoritesOnServer(): List<String> {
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
        waitUntil("the favorites screen") { main.supportFragmentManager.findFragmentByTag("collection")?.view?.isShown == true }
        return main.supportFragmentManager.findFragmentByTag("collection")!!.requireView()
    }


    private fun RecyclerView.count() = adapter!!.itemCount

    /** Scrolls from the top to the last row, as a user looking for more. */
    private fun RecyclerView.scrollToEnd() {
        row(0)
        row(count() - 1)
    }

    /**
     * A pull to refresh: the library calls the screen's listener once the pulled spinner has
     * settled, an animation that runs only on drawn frames, which the test doesn't draw.
     */
    private fun SwipeRefreshLayout.pull() {
        isRefreshing = true
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(this) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    @Test
    fun favoritesListNewestFirstAndRemovingOneRemovesItOnTheServerTheLastShowsTheEmptyTip() {
        favorite(1001, 1002)
        val screen = openFavorites()
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil("the favorites") { list.count() == 2 }
        assertEquals("Farmers welcome new maize prices", list.row(0).findViewById<TextView>(R.id.text_title).text.toString())
        assertEquals("Rains expected across the coast this week", list.row(1).findViewById<TextView>(R.id.text_title).text.toString())

        list.row(0).findViewById<View>(R.id.text_delete).performClick()
        waitUntil("one favorite left") { list.count() == 1 }
        assertEquals(listOf("Rains expected across the coast this week"), favoritesOnServer())

        list.row(0).findViewById<View>(R.id.text_delete).performClick()
        waitUntil("no favorite left") { list.count() == 0 }
        assertEquals(emptyList<String>(), favoritesOnServer())
        assertTrue(screen.findViewById<View>(R.id.text_empty).isShown)
    }

    @Test
    fun aFailedPageIsAskedAgainAndAfterARefreshTheListPagesAgain() {
        favorite(*(1001..1022).toList().toIntArray())
        val screen = openFavorites()
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil("the first page") { list.count() == 20 }

        server.route("favorite/favoriteList") { Raw(200, "application/json", "{".toByteArray()) }
        list.scrollToEnd()
        waitUntil("the failed page's message") { ShadowToast.getTextOfLatestToast() == main.getString(R.string.net_error) }
        server.radio.install()
        list.scrollToEnd()
        waitUntil("the second page, asked again") { list.count() == 22 }

        val fragment = main.supportFragmentManager.findFragmentByTag("collection") as FavoriteFragment
        list.scrollToEnd()
        waitUntil("the end of the list") { !fragment.hasMoreData }
        list.row(0)
        screen.findViewById<SwipeRefreshLayout>(R.id.refreshLayout).pull()
        waitUntil("the refreshed first page") { list.count() == 20 }
        list.scrollToEnd()
        waitUntil("the second page after the refresh") { list.count() == 22 }
    }
}
