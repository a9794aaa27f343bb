/*
 * Shows a comment list in a RecyclerView with one header row at position 0 holding a title and
 * time, followed by one row per comment, so adapter position p maps to dataSource index p - 1.
 * replaceData runs incoming comments through the DingRecordDao so ones already liked arrive
 * marked. A tap on a comment row goes through clickListener, which asks the RadioApiClient to
 * register a like. On a status of 1 it stores a DingRecord, raises the like count and rebinds that
 * row.
 */
package app.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import app.api.RadioApiClient
import app.api.ResultCallback
import app.api.response.BaseResponse
import app.dao.DingRecordDao
import app.model.CommentItem
import app.model.DingRecord
import app.viewholder.CommentHolder
import app.viewholder.TitleTimeHolder
import cn.pelsarix.swahilifm.R
import app.listener.ItemClickListener

/**
 * 评论列表的adapter
 */
class CommentAdapter(
        private val activity: Activity?,
        private val networkManager: RadioApiClient
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds comments only; the header is not in this list, which is why the count and every lookup
     * are offset by one.
     */
    private val dataSource = ArrayList<CommentItem>()
    private var title: String = ""
    private var time: String = ""
    fun replaceData(list: List<CommentItem>) {
        dataSource.clear()

        // 给已点赞过的评论标记点亮
        dataSource.addAll(dingRecordDao.markDinged(list))
        notifyDataSetChanged()
    }

    fun setHeader(title: String, time: String) {
        this.title = title
        this.time = time
        // The header always sits at position 0, so only that row is rebound.
        notifyItemChanged(0)
    }

    override fun getItemCount(): Int {
        // One extra row for the header, so an empty list still gives a count of 1, the header
        // alone.
        return dataSource.size + 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is TitleTimeHolder) {
            holder.bind(title, time)
        } else if (holder is CommentHolder) {
            // Guards against index -1 if a comment holder is bound at position 0; for example,
            // position 3 binds dataSource[2].
            if (position - 1 >= 0) {
                holder.bind(dataSource[position - 1])
            }
        }


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        // View type 0 comes from getItemViewType for position 0 only; every other type builds a
        // comment row that shares clickListener.
        if (viewType == 0) {
            val headerView = LayoutInflater.from(parent.context).inflate(R.layout.item_comment_head, parent, false)
            holder = TitleTimeHolder.FACTORY.create(headerView)
        } else {
            val bodyView = LayoutInflater.from(parent.context).inflate(R.layout.item_comment, parent, false)
            holder = CommentHolder.FACTORY.create(bodyView, clickListener)
        }
        return holder
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) 0 else 1
    }

    /**
     * Property initializers run in declaration order during construction, so this and
     * clickListener exist before replaceData or onCreateViewHolder can be called.
     */
    private val dingRecordDao = DingRecordDao()

    private val clickListener = object : ItemClickListener {
        override fun onItemClick(view: View?, position: Int) {
            // 点赞
            if (position - 1 >= 0 && position - 1 < dataSource.size) {
                // Held so the callback, which arrives later, updates the object that was tapped
                // rather than whatever then sits at this index.
                val comment = dataSource[position - 1]
                networkManager.dingComment(
                        dataSource[position - 1].newsId,
                        dataSource[position - 1].commentId,
                        object : ResultCallback<BaseResponse> {
                            override fun onSuccess(response: BaseResponse?) {
                                // The server message is shown for every reply, whatever its
                                // status.
                                Toast.makeText(activity, response?.message, Toast.LENGTH_SHORT).show()
                                if (response?.status == 1) {
                                    // 成功，存标记让按钮变点亮
                                    val record = DingRecord()
                                    record.newsId = comment.newsId
                                    record.commentId = comment.commentId
                                    record.order = System.currentTimeMillis().toInt()
                                    dingRecordDao.add(record)

                                    // 数目加1
                                    comment.dingNum++
                                    comment.liked = true
                                    // Notify with the comment's adapter position now, its
                                    // dataSource index plus one for the header. A comment no
                                    // longer listed gives 0, the header.
                                    notifyItemChanged(dataSource.indexOf(comment) + 1)
                                }
                            }

                            override fun onError(e: Throwable?) {
                                // On a network error the list and counts stay unchanged.
                                Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show()
                            }
                        })
            }
        }
    }
}
