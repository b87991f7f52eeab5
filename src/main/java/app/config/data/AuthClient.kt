/*
 * Exchanges an authorization value for an access token by calling the given URL with that value as
 * the "authorization" header and no parameters. A 200 or 201 response goes to AccessTokenParser.
 * Any other status goes to ErrorParser, and HttpErrorCallback turns the parsed message into a
 * failure for the caller.
 */
package app.config.data

import experiments.api.BaseRequest
import experiments.api.ResponseHandler
import experiments.api.StatusCallback
import experiments.api.StringRequester

internal class AuthClient(private val httpClient: BaseRequest) : StringRequester {
    private val analyticsTag: String = AuthClient::class.java.name
    private val authTag: ResponseHandler<String> = AccessTokenParser()

    override fun request(url: String, authorization: String, callback: StringRequester.StringCallback) {
        val params = HashMap<String, String>()
        params["authorization"] = authorization

        httpClient.request(url, null, params, object : StatusCallback {
            override fun onStatus(code: Int, response: String?) {
                if (code != 200 && code != 201) {
                    ErrorParser().handleResponse(response, HttpErrorCallback(this@AuthClient, callback, code))
                } else {
                    authTag.handleResponse(response, StringCallbackAdapter(callback))
                }
            }

            override fun onFailure(error: Throwable) {
                callback.onFailure(error)
            }
        })
    }

    companion object
}
