package app.detail

import android.content.Intent
import android.view.View
import android.view.WindowInsets
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.AppTestRunner
import app.adapter.EpisodeAdapter
import app.api.RadioApiClient
import app.api.response.NewsCountResponse
import app.api.response.GetDetailResponse
import app.api.response.GetFavoriteResponse
import app.api.response.ItemResponse
import app.api.response.PointResponse
import app.dao.LikeNewsRecordDao
import app.confirm
import app.launchToMain
import app.leave
import app.openFromLane
import app.replyOf
import app.signInUser
import app.startStandIn
import app.viewsOf
import app.waitUntil
import cn.pelsarix.swahilifm.MainActivity
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.media.MediaManager
import cn.pelsarix.swahilifm.ui.activity.PhotoViewActivity
import cn.pelsarix.swahilifm.ui.view.CellVideoView
import java.util.concurrent.CountDownLatch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.StandInServer

/** What a reader does on a detail screen as MainActivity opens it from a home lane. */
@RunWith(AppTestRunner::class)
class DetailActionsTest {

    private lateinit var server: StandInServer
    private lateinit var main: MainActivity
    private val api get() = KoinContextHandler.get().get<RadioApiClient>()

    @Before
    fun start() {
        server = startStandIn()
        main = launchToMain()
    }

    @After
    fun stop() {
        server.stop()
    }

    /**
     * Reads the server's counter for an item. Here type 0 counts likes and type 4 counts shares.
     */
    private fun count(id: Int, type: Int) = replyOf<NewsCountResponse> { api.getLikeNewsNumber(id, type, it) }!!.data!!.count

    @Test
    fun theLiveScreensWebVideoFillsTheScreenWithoutBarsAndGivesThemBack() {
        // The live screen has exactly one WebView, and its chrome client receives the page's
        // full-screen requests.
        val chrome = shadowOf(viewsOf<WebView>(main.openFromLane(101, 6001)).single()).webChromeClient
        val bars = WindowInsets.Type.systemBars()
        // Simulates the page's video entering full screen. Both system bars must then be requested
        // hidden.
        chrome.onShowCustomView(View(main), null)
        assertEquals(0, main.window.insetsController!!.requestedVisibleTypes and bars)
        chrome.onHideCustomView()
        // Leaving full screen asks for the bars back, and the window fits system windows again.
        assertEquals(bars, main.window.insetsController!!.requestedVisibleTypes and bars)
        assertTrue(main.window.decorFitsSystemWindows())
    }

    @Test
    fun articleShowsItsContentSourceAndRelatedItemsAndItsVideoOrAudio() {
        val article = main.openFromLane(101, 1901)
        // The source prefix followed by the full-width bar shows that the detail reply has been
        // bound.
        waitUntil("the detail") { article.findViewById<TextView>(R.id.textTime).text.startsWith("Radio news desk｜") }
        val web = viewsOf<WebView>(article).single()
        assertTrue(shadowOf(web).lastLoadDataWithBaseURL.data.contains("Live analysis from our studio."))
        val related = article.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(related.isShown)
        assertEquals(4, related.adapter!!.itemCount)
        // An article without video keeps the player hidden.
        assertEquals(View.GONE, article.findViewById<View>(R.id.videoView).visibility)

        // Item 2003 in lane 108 carries a video. The player must show it with the server's
        // videoUrl.
        val video = main.openFromLane(108, 2003).findViewById<CellVideoView>(R.id.videoView)
        waitUntil("the video") { video.visibility == View.VISIBLE }
        assertEquals(replyOf<GetDetailResponse> { api.getDetail(2003, it) }!!.data!!.videoUrl, video.mUrl)

        // Item 3001 in lane 112 carries audio. Its URL goes into MediaManager's playlist rather
        // than into a view.
        main.openFromLane(112, 3001)
        val audioUrl = replyOf<GetDetailResponse> { api.getDetail(3001, it) }!!.data!!.audioUrl
        val media = KoinContextHandler.get().get<MediaManager>()
        waitUntil("the audio handed to the player") { media.getPlaylist().any { it.url == audioUrl } }
    }

