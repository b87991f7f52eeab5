/*
 * Supplies the rp cookie, first from the store of the process-wide default cookie handler and
 * otherwise through an HTTP request followed by a second look at that store. Constructing a
 * fetcher installs its cookie manager as that default handler. The companion keeps one shared
 * instance, keyed by URL.
 */
package com.valvilio.tech.mobile.analytics

import android.content.Context
import java.net.CookieHandler
import java.net.CookieManager
import java.net.HttpCookie
import java.net.URI

/**
 * Default implementation of [RpCookieFetcher].
 */
internal class RealRpCookieFetcher(
    context: Context,
    private val url: String,
    client: RatHttpClient? = null,
    private val cookieManager: RpCookieManager = RpCookieManager(url, context)
) : RpCookieFetcher() {

    init {
        // This replaces the JVM-wide default handler, so every new fetcher redirects cookie
        // handling for the whole process.
        CookieHandler.setDefault(cookieManager)
    }

    private var client = client ?: RatHttpClient.create(url, true, 10000)

    companion object {
        private var instance: RealRpCookieFetcher? = null

        /**
         * @param url
         * @return if currently held instance is valid, returns it otherwise creates new one.
         */
        fun getInstance(context: Context, url: String): RpCookieFetcher {
            // A different URL builds a fresh fetcher, which also installs a new default cookie
            // manager, while the same URL reuses the cached instance.
            if (instance == null || instance?.url != url) {
                instance = RealRpCookieFetcher(context, url)
            }
            return instance as RealRpCookieFetcher
        }
    }

    /**
     * Looks up the rp cookie in the default [CookieManager]'s store.
     * @return the rp cookie or null if none such exists
     */
    internal fun getRpCookieFromStore(): HttpCookie? {
        val cookieMgr = CookieHandler.getDefault()
        if (cookieMgr is CookieManager) {
            val store = cookieMgr.cookieStore
            try {
                store.get(URI.create(url)).forEach {
                    // The name is matched ignoring case, so RP also counts, and the first match
                    // wins.
                    if (it.name.equals("rp", true)) {
                        return it
                    }
                }
            } catch (e: IllegalArgumentException) {
                // URI.create rejects a malformed url with IllegalArgumentException, which is
                // logged and reported before the lookup falls through to null.
                AnalyticsLogger().debug("Failed to create URI from the given url", e)
                RealAnalyticsManager.errorCallback?.invoke(AnalyticsException("Failed to create URI from the given url", e))
            }
        }
        return null
    }

    private fun loadRpCookieFromRat(
        callback: (HttpCookie?) -> Unit,
        fetchError: ((Exception) -> Unit)?
    ) {
        // On success the store is read again, so the callback can still receive null. On failure
        // only fetchError is invoked and the callback is not.
        client.get({ callback.invoke(getRpCookieFromStore()) }) {
            AnalyticsLogger().debug("Rp cookie loading failed", it)
            fetchError?.invoke(it)
        }
    }

    override fun getCookieStore(): RpCookieStore {
        return cookieManager.cookieStore as RpCookieStore
    }

    override fun getRpCookie(
        callback: (HttpCookie?) -> Unit,
        fetchError: ((Exception) -> Unit)?
    ) =
        getRpCookieFromStore().let {
            if (it == null) {
                loadRpCookieFromRat(callback, fetchError)
            } else {
                callback.invoke(it)
            }
        }
}
