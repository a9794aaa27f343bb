/*
 * Test helpers that drive the app the way a user would under Robolectric. waitUntil is the core
 * loop: it advances the main looper in 100 ms steps with short real sleeps so background replies
 * arrive. Nearly every other helper taps or scrolls a view and then waits on it. launchToMain
 * walks from WelcomeActivity's consent dialog to a loaded MainActivity, replyOf turns a callback
 * request into a return value, and signInUser fills StandInServer and UserSession with one
 * matching session.
 */
package app

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.adapter.LaneAdapter
import cn.pelsarix.swahilifm.MainActivity
import cn.pelsarix.swahilifm.ui.activity.WelcomeActivity
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.StandInServer

/** The stand-in server on the port that [AppTestRunner] gave the app. */
fun startStandIn(): StandInServer = StandInServer().start(Integer.getInteger("standin.port"))

/** Runs the main looper, with the network's replies, until [done] holds. */
fun waitUntil(what: String, seconds: Int = 20, done: () -> Boolean) {
    // The timeout is wall-clock time, not looper time: seconds 20 allows 20000 ms of real time.
    val end = System.currentTimeMillis() + seconds * 1000L
    while (!done()) {
        // check throws IllegalStateException naming what was awaited.
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        // idleFor moves the looper clock 100 ms and runs what fell due; the sleep gives the
        // network threads real time to post their replies.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(20)
    }
}

/** [view] and every view under it, in layout order. */
fun allViews(view: View): List<View> =
    listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { allViews(view.getChildAt(it)) } else emptyList()

/** Every view of type [T] under [view]. */
inline fun <reified T : View> viewsOf(view: View): List<T> = allViews(view).filterIsInstance<T>()

/** The view of row [position], scrolled to and laid out. */
fun RecyclerView.row(position: Int): View {
    // scrollToPosition only requests a layout; the wait runs the looper until the holder exists.
    scrollToPosition(position)
    waitUntil("row $position") { findViewHolderForAdapterPosition(position) != null }
    return findViewHolderForAdapterPosition(position)!!.itemView
}

/** No list of the activity is loading: every pull-to-refresh spinner is off, so the network's reply is in, not only a cached copy. */
fun Activity.loaded(): Boolean = viewsOf<SwipeRefreshLayout>(window.decorView).none { it.isRefreshing }

/** From the top to the last row of the fragment's list, as a user's fling does. */
fun Fragment.scrollToEnd() {
    val list = viewsOf<RecyclerView>(requireView()).first()
    // Starts from row 0, so the end is reached from the top whatever the list's earlier position.
    list.row(0)
    list.row(list.adapter!!.itemCount - 1)
}

/**
 * A pull to refresh of the fragment's list: the library calls the screen's listener once the pulled
 * spinner has settled (an animation of drawn frames, which the tests don't draw); then the wait
 * until the spinner is off, the network's reply in.
 */
