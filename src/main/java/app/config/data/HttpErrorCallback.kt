/*
 * Adapts ErrorParser's result to a string callback: a parsed error message and a parsing failure
 * both reach the caller through onFailure.
 */
package app.config.data

import experiments.api.ResultCallback
import experiments.api.StringRequester

internal class HttpErrorCallback constructor(private val client: AuthClient, private val callback: StringRequester.StringCallback, private val statusCode: Int) : ResultCallback<Throwable> {

    override fun onSuccess(parsed: Throwable) {
        callback.onFailure(parsed)
    }

    override fun onFailure(e: Throwable) {
        callback.onFailure(e)
    }

}