    @Test
    fun likeThenUnlikeCountsOnTheServerShowsTheCountAndKeepsTheLocalRecord() {
        LikeNewsRecordDao().deleteByNewsId(1901)   // the database outlives one test's app
        val article = main.openFromLane(101, 1901)
        val countView = article.findViewById<TextView>(R.id.text_like_num)
        article.findViewById<View>(R.id.button_like).performClick()
        waitUntil("the like") { countView.text.toString() == "1" }
        assertTrue(countView.isShown)
        assertTrue(LikeNewsRecordDao().existsByNewsId(1901))
        // Counter type 0 shows the like reached the server.
        assertEquals(1, count(1901, 0))

        // A second tap on the same screen unlikes. It removes the local record and brings the
        // server count back to 0.
        article.findViewById<View>(R.id.button_like).performClick()
        waitUntil("the unlike") { countView.text.toString() == "0" }
        assertFalse(LikeNewsRecordDao().existsByNewsId(1901))
        assertEquals(0, count(1901, 0))
    }

    @Test
    fun aLiveProgramLikedOnAnEarlierVisitShowsLikedAndItsNextTapUnlikes() {
        LikeNewsRecordDao().deleteByNewsId(7001)
        val first = main.openFromLane(103, 7001)
        first.findViewById<View>(R.id.button_like).performClick()
        waitUntil("the like") { first.findViewById<TextView>(R.id.text_like_num).text.toString() == "1" }
        // Closes the screen, so the second open below builds a new one.
        main.onBackPressed()

        val like = main.openFromLane(103, 7001).findViewById<ImageView>(R.id.button_like)
        // The new screen starts in the liked state, judged by the drawable resource the button was
        // given.
        assertEquals(R.mipmap.detail_liked, shadowOf(like.drawable).createdFromResId)
        like.performClick()
        // The tap unlikes rather than liking again, so the server count drops to 0.
        waitUntil("the unlike") { count(7001, 0) == 0 }
    }

    @Test
    fun favoriteAsksToSignInThenAddsAndRemovesTheItemOnTheServer() {
        val article = main.openFromLane(101, 1901)
        val favorite = article.findViewById<View>(R.id.button_favorite)
        // Signed out, the tap only shows the sign-in tip and changes nothing on the server.
        favorite.performClick()
        assertEquals(main.getString(R.string.tip_need_login), ShadowToast.getTextOfLatestToast())

        server.signInUser(main)
        // Lists the ids in the server's favorites reply, read after each tap.
        fun favorites() = replyOf<GetFavoriteResponse> { api.getCollectionData(null, 1, it) }!!.data.map { it.id }
        favorite.performClick()
        waitUntil("the favorite") { favorites() == listOf(1901) }
        favorite.performClick()
        waitUntil("the removal") { favorites().isEmpty() }
    }

    @Test
    fun shareSendsTheItemsLinkThroughTheShareIntentAndIsReported() {
        main.openFromLane(101, 1901).findViewById<View>(R.id.button_share).performClick()
        val share = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("text/plain", share.type)
        // The shared text is the app name, the item title, a newline, then the item's share link.
        assertEquals("Swahili FM - Election results: what happens next\nhttps://app.example/share/shareInfo?id=1901",
            share.getStringExtra(Intent.EXTRA_TEXT))
        // Counter type 4 shows the share was reported.
        waitUntil("the share report") { count(1901, 4) == 1 }
    }

