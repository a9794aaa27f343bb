package app.detail

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.AppTestRunner
import app.api.RadioApiClient
import app.api.response.NewsCountResponse
import app.api.response.GetCommentResponse
import app.api.response.GetProgramResponse
import app.dao.DingRecordDao
import app.launchToMain
import app.replyOf
import app.signInUser
import app.startStandIn
import app.waitUntil
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.ui.fragment.CommentFragment
import cn.pelsarix.swahilifm.util.HandleClick
import comment.CommentDialog
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(AppTestRunner::class)
class CommentsTest {

    @Test
    fun theLiveScreenPostsAComment_refusesAnEmptyOne_andItsCommentListDingsEachCommentOnce() {
        val server = startStandIn()
        try {
            val main = launchToMain()
            DingRecordDao().deleteAll()   // the database outlives one test's app
            server.signInUser(main, name = "Reader")
            val api = KoinContextHandler.get().get<RadioApiClient>()
            // Takes item 6001 from lane 101's reply, so the click handler gets the same model the
            // home lane would pass it.
            val live = replyOf<GetProgramResponse> { api.getLaneDetail(101, 0, 1, it) }!!.data!!.data.first { it.id == 6001 }
            HandleClick.handleItemClick(main, live)
            // Runs pending main-thread work so the fragment transaction commits before
            // fragments.last() is read.
            shadowOf(main.mainLooper).idle()
            val screen = main.supportFragmentManager.fragments.last().requireView()

            // Each call opens a fresh dialog, and getLatestDialog returns the one just shown.
            fun send(text: String) {
                screen.findViewById<View>(R.id.button_comment).performClick()
                val dialog = ShadowDialog.getLatestDialog() as CommentDialog
                dialog.findViewById<EditText>(R.id.edit_comment).setText(text)
                dialog.findViewById<View>(R.id.button_send_comment).performClick()
            }
            // Text made only of spaces counts as empty. It is refused with the empty_field toast.
            send("  ")
            assertEquals(main.getString(R.string.empty_field), ShadowToast.getTextOfLatestToast())
            send("Great debate tonight")
            // "1 on this item" shows that the blank attempt never reached the server.
            waitUntil("the post") { ShadowToast.getTextOfLatestToast() == "Comment posted (1 on this item)" }
            val posted = replyOf<GetCommentResponse> { api.getComments(6001, it) }!!.data!!
            assertEquals(listOf("Great debate tonight" to "Reader"), posted.map { it.content to it.nickName })
            // Counter type 3 is the comment report for the item. The report may arrive after the
            // toast, so the test polls.
            waitUntil("the comment report") { replyOf<NewsCountResponse> { api.getLikeNewsNumber(6001, 3, it) }!!.data!!.count == 1 }

            screen.findViewById<View>(R.id.button_comments).performClick()
            shadowOf(main.mainLooper).idle()
            val list = (main.supportFragmentManager.fragments.last() as CommentFragment).requireView()
            val rows = list.findViewById<RecyclerView>(R.id.recycler_view)
            // The list holds two rows, but only one comment was posted: the comment sits at index
            // 1 and row 0 is something else.
            waitUntil("the comment list") { rows.adapter!!.itemCount == 2 && rows.childCount == 2 }
            val row = rows.getChildAt(1)
            assertEquals("Great debate tonight", row.findViewById<TextView>(R.id.text_content).text.toString())

            // Re-reads child 1 each time, because the row view may be rebound after a like.
            fun dings() = rows.getChildAt(1).findViewById<TextView>(R.id.text_like_num).text.toString()
            row.findViewById<View>(R.id.button_like).performClick()
            waitUntil("the ding") { ShadowToast.getTextOfLatestToast() == "Liked (1)" && dings() == "1" }
            rows.getChildAt(1).findViewById<View>(R.id.button_like).performClick()
            waitUntil("the second ding") { ShadowToast.getTextOfLatestToast() == "You already liked this comment" }
            assertEquals("1", dings())
            // Two taps leave exactly one local record, keyed by news id and comment id.
            assertEquals(listOf(6001 to posted[0].commentId), DingRecordDao().queryAll().map { it.newsId to it.commentId })
            // The server counted the comment's like once.
            assertEquals(1, replyOf<GetCommentResponse> { api.getComments(6001, it) }!!.data!![0].dingNum)
        } finally {
            server.stop()
        }
    }
}
