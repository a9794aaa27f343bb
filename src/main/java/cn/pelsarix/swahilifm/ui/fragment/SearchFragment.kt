/*
 * Runs a keyword search screen that swaps one RecyclerView between two adapters: the saved history
 * while the input is empty and the paged results otherwise. A keyboard action or a tap on a
 * history entry goes through search, which records the keyword in both the stored history and the
 * history adapter, resets to page 1 and replaces the results. A scroll listener then calls
 * loadNextPage near the bottom, which appends further pages using the page, keyword, isLoading and
 * hasMore fields it shares with search. Deleting a history entry removes it from the adapter and
 * the store.
 */
package cn.pelsarix.swahilifm.ui.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.NewsLaneAdapter
import app.adapter.SearchHistoryAdapter
import app.api.RadioApiClient
import app.api.ResultCallback
import app.api.response.GetSearchResponse
import app.dao.SearchHistoryDao
import app.model.UserSession
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.media.MediaManager
import cn.pelsarix.swahilifm.ui.BaseFragment
import cn.pelsarix.swahilifm.util.StatisticsUtil
import org.koin.android.ext.android.get
import androidx.core.content.ContextCompat
import app.listener.ItemClickListener
import toast.ToastUtil

class SearchFragment : BaseFragment() {

    companion object {

        @JvmStatic
        fun newInstance(): SearchFragment {
            return SearchFragment()
        }
    }

    private lateinit var editSearch:EditText
    private lateinit var buttonClearSearch: TextView
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: NewsLaneAdapter
    private lateinit var searchHistoryAdapter: SearchHistoryAdapter
    private lateinit var progressBar: ProgressBar
    /**
     * Resolved from the Koin container when the fragment is constructed, so these definitions must
     * be registered before it is created.
     */
    private val mediaManager: MediaManager = get()
    private val searchRepository: RadioApiClient = get()
    private val searchHistory = SearchHistoryDao()
    /**
     * Page number sent to the API: search resets it to 1, loadNextPage increments it and rolls it
     * back on error.
     */
    private var page = 1
    /**
     * Last submitted keyword, reused by loadNextPage so later pages match the first one.
     */
    private var keyword = ""
    private var hasMore = true
    private var lastVisibleItem = 0
    private var totalItemCount = 0
    private var visibleThreshold = 5
    private var isLoading = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_search, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(R.id.recycler_view)
        val itemDecoration = DividerItemDecoration(recyclerView.context,
            DividerItemDecoration.VERTICAL)
        // The !! makes a missing divider drawable throw while the view is being created.
        itemDecoration.setDrawable(ContextCompat.getDrawable(recyclerView.context, R.drawable.divider_inset)!!)
        recyclerView.addItemDecoration(itemDecoration)

        editSearch = view.findViewById(R.id.edit_search)

        editSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Emptying the input returns to history only when the history adapter holds more
                // than one item; otherwise the results adapter stays attached. Any non-empty text
                // shows the results adapter, even before a search is submitted.
                if (TextUtils.isEmpty(editSearch.text.toString())) {
                    if (searchHistoryAdapter.itemCount > 1) {
                        recyclerView.adapter = searchHistoryAdapter
                    }
                } else {
                    recyclerView.adapter = adapter
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        // Fires for every editor action id, not only a search key.
        editSearch.setOnEditorActionListener(this::onSearchAction)

        buttonClearSearch = view.findViewById(R.id.button_clear_search)
        buttonClearSearch.setOnClickListener(this::onClearClick)

        progressBar = view.findViewById(R.id.progressBar)

        val userSession: UserSession = get()
        adapter = NewsLaneAdapter(
            activity,
            userSession,
            mediaManager,
            searchRepository
        )
        adapter.favoriteEnabled = false
        val layoutManager = LinearLayoutManager(activity)
            recyclerView.layoutManager = layoutManager

        // Get search history data
        searchHistoryAdapter = SearchHistoryAdapter()
        searchHistoryAdapter.clickListener = historyClickListener
        // History is the starting adapter; the list is hidden when the stored history is empty,
        // and its visibility is left as is when the query returns null.
        recyclerView.adapter = searchHistoryAdapter
        val historyList = searchHistory.queryByCreateDate(false)
        historyList?.let {
            if(historyList.isNotEmpty()) {
                searchHistoryAdapter.replaceItems(it)
                recyclerView.visibility = View.VISIBLE
            } else{
                recyclerView.visibility = View.GONE
            }
        }

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                totalItemCount = layoutManager.itemCount
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // This triggers once the last visible position is within visibleThreshold of the
                // end. For example, with 20 items it fires when position 15 is visible (20 <= 15 +
                // 5). isLoading blocks duplicate requests while one is in flight, and hasMore
                // stops paging after an empty page. Only the results list pages.
                if (recyclerView.adapter == adapter && !isLoading
                    && totalItemCount <= (lastVisibleItem + visibleThreshold) && hasMore) {
                    // Load the next page once the list is scrolled close to its end
                    loadNextPage()
                }
            }
        })
    }

    /**
     * Blank input shows a toast instead of searching. Returning false leaves the event unconsumed,
     * so the editor's default action handling still runs.
     */
    private fun onSearchAction(
        v: TextView,
        actionId: Int,
        event: KeyEvent?
    ): Boolean {
        val text = editSearch.text.toString()
        if(!TextUtils.isEmpty(text)) {
            search(text)
        } else {
            activity?.let {
                val s = getString(R.string.empty_field)
                ToastUtil.makeText(it, s, Toast.LENGTH_SHORT).show()
            }
        }
        return false
    }

    private fun onClearClick(view: View) {
        // Clearing fires the TextWatcher, which switches back to the history adapter when it has
        // more than one item.
        editSearch.text.clear()
    }

    /**
     * Starts a new search from page 1; on success replaceItems discards the previous keyword's
     * results.
     */
    fun search(keyword:String) {
        page = 1
        recyclerView.adapter = adapter
        recyclerView.visibility = View.VISIBLE
        // The store and the adapter are both updated, so the history list stays in step without
        // reloading it from the store.
        searchHistory.addKeyword(keyword)
        searchHistoryAdapter.addKeyword(keyword)
        progressBar.visibility = View.VISIBLE
        StatisticsUtil.reportSearch(context, keyword)
        // Stored so loadNextPage requests later pages for this same keyword.
        this.keyword = keyword

        searchRepository.search(keyword, page, object : ResultCallback<GetSearchResponse> {
            override fun onSuccess(response: GetSearchResponse?) {
                progressBar.visibility = View.GONE
                // A null response or null data leaves the current items and hasMore unchanged.
                response?.data?.let {
                    // Paging is re-enabled only when the first page of a new search has results;
                    // a search that finds nothing empties the list.
                    hasMore = it.isNotEmpty()
                    adapter.replaceItems(it)
                }
            }

            // On failure the previous results and hasMore stay as they were.
            override fun onError(e: Throwable?) {
                progressBar.visibility = View.GONE
                activity?.let {
                    val s = getString(R.string.net_error)
                    ToastUtil.makeText(it, s, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    fun loadNextPage() {
        // Advanced before the request: after page 1 has loaded, the first near-end scroll asks for
        // page 2.
        page++
        isLoading = true
        searchRepository.search(keyword, page, object : ResultCallback<GetSearchResponse> {
            override fun onSuccess(response: GetSearchResponse?) {
                isLoading = false
                progressBar.visibility = View.GONE
                response?.data?.let {
                    // An empty page turns hasMore off, which stops paging until a later search
                    // gets a non-empty first page.
                    if(it.isNotEmpty()) {
                        adapter.addItems(it)
                    } else {
                        activity?.let {
                            val s = getString(R.string.no_more_data)
                            ToastUtil.makeText(it, s, Toast.LENGTH_SHORT).show()
                        }
                        hasMore = false
                    }
                }
            }

            override fun onError(e: Throwable?) {
                isLoading = false
                progressBar.visibility = View.GONE
                activity?.let {
                    val s = getString(R.string.net_error)
                    ToastUtil.makeText(it, s, Toast.LENGTH_SHORT).show()
                }
                // Undoes the increment so the failed page is asked for again: a failed page 3
                // leaves page at 2, and the next near-end scroll requests 3 again.
                page--
            }
        })
    }

    /**
     * Blank keywords are ignored. A click whose view has the tag "delete" removes the entry; any
     * other click fills the input with the keyword and searches it.
     */
    private val historyClickListener = object : ItemClickListener {
        override fun onItemClick(view: View?, position: Int) {
            val keyword = searchHistoryAdapter.getKeyword(position)
            if(!TextUtils.isEmpty(keyword)) {
                if(view?.tag == "delete") {
                    searchHistoryAdapter.removeItem(position)
                    searchHistory.deleteKeyword(keyword)
                    // The list hides once the count falls to one, the same threshold the
                    // TextWatcher uses before it shows history.
                    if(searchHistoryAdapter.itemCount == 1) {
                        recyclerView.visibility = View.GONE
                    }
                } else {
                    // setText fires the TextWatcher first, which attaches the results adapter;
                    // search then attaches it again and runs the query.
                    editSearch.setText(keyword)
                    search(keyword)
                }
            }
        }
    }
}
