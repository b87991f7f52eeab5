/*
 * Abstracts callback-based GET and POST calls, each reporting a Response on success or an
 * Exception on failure; the factories build RealRatHttpClient from settings or from a supplied
 * OkHttpClient.
 */
package com.valvilio.tech.mobile.analytics

import okhttp3.OkHttpClient
import okhttp3.Response

internal abstract class RatHttpClient {

    abstract fun get(success: (Response) -> Unit, failure: (Exception) -> Unit)

    abstract fun post(body: ByteArray, success: (Response) -> Unit, failure: (Exception) -> Unit)

    internal companion object {

        fun create(url: String, shouldRetry: Boolean, timeoutMs: Int): RatHttpClient =
            RealRatHttpClient(url, shouldRetry, timeoutMs)

        internal fun create(client: OkHttpClient, url: String): RatHttpClient =
            RealRatHttpClient(client, url)
    }

}
