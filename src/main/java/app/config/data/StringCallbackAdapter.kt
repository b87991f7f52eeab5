/*
 * Adapts a ResultCallback<String> to a StringRequester.StringCallback, forwarding success and
 * failure unchanged so result-based code can report to the requester.
 */
package app.config.data

import experiments.api.ResultCallback
import experiments.api.StringRequester

/**
 * Hands a parsed string (the access token) on to a StringRequester's callback.
 */
internal class StringCallbackAdapter(private val callback: StringRequester.StringCallback) : ResultCallback<String> {

    override fun onSuccess(result: String) {
        callback.onSuccess(result)
    }

    override fun onFailure(error: Throwable) {
        callback.onFailure(error)
    }
}
