/*
 * Shows the comments for a single ContentItem in a RecyclerView list. newInstance stores the item
 * in the arguments under "item", onCreate reads it back, and onViewCreated builds the adapter,
 * sets a header from the item's title and date, and then requests the comments. A successful
 * response replaces the adapter's whole list. Without an item, neither the header nor the request
 * happens.
 */
package cn.pelsarix.swahilifm.ui.fragment

import app.adapter.CommentAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.RadioApiClient
import app.api.ResultCallback
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.model.ContentItem
import cn.pelsarix.swahilifm.ui.BaseFragment
import java.util.Random
import app.model.UserSession
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import app.api.response.GetCommentResponse

class CommentFragment : BaseFragment() {

    val commentApi: RadioApiClient by inject()
    private val userSession: UserSession = get()
    private lateinit var adapter: CommentAdapter

    private lateinit var recyclerView: RecyclerView
    /**
     * Stays null when no item was passed; every use is guarded with let.
     */
    private var contentItem: ContentItem? = null

    private fun loadComments() {
        contentItem?.let {
            // Comments are fetched by the item's id, and the callback relies on the adapter
            // already being created in onViewCreated.
            commentApi.getComments(it.id, object : ResultCallback<GetCommentResponse?> {
                override fun onSuccess(response: GetCommentResponse?) {
                    response?.data?.let {
                        // Replaces the whole list rather than appending to it; a null response or
                        // null data leaves the list as it was.
                        adapter.replaceData(it)
                    }
                }

                override fun onFailure(e: Throwable?) {
                }
            })
        }
    }

    // About five in six characters are offset from 'a' or 'A', the rest are digits.
    private fun randomString(length: Int): String {
        val random = Random()
        var text = ""
        for (i in 0 until length) {
            // (nextInt(6) + 6) % 6 gives 0 to 5, so only 0 picks a digit.
            val charOrDigit: String = if ((random.nextInt(6) + 6) % 6 >= 1) {
                "char"
            } else {
                "num"
            }
            when (charOrDigit) {
                "char" -> {
                    // Picks 97 or 65 with equal odds as the base code.
                    val choice: Int = if (random.nextInt(2) % 2 == 0) 97 else 65
                    // Adding 0 to 254 gives codes from 65 to 351; for example, base 97 plus 25
                    // gives 'z', but base 97 plus 30 gives a code above 'z'.
                    text += (choice + random.nextInt(255)).toChar()
                }
                "num" -> {
                    // Appending an Int adds its decimal text, here a single digit from 0 to 9.
                    text += random.nextInt(10)
                }
            }
        }
        return text
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The cast to a nullable type means a missing "item" key simply leaves contentItem
            // null.
            contentItem = it.getSerializable("item") as ContentItem?
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_comment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(R.id.recycler_view)
        // The adapter receives the API client along with the activity.
        adapter = CommentAdapter(activity, commentApi)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(activity)
        contentItem?.let {
            adapter.setHeader(it.showTitle(), it.date)
        }

        contentItem?.let {
            val items = mutableListOf<String>()
            for (i in 0 until 100) {
                items.add(randomString(400))
            }
        }

        // Called last, so the adapter and header are in place before any response arrives.
        loadComments()
    }

    companion object {
        /**
         * A null item is stored as is, which leaves the fragment with no header and no comment
         * request.
         */
        fun newInstance(item: ContentItem?): CommentFragment {
            val fragment = CommentFragment()
            val args = Bundle()
            args.putSerializable("item", item)
            fragment.arguments = args
            return fragment
        }
    }
}
