/*
 * Builds a readable error from a JSON error body and returns it to the callback as a Throwable
 * through onSuccess, so success here means error text was found, not that the request worked.
 * Parsing runs on a new thread. An input rejected by the inherited check fails at once, and a body
 * that is not JSON or yields no text fails with the generic 1001 error.
 */
package app.config.data

import experiments.api.ResponseHandler
import experiments.api.ResultCallback
import org.json.JSONException
import org.json.JSONObject

internal class ErrorParser : ResponseHandler<Throwable>() {
    private val className: String = ErrorParser::class.java.name

    override fun handleResponse(response: String?, callback: ResultCallback<Throwable>) {
        checkResponse(response, true)?.let {
            callback.onFailure(it)
            return
        }
        Thread {
            try {
                val jsonObject = JSONObject(response)
                val message : String = jsonObject.optString("message")
                var result = ""
                // Pieces are joined with " : " in the order status, error, then message, or
                // error_description when message is blank. For example, status "400", error
                // "invalid_grant", no message and error_description "expired" give "400 :
                // invalid_grant : expired".
                result = jsonObject.optString("status").run {
                    if (isBlank()) "" else {
                        result = this
                        this
                    }
                }
                jsonObject.optString("error").run {
                    if (!isBlank()) {
                        result = run {
                            if (result.isBlank()) {
                                this
                            } else {
                                "$result : $this"
                            }
                        }
                    }
                }
                if (!message.isBlank()) {
                    result  = if (result.isBlank()) {
                        message
                    } else {
                        "$result : $message"
                    }
                }
                // error_description is read only when message is blank, so a body that has both
                // keeps just message.
                if (message.isBlank()) {
                    jsonObject.optString("error_description").run {
                        if (!isBlank()) {
                            result = run {
                                if (result.isBlank()) {
                                    this
                                } else {
                                    "$result : $this"
                                }
                            }
                        }
                    }
                }
                if (!result.isBlank()) {
                    callback.onSuccess(Throwable(result))
                    return@Thread
                }
            } catch (e: JSONException) {
                // Falls through to the generic server error below
            }
            callback.onFailure(Throwable("1001 : Unspecified server error occurred."))
        }.start()
    }

    companion object
}
