/*
 * Callback for a failed rp cookie fetch, whose error argument may be null.
 */
package com.valvilio.tech.mobile.analytics

interface RpCookieErrorListener {
    fun onFetchError(error: Exception?)
}
