/*
 * Connects Retrofit's Callback to the app's ResultCallback without keeping any state, so one
 * adapter class serves calls of every reply type T.
 */
package app.api

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Hands a Retrofit result to a ResultCallback: the body on any HTTP reply (null when the reply
 * had no parsable body, e.g. a non-2xx status), the throwable on a transport or parse failure.
 */
class ForwardingCallback<T>(private val callback: ResultCallback<T>) : Callback<T> {
    override fun onResponse(call: Call<T>, response: Response<T>) {
        callback.onSuccess(response.body())
    }

    override fun onFailure(call: Call<T>, t: Throwable) {
        // Goes through onError, whose default hands the throwable on to onFailure.
        callback.onError(t)
    }
}
