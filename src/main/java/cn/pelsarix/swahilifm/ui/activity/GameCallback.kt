package cn.pelsarix.swahilifm.ui.activity

import api.ApiCallback
import app.api.response.BaseResponse

class GameCallback : ApiCallback<BaseResponse> {
    override fun onSuccess(response: BaseResponse?) {

    }

    override fun onError(e: Throwable?) {

    }
}
