/*
 * Gathers parameters and path segments for one push-server call, with the client's domain as the
 * base URL. build then turns them into an OkHttp Request. Parameters keep their insertion order,
 * and a later value under the same name replaces the earlier one.
 */
package com.valvilio.tech.mobile.push.api

import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request

/**
 * One call of the push server for the device of the given client: POST with a form body unless
 * the method is GET, whose parameters go in the query. Every call carries the device id.
 */
open class PnpBaseRequest(method: String?, api: PnpClient) {

    constructor(api: PnpClient) : this(null, api)

    /**
     * A null method, as the single-argument constructor passes, becomes POST.
     */
    private val method: String = method ?: "POST"
    private val urlBuilder: HttpUrl.Builder = api.domain.toHttpUrl().newBuilder()
    private val params = LinkedHashMap<String, String>()

    init {
        // Added in init, so deviceid is always the first parameter, and a null device id adds
        // nothing.
        api.deviceId?.let { setBodyParam("deviceid", it) }
    }

    fun setBodyParam(name: String, value: Any) {
        params[name] = value.toString()
    }

    fun setUrlPath(urlPath: String) {
        // Segments are taken as already encoded and append after earlier ones: "a/b" and then "c"
        // give the path /a/b/c.
        urlBuilder.addEncodedPathSegments(urlPath)
    }

    internal fun build(accessToken: String?): Request {
        val builder = Request.Builder()
        if (method == "GET") {
            params.forEach { (name, value) -> urlBuilder.addQueryParameter(name, value) }
            builder.get()
        } else {
            val form = FormBody.Builder()
            params.forEach { (name, value) -> form.add(name, value) }
            builder.method(method, form.build())
        }
        // The token is sent as the whole header value, with no scheme prefix added.
        accessToken?.let { builder.addHeader("Authorization", it) }
        return builder.url(urlBuilder.build()).build()
    }
}
