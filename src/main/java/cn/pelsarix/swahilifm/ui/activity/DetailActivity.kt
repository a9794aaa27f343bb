/*
 * Shows one ContentItem's title and time at once, then fills the page asynchronously. The web view
 * is set up before any content can arrive. With no item extra, the holder's default URL loads
 * instead.
 */
package cn.pelsarix.swahilifm.ui.activity

import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView
import app.api.RadioApiClient
import app.api.ResultCallback
import app.api.response.GetDetailResponse
import app.login.DetailWebHolder
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.model.ContentItem
import cn.pelsarix.swahilifm.ui.BaseActivity
import cn.pelsarix.swahilifm.util.MediaContentUtils
import org.koin.android.ext.android.get

/**
 * A detail opened outside MainActivity (HandleClick's default branch): the item comes in the
 * extra "item", and its detail, as the other detail pages get it, shows in DetailWebHolder's page.
 */
class DetailActivity : BaseActivity() {

    /**
     * Created with the activity instance during construction, so it exists before onCreate calls
     * setupWebView.
     */
    private val holder = DetailWebHolder(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail)
        // Runs first so the page is set up before either loading path below.
        holder.setupWebView()
        (intent.getSerializableExtra("item") as? ContentItem)?.let { item ->
            findViewById<TextView>(R.id.textTitle).text = item.showTitle()
            findViewById<TextView>(R.id.textTime).text = MediaContentUtils.formatPublishTime(item.date)
            // The client is fetched from Koin each time the screen opens. Its reply can arrive
            // after the user has left the screen.
            get<RadioApiClient>().getDetail(item.id, object : ResultCallback<GetDetailResponse> {
                override fun onSuccess(response: GetDetailResponse?) {
                    // A null reply or null data leaves the page with no content loaded.
                    response?.data?.let { holder.loadContent(it.content) }
                }

                // Overriding onFailure drops errors, because the default onError routes them here.
                override fun onFailure(e: Throwable?) {}
            })
        } ?: holder.loadDefaultUrl()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
