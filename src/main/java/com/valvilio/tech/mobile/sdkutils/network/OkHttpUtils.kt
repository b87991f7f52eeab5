/*
 * Adds an application interceptor that stamps fixed headers on every request of the built client.
 */
package com.valvilio.tech.mobile.sdkutils.network

import okhttp3.OkHttpClient

object OkHttpUtils {

    /** Adds an interceptor that sets the given headers on every request. */
    @JvmStatic
    fun addHeaderInterceptor(builder: OkHttpClient.Builder, vararg headers: Pair<String, String>): OkHttpClient.Builder =
        builder.addInterceptor { chain ->
            val request = chain.request().newBuilder()
            // header() replaces any value the request already had for that name, so these headers
            // win over earlier ones.
            headers.forEach { (name, value) -> request.header(name, value) }
            chain.proceed(request.build())
        }
}
