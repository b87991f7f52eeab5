/*
 * Collects a URL path and form fields for a POST to the requester's domain. Subclasses call
 * setUrlPath and setBodyParam during init, and TokenRequester.createCall then reads url and
 * formBody.
 */
package com.valvilio.tech.mobile.push.api.requester

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl

@SuppressFBWarnings(value = ["NP_NULL_ON_SOME_PATH_FROM_RETURN_VALUE"])
open class TokenBaseRequest(api: TokenRequester) {

    private val urlBuilder: HttpUrl.Builder
    private val formBodyBuilder: FormBody.Builder = FormBody.Builder()

    init {
        // toHttpUrl throws IllegalArgumentException if domain is not a valid http or https URL.
        urlBuilder = api.domain.toHttpUrl().newBuilder()
    }

    val formBody: FormBody
        get() = formBodyBuilder.build()

    val url: String
        get() = urlBuilder.toString()

    fun setBodyParam(name: String, value: Any) {
        formBodyBuilder.add(name, value.toString())
    }

    fun setUrlPath(urlPath: String) {
        // The path is split on '/' and taken as already encoded; calling this again appends more
        // segments rather than replacing them.
        urlBuilder.addEncodedPathSegments(urlPath)
    }
}
