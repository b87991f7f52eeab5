/*
 * Sends HTTP GET and POST requests asynchronously to one fixed URL through OkHttp, handing the
 * response or the error to the caller's lambdas through HttpCallback. By default the client is
 * built with the given retry setting, a cookie jar over the default CookieHandler and an optional
 * connect timeout, while the secondary constructor lets a prepared client be supplied instead.
 */
package com.valvilio.tech.mobile.analytics

import com.valvilio.tech.mobile.sdkutils.network.HttpCallback
import java.net.CookieHandler
import java.util.concurrent.TimeUnit
import okhttp3.JavaNetCookieJar
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * Concrete implementation for [RatHttpClient].
 */
internal class RealRatHttpClient(
    private val url: String,
    shouldRetry: Boolean = false,
    timeoutMs: Int = -1
) : RatHttpClient() {
    /**
     * The property initializer runs inside the primary constructor first, so the supplied client
     * replaces a default-built one, and the retry and timeout settings have no effect.
     */
    constructor(client: OkHttpClient, url: String) : this(url) {
        this.client = client
    }

    /**
     * A negative timeoutMs keeps OkHttp's default connect timeout.
     */
    private var client: OkHttpClient =
        OkHttpClient.Builder()
            .retryOnConnectionFailure(shouldRetry)
            .cookieJar(JavaNetCookieJar(CookieHandler.getDefault()))
            .apply { if (timeoutMs >= 0) connectTimeout(timeoutMs.toLong(), TimeUnit.MILLISECONDS) }
            .build()

    override fun get(success: (Response) -> Unit, failure: (Exception) -> Unit) {
        val request = Request.Builder()
            .url(url)
            .build()

        client.newCall(request).enqueue(HttpCallback(success, failure))
    }

    override fun post(
        body: ByteArray,
        success: (Response) -> Unit,
        failure: (Exception) -> Unit
    ) {
        // The body bytes are sent unchanged, labelled as UTF-8 plain text.
        val requestBody = body.toRequestBody("text/plain; charset=UTF-8".toMediaTypeOrNull())
        val request = Request.Builder()
            .url(url)
            .post(requestBody)
            .build()

        client.newCall(request).enqueue(HttpCallback(success, failure))
    }
}