fun Fragment.pullToRefresh() {
    // single throws unless the fragment has exactly one SwipeRefreshLayout.
    val layout = viewsOf<SwipeRefreshLayout>(requireView()).single()
    // The spinner is turned on by hand, and the private mListener field is called directly in
    // place of the drag and its settle animation; the screen's refresh then turns the spinner off.
    layout.isRefreshing = true
    (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        .get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    waitUntil("the refresh") { !layout.isRefreshing }
}

/** The shown lane lists of the first category page. */
fun Activity.lanes(): List<RecyclerView> =
    viewsOf<RecyclerView>(window.decorView).filter { it.isShown && it.adapter is LaneAdapter && it.adapter!!.itemCount > 0 }

/** Taps the positive button of the latest dialog, as a user's Yes. */
fun confirm() =
    (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

/**
 * As a new user meets the app: the launcher WelcomeActivity asks for consent, the user accepts,
 * and it goes on to MainActivity, which is returned once its first category's lanes show.
 */
fun launchToMain(): MainActivity {
    val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
    // Waits until the latest dialog is an AlertDialog before confirm taps its positive button.
    waitUntil("the consent dialog") { ShadowDialog.getLatestDialog() is AlertDialog }
    confirm()
    // peekNextStartedActivity looks without consuming, so nextStartedActivity below still returns
    // the intent.
    waitUntil("MainActivity to start") { shadowOf(welcome).peekNextStartedActivity() != null }
    // MainActivity is built from the very intent WelcomeActivity started, extras included.
    val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(welcome).nextStartedActivity)
        .setup().get()
    waitUntil("the first category's lanes") { main.lanes().isNotEmpty() && main.loaded() }
    return main
}

/** The reply of one request of the app's client, e.g. `replyOf<X> { api.getDetail(1, it) }` (null on failure). */
fun <T> replyOf(request: (app.api.ResultCallback<T>) -> Unit): T? {
    var done = false
    var reply: T? = null
    request(object : app.api.ResultCallback<T> {
        // done is set on both paths, so waitUntil ends on failure too; onError leaves reply null.
        override fun onSuccess(response: T?) { reply = response; done = true }
        override fun onError(e: Throwable?) { done = true }
    })
    // The default 20 seconds apply; a request that never calls back fails the test with a timeout.
    waitUntil("the reply") { done }
    return reply
}

/**
 * A user of the account stand-in ([id], [name]), signed in as the sign-in screen leaves it: the
 * account and its session on the server, the session saved by the app's UserSession.
 */
fun StandInServer.signInUser(context: android.content.Context, id: String = "30001", name: String = "Reader") {
    // The account, nickname and session all key on the same id; session "session-30001" maps back
    // to id "30001".
    account.accounts[id] = standin.AccountService.Account(id, "$id@mail.example", "", "secret", name)
    nickNames[id] = name
    sessions["session-$id"] = id
    // The app's UserSession saves the same session string, so the app and the server agree on who
    // is signed in.
    org.koin.core.context.KoinContextHandler.get().get<app.model.UserSession>().saveUser(context, "session-$id", name, "")
}

/** Item [id] as home lane [lane] serves it, opened as a tap on it opens it; the opened screen's view. */
fun MainActivity.openFromLane(lane: Int, id: Int): View {
    val api = org.koin.core.context.KoinContextHandler.get().get<app.api.RadioApiClient>()
    // first throws NoSuchElementException if the lane's reply holds no item with this id.
    val item = replyOf<app.api.response.GetProgramResponse> { api.getLaneDetail(lane, 0, 1, it) }!!.data!!.data.first { it.id == id }
    cn.pelsarix.swahilifm.util.HandleClick.handleItemClick(this, item)
    // idle runs pending main-looper work, so the opened screen is attached before fragments.last()
    // is read.
    shadowOf(mainLooper).idle()
    return supportFragmentManager.fragments.last().requireView()
}

/** Taps the Me tab of the bottom bar and waits until the tab shows. */
fun MainActivity.openMeTab() {
    findViewById<View>(cn.pelsarix.swahilifm.R.id.navigation_me).performClick()
    // button_user being shown is the sign that the Me tab has switched in.
    waitUntil("the Me tab") { findViewById<View>(cn.pelsarix.swahilifm.R.id.button_user)?.isShown == true }
}

/** Taps the toolbar's check-in button; the check-in screen once it shows. */
fun MainActivity.openCheckIn(): View {
    findViewById<View>(cn.pelsarix.swahilifm.R.id.button_check_in).performClick()
    // The screen is found by the tag checkIn; the wait needs its view both present and shown.
    waitUntil("the check-in screen") { supportFragmentManager.findFragmentByTag("checkIn")?.view?.isShown == true }
    return supportFragmentManager.findFragmentByTag("checkIn")!!.requireView()
}

/** The check-in screen after the day's check-in with its button, the check-in's points in. */
fun MainActivity.checkInToday(): View {
    val screen = openCheckIn()
    val button = screen.findViewById<View>(cn.pelsarix.swahilifm.R.id.button_check_in)
    waitUntil("the check-in button") { button.isEnabled }
    button.performClick()
    waitUntil("the check-in's points") {
        // The latest toast must match tip_check_in_successfully formatted with 2 exactly.
        ShadowToast.getTextOfLatestToast() == getString(cn.pelsarix.swahilifm.R.string.tip_check_in_successfully, 2)
    }
    return screen
}

/** Back from the screen added under [tag], until it is gone from the activity (its requests' replies may still come). */
fun MainActivity.leave(tag: String) {
    val screen = supportFragmentManager.findFragmentByTag(tag)!!
    // onBackPressed pops the screen; the wait ends when the fragment is detached and its activity
    // is null.
    onBackPressed()
    waitUntil("$tag left") { screen.activity == null }
}

/** Lets [seconds] of the clock pass in half-second steps, with the player's and the network's threads keeping up. */
fun passTime(seconds: Int) {
    // Two 500 ms steps per second: passTime(3) advances the looper 3000 ms in 6 steps, with 120 ms
    // of real sleep spread among them.
    repeat(seconds * 2) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        Thread.sleep(20)
    }
}
