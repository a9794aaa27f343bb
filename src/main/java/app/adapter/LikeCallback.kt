/*
 * Applies a server-confirmed like toggle to one content row: on a response with status 1 it flips
 * the item's liked flag, adds or deletes the local like record, moves praiseNums by one and
 * redraws the row at the position captured when it was clicked.
 */
package app.adapter

import app.api.ResultCallback
import app.api.response.BaseResponse
import app.model.LikeNewsRecord
import cn.pelsarix.swahilifm.model.ContentItem

internal class LikeCallback(
    private val item: ContentItem,
    private val adapter: ContentAdapter,
    private val position: Int
) : ResultCallback<BaseResponse> {

    override fun onSuccess(response: BaseResponse?) {
        if (response != null) {
            // Null responses, other statuses and failures leave the item and the records
            // unchanged.
            if (response.status == 1) {
                item.liked = !item.liked
                val likeNewsRecord = LikeNewsRecord()
                var praiseNums = item.praiseNums
                likeNewsRecord.newsId = item.id
                if (item.liked) {
                    adapter.likeRecordDao.add(likeNewsRecord)
                    ++praiseNums
                } else {
                    adapter.likeRecordDao.deleteByNewsId(item.id)
                    --praiseNums
                }
                item.praiseNums = praiseNums
                adapter.notifyItemChanged(position)
            }
        }
    }

    override fun onFailure(t: Throwable?) {}
}
