package com.valvilio.tech.mobile.analytics

import android.content.Context

import java.net.HttpCookie

internal abstract class RpCookieFetcher {

    /**
     * Obtain the RP cookie from the backend service and send back value of the cookie on callback.
     * @param callback is a function that will receive RP cookie from backend.
     * @param fetchError is an option callback function returning any exception while fetching cookie.
     */
    abstract fun getRpCookie(callback: (HttpCookie?) -> Unit, fetchError: ((Exception) -> Unit)? = null)

    companion object {

        /**
         * Get RpCookieFetcher instance to connect to the backend service via the url
         * @param context is the Application context
         * @param url is the base URL for the backend server
         */
        fun getInstance(context: Context, url: String): RpCookieFetcher {
            // Callers see only the abstract type; the instance comes from RealRpCookieFetcher.
            return RealRpCookieFetcher.getInstance(context, url)
        }
    }

    /**
     * The store used for RP cookies, including the one kept across restarts.
     */
    internal abstract fun getCookieStore(): RpCookieStore

}
