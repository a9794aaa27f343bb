/*
 * Gives BaseResponse calls the Callback that Retrofit's enqueue requires, and throws away
 * everything it receives.
 */
package app.api

import app.api.response.BaseResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * For fire-and-forget requests whose outcome nobody reads: success and failure are both dropped.
 */
class NoOpCallback : Callback<BaseResponse> {
    override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
    }

    /**
     * Transport and parse errors disappear here without any logging.
     */
    override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
    }
}
