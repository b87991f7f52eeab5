/*
 * Turns a successful token-endpoint body into the value of its "access_token" field and passes it
 * to the callback. A body rejected by the inherited check fails at once, on the calling thread.
 */
package app.config.data

import experiments.api.ResponseHandler
import experiments.api.ResultCallback
import org.json.JSONException
import org.json.JSONObject

internal class AccessTokenParser : ResponseHandler<String>() {
    private val className: String = AccessTokenParser::class.java.name

    override fun handleResponse(response: String?, callback: ResultCallback<String>) {
        checkResponse(response, false)?.let {
            callback.onFailure(it)
            return
        }
        // Parsing runs on a new thread, so success and format failures reach the callback off the
        // caller's thread. A missing "access_token" key throws JSONException and ends in the 1002
        // failure.
        Thread {
            try {
                val jsonObject = JSONObject(response)
                val token: String = jsonObject.getString("access_token")
                callback.onSuccess(token)
                return@Thread
            } catch (exception: JSONException) {
                // Falls through to the format error below
            }
            callback.onFailure(Throwable("1002 : Data received from server is in incorrect format."))
        }.start()
    }

    companion object
}
