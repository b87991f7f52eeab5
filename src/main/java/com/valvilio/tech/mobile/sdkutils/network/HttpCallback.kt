/*
 * Adapts OkHttp's async Callback to two functions. A response goes to success and a transport
 * failure goes to failure.
 */
package com.valvilio.tech.mobile.sdkutils.network

import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * OkHttp callback that hands the response, or the failure, to the given functions. The response
 * is closed once success returns.
 */
class HttpCallback(
    private val success: (Response) -> Unit,
    private val failure: (Exception) -> Unit
) : Callback {

    override fun onResponse(call: Call, response: Response) {
        // use closes the response after success returns or throws, so success must read the body
        // before returning.
        response.use(success)
    }

    override fun onFailure(call: Call, e: IOException) {
        failure(e)
    }
}
