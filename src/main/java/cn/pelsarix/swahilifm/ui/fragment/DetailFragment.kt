/*
 * Shows the detail screen for one ContentItem by handing the work to a VideoDetailPage presenter.
 * The item and an optional auto-play flag travel in the fragment arguments, which the companion
 * factories write. onCreate builds the presenter, onViewCreated binds and fills the views, and
 * onDestroyView releases the presenter and every GSY video player.
 */
package cn.pelsarix.swahilifm.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.api.RadioApiClient
import cn.pelsarix.swahilifm.R
import cn.pelsarix.swahilifm.media.MediaManager
import cn.pelsarix.swahilifm.model.ContentItem
import com.shuyu.gsyvideoplayer.GSYVideoManager
import app.detail.VideoDetailPage
import app.model.UserSession
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import app.player.PlaybackProgressCache

/**
 * 视频详情
 */
class DetailFragment : Fragment() {

    /**
     * Stays null when onCreate finds no arguments or no activity. Every later call goes through
     * ?., so in that case the fragment only inflates its layout.
     */
    private var presenter: VideoDetailPage? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            val content = it.getSerializable("item") as ContentItem?
            val repository by inject<RadioApiClient>()
            val userSession = get<UserSession>()
            val mediaManager = get<MediaManager>()
            val playbackCache = get<PlaybackProgressCache>()
            // This inner it is the activity and shadows the arguments bundle. The presenter is
            // built only while the fragment is attached.
            activity?.let {
                presenter = VideoDetailPage(it, repository, mediaManager, userSession, playbackCache)
                presenter!!.currentItem = content
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_detail, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter?.release()
        GSYVideoManager.releaseAllVideos()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter?.bindViews(view)
        presenter?.showContent()
        // The flag comes from the same bundle as the item and defaults to false when the key is
        // absent, as with newInstance. It is assigned after showContent has run.
        presenter?.autoPlay = arguments?.getBoolean("playVideo", false) ?: false
    }

    companion object {
        fun newInstance(content: ContentItem?): DetailFragment {
            val fragment = DetailFragment()
            val args = Bundle()
            args.putSerializable("item", content)
            fragment.arguments = args
            return fragment
        }

        /**
         * Builds the same bundle as newInstance, plus the playVideo key that onViewCreated copies
         * into the presenter's autoPlay.
         */
        fun newInstanceAndPlay(content: ContentItem?, play: Boolean): DetailFragment {
            val fragment = DetailFragment()
            val args = Bundle()
            args.putSerializable("item", content)
            args.putBoolean("playVideo", play)
            fragment.arguments = args
            return fragment
        }
    }
}
