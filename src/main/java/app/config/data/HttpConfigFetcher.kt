/*
 * Sends configuration requests with OkHttp and hands back the HTTP status code and body text
 * through a StatusCallback. Headers from the BaseRequest parent are URL-encoded before they are
 * added; the headers given for each call are added as they are. Query parameters are appended to
 * the parsed endpoint, and the call runs asynchronously, so results arrive on OkHttp's worker
 * threads.
 */
package app.config.data

import experiments.api.BaseRequest
import experiments.api.StatusCallback
import java.io.IOException
import java.net.URLEncoder
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

internal class HttpConfigFetcher(productName: String, versionName: String) :
    BaseRequest (productName, versionName) {

    private val tag = HttpConfigFetcher::class.java.name
    private val httpClient: OkHttpClient = OkHttpClient.Builder().build()

    override fun request(endpoint: String, queryParams: HashMap<String, String>?, requestHeaders: HashMap<String, String>, callback: StatusCallback) {
        val builder = Request.Builder().apply {
            // Null-valued headers are skipped, and the inherited values are URL-encoded as UTF-8.
            this@HttpConfigFetcher.headers.forEach { header ->
                if(header.value != null)addHeader(header.key, URLEncoder.encode(header.value, "UTF-8"))
            }
            requestHeaders.forEach { header ->
                if(header.value != null)addHeader(header.key, header.value)
            }
        }

        // An endpoint that does not parse as a URL fails at once, and no request is sent.
        val urlBuilder = endpoint.toHttpUrlOrNull()?.newBuilder()
            ?: return callback.onFailure(Throwable("1003 : No or incorrect value provided for 'com.valvilio.pitari.PitariEndPoint' key in AndroidManifest file of the App."))
        queryParams?.forEach { (key, value) -> urlBuilder.addQueryParameter(key, value) }
        val request = builder.url(urlBuilder.build()).build()

        // Transport failures use the exception's own message when it is not blank, otherwise a
        // fixed text.
        httpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, exception: IOException) {
                val exceptionMessage = "Attempt to reach remote server has failed."
                val processCode = exception.message.takeUnless { it.isNullOrBlank() }?:exceptionMessage
                callback.onFailure(Throwable(processCode, exception))
            }

            override fun onResponse(call: Call, response: Response) {
                val jsonString = try {
                    // string() reads the whole body and closes it, and a null body gives null
                    // text. An IOException while reading is routed to the same failure path.
                    response.body?.string()
                } catch (exception: IOException) {
                    return onFailure(call, exception)
                }
                // Every status code is passed on, including non-2xx codes, so the caller decides
                // what counts as success.
                callback.onStatus(response.code, jsonString)
            }
        })
    }
}
