/*
 * Shows the stored listening history in a RecyclerView and lets the user check and delete entries
 * in an edit mode. onViewCreated binds the views, wires both bottom buttons to onClick, builds the
 * HistoryAdapter and fills it through loadHistory. toggleEditMode flips the adapter's editMode and
 * shows the bottom bar, and updateDeleteButton reflects how many rows are checked. onClick removes
 * rows from both the ContentItemDao and the adapter, then leaves edit mode. The empty tip and the
 * host activity's top-right control are kept in step with whether any rows remain.
 */
package cn.pelsarix.swahilifm.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.HistoryAdapter
import app.api.RadioApiClient
import app.dao.ContentItemDao
import cn.pelsarix.swahilifm.MainActivity
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.media.MediaManager
import cn.pelsarix.swahilifm.ui.BaseFragment
import androidx.core.content.ContextCompat
import org.koin.android.ext.android.inject

class HistoryFragment : BaseFragment(), View.OnClickListener {

    companion object {

        @JvmStatic
        fun create(): HistoryFragment {

            return HistoryFragment()
        }
    }

    lateinit var recyclerView: RecyclerView
    lateinit var adapter: HistoryAdapter
    lateinit var imageTip: ImageView
    lateinit var textTip: TextView
    lateinit var viewBottomFunction: LinearLayout
    lateinit var buttonEmpty: TextView
    lateinit var buttonDelete: TextView


    val mediaManager: MediaManager by inject()
    val repository: RadioApiClient by inject()
    val historyStore = ContentItemDao()


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_history, container, false)

    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        recyclerView = view.findViewById(R.id.recycler_view)
        textTip = view.findViewById(R.id.text_empty)
        imageTip = view.findViewById(R.id.image_empty)
        viewBottomFunction = view.findViewById(R.id.view_bottom_function)

        buttonDelete = view.findViewById(R.id.button_delete)
        buttonDelete.setOnClickListener(this)

        buttonEmpty = view.findViewById(R.id.button_empty)
        buttonEmpty.setOnClickListener(this)

        adapter = HistoryAdapter(activity, this, mediaManager, repository)

        val lm = LinearLayoutManager(activity)
        this.recyclerView.layoutManager = lm
        this.recyclerView.adapter = adapter
        // Runs last because it fills the adapter and changes the tip views, so all of them must
        // already be assigned.
        loadHistory()

    }


    override fun onClick(view: View?) {

        when (view) {
            buttonEmpty -> {
                // The store is cleared before the adapter, so the data and the list both end up
                // empty.
                historyStore.deleteAll()
                adapter.clearItems()
                showEmptyTip()
                getMainActivity()?.setTopRightVisible(false)
            }
            buttonDelete -> {
                // Checked rows are removed from the store, then from the adapter. The empty tip
                // appears only if nothing is left: with 3 rows and all 3 checked, the count drops
                // to 0 and the tip is shown.
                historyStore.removeItems(adapter.getCheckedItems())
                adapter.removeChecked()
                if (adapter.getItemCount() == 0) {
                    showEmptyTip()
                    getMainActivity()?.setTopRightVisible(false)
                }
            }
        }

        // Runs after either button and for any other view passed in. Every click therefore leaves
        // edit mode, resets the top-right label and hides the bottom bar.
        adapter.editMode = false
        adapter.notifyDataSetChanged()
        getMainActivity()?.setTopRightText(getString(R.string.edit))
        viewBottomFunction.visibility = View.GONE

    }


    /**
     * 加载历史数据
     */
    fun loadHistory() {

        // A null result returns at once and leaves the views as inflated. An empty list only hides
        // the top-right control and does not touch the tips.
        val list = historyStore.queryByLastModified(false) ?: return

        if (list.isNotEmpty()) {
            textTip.visibility = View.GONE
            imageTip.visibility = View.GONE
            adapter.replaceItems(list)
        } else {
            getMainActivity()?.setTopRightVisible(false)
        }

    }

    fun showEmptyTip() {
        textTip.visibility = View.VISIBLE
        imageTip.visibility = View.VISIBLE
    }


    /**
     * 切换模式
     */
    fun toggleEditMode(): Boolean {
        // notifyDataSetChanged rebinds every row so that each one redraws in the new mode.
        adapter.editMode = !adapter.editMode
        adapter.notifyDataSetChanged()
        viewBottomFunction.visibility =
            if (adapter.editMode) View.VISIBLE else View.GONE
        // On entering edit mode, old checks are cleared and the delete button starts from a count
        // of 0.
        if (adapter.editMode) {
            adapter.uncheckAll()
            buttonDelete.isEnabled = false
            updateDeleteButton(0)
        }
        return adapter.editMode
    }


    /**
     * 更新删除按钮文字
     */
    fun updateDeleteButton(checkedCount: Int) {

        // Zero disables the button and uses the plain label. For example, 2 gives the delete_
        // string formatted with 2, in red and enabled.
        if (checkedCount == 0) {
            buttonDelete.text = getString(R.string.delete)
            buttonDelete.setTextColor(ContextCompat.getColor(buttonDelete.context, R.color.subTextColor))
            buttonDelete.isEnabled = false
        } else {
            buttonDelete.text = getString(R.string.delete_, checkedCount)
            buttonDelete.setTextColor(ContextCompat.getColor(buttonDelete.context, R.color.red))
            buttonDelete.isEnabled = true
        }

    }


}