    @Test
    fun anArticleImageOpensThePhotoViewerWithTheArticlesImagesOnly() {
        val article = main.openFromLane(101, 1901)
        val web = viewsOf<WebView>(article).single()
        waitUntil("the article") { shadowOf(web).lastLoadDataWithBaseURL != null }
        val images = listOf(server.url() + "img/1901-board.png", server.url() + "img/1901-crowd.png")
        // What the page's script calls when the reader taps the second image.
        (shadowOf(web).getJavascriptInterface("ImageClick") as VideoDetailPage.ImageJsBridge).openImage(images[1])

        val intent = shadowOf(main).nextStartedActivity
        // The viewer gets the article's images in page order, not just the tapped one.
        assertEquals(images, intent.getSerializableExtra("images"))
        val viewer = Robolectric.buildActivity(PhotoViewActivity::class.java, intent).setup().get()
        val pager = viewer.findViewById<ViewPager>(R.id.viewPager)
        assertEquals(2, pager.adapter!!.count)
        // Opens on index 1, the image the reader tapped.
        assertEquals(1, pager.currentItem)
    }

    @Test
    fun buyingWithEnoughPointsUnlocksAndHidesTheButtonWithTooFewTheServersMessageShows() {
        // Buying needs a signed-in user.
        server.signInUser(main)
        val lane = main.openFromLane(109, 4002)
        val buy = lane.findViewById<Button>(R.id.button_buy_episode)
        // The buy button appears only once the lane's buy status has been loaded.
        waitUntil("the bought state") { buy.isShown }
        assertEquals("Buy for 10 points", buy.text.toString())
        buy.performClick()
        // Accepts the confirmation dialog that the buy tap opens.
        confirm()
        waitUntil("the purchase") { ShadowToast.getTextOfLatestToast() == main.getString(R.string.purchase_success) }
        assertEquals(View.GONE, buy.visibility)
        // After the purchase, the episode list is no longer limited to paid-only mode.
        assertFalse((lane.findViewById<RecyclerView>(R.id.recyclerView).adapter as EpisodeAdapter).paidOnly)
        // checkBuyStatus takes type 1 for this lane and type 2 for the video below. detailStatus 1
        // means bought and 0 means not.
        assertEquals(1, replyOf<ItemResponse> { api.checkBuyStatus(1, 4002, it) }!!.data!!.detailStatus)
        // A balance of 10 remains, the amount the refusal below quotes.
        assertEquals(10, replyOf<PointResponse> { api.queryPoints(it) }!!.data!!.integral)

        val video = main.openFromLane(107, 2099)
        val buyVideo = video.findViewById<Button>(R.id.button_buy_episode)
        // The video screen's player is marked as needing payment before the buy is tried.
        waitUntil("the bought state") { buyVideo.isShown && video.findViewById<CellVideoView>(R.id.videoView).needPay }
        buyVideo.performClick()
        confirm()
        waitUntil("the refusal") {
            // The server's refusal text is shown as sent: 15 needed against 10 held.
            ShadowToast.getTextOfLatestToast() == "Not enough points: Premium documentary: the great migration costs 15, you have 10"
        }
        assertTrue(buyVideo.isShown)
        assertEquals(0, replyOf<ItemResponse> { api.checkBuyStatus(2, 2099, it) }!!.data!!.detailStatus)
    }

    @Test
    fun aPaidLanesReplyThatArrivesAfterTheReaderLeftIsTakenWithoutACrash() {
        // Holds the server's reply to the lane's request until the screen has been closed.
        val reply = CountDownLatch(1)
        // Blocks only the detailList request for id 4002 on the server side until the latch opens.
        server.beforeRoute = { r -> if (r.path == "detail/detailList" && r.int("id") == 4002) reply.await(); null }
        val buy = main.openFromLane(109, 4002).findViewById<Button>(R.id.button_buy_episode)
        // Removes the lane screen by its fragment tag while its request is still pending.
        main.leave(main.supportFragmentManager.fragments.last().tag!!)
        reply.countDown()
        // The late reply is still applied to the detached view without crashing.
        waitUntil("the lane's reply") { buy.text.toString() == "Buy for 10 points" }
    }
}
