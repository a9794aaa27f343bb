/*
 * Contract that ForwardingCallback feeds. The in-variance lets a ResultCallback of a supertype,
 * such as ResultCallback<Any>, stand in where a narrower result type is expected.
 */
package app.api

/**
 * Result of one asynchronous request. onSuccess gets the parsed body (null when the server sent
 * none). An implementer handles errors in either onError or onFailure: the clients call onError,
 * which hands the error on to onFailure unless it is overridden.
 */
interface ResultCallback<in T> {
    fun onSuccess(response: T?)

    fun onError(e: Throwable?) {
        onFailure(e)
    }

    /**
     * Called by the default onError. An implementer that handles neither ignores the error.
     */
    fun onFailure(e: Throwable?) {
    }
}
