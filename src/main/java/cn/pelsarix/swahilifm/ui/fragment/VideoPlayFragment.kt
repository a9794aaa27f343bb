package cn.pelsarix.swahilifm.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.detail.VideoDetailPage
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.model.ContentItem
import com.shuyu.gsyvideoplayer.GSYVideoManager
import org.koin.android.ext.android.get

/**
 * The page of one video item (HandleClick, item type 6), known by its id and title: the same
 * VideoDetailPage as DetailFragment, which loads the item's detail, and its video starts as soon
 * as the detail is shown.
 */
class VideoPlayFragment : Fragment() {

    private var presenter: VideoDetailPage? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments ?: return
        // The opened item itself when given (its paywall: isPays, integral), else one made of id and title.
        val item = args.getSerializable("item") as ContentItem? ?: ContentItem()
        item.id = args.getInt("id")
        item.title = args.getString("title") ?: ""
        activity?.let {
            presenter = VideoDetailPage(it, get(), get(), get(), get())
            presenter!!.currentItem = item
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter?.bindViews(view)
        presenter?.autoPlay = true
        presenter?.showContent()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter?.release()
        GSYVideoManager.releaseAllVideos()
    }

    companion object {
        @JvmStatic
        fun newInstance(id: Int, title: String, item: ContentItem? = null): VideoPlayFragment {
            val fragment = VideoPlayFragment()
            fragment.arguments = Bundle().apply {
                putInt("id", id)
                putString("title", title)
                putSerializable("item", item)
            }
            return fragment
        }
    }
}
