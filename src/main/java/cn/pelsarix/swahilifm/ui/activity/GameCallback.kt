/*
 * Receives the result of the game-active report made by GameActivity; neither success nor error
 * changes any state.
 */
package cn.pelsarix.swahilifm.ui.activity

import app.api.ResultCallback
import app.api.response.BaseResponse

class GameCallback : ResultCallback<BaseResponse> {
    override fun onSuccess(response: BaseResponse?) {

    }

    override fun onError(e: Throwable?) {

    }
}
