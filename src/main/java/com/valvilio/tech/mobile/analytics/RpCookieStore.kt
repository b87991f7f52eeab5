/*
 * Wraps another CookieStore and copies the cookie named "rp" into private SharedPreferences so it
 * can be restored when the store is built again. init reloads that saved cookie into the wrapped
 * store, and add and remove keep the preferences in step with it. get can hide the "rp" and
 * "rat_v" cookies from hosts other than the base URL's host.
 */
package com.valvilio.tech.mobile.analytics

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson

import java.net.CookieStore
import java.net.HttpCookie
import java.net.URI

internal open class RpCookieStore(
    private val cookieStore: CookieStore,
    baseUrl: String,
    context: Context
) : CookieStore {

    private val preferences: SharedPreferences =
        context.getSharedPreferences(KEY_COOKIE_STORE, Context.MODE_PRIVATE)
    private val gson: Gson = Gson()
    private val ratHost = URI.create(baseUrl).host

    /**
     * When true, the default, get returns stored cookies for any host unfiltered. When false, only
     * requests to ratHost see rp and rat_v.
     */
    internal var shouldSetRatCookiesGlobally = true

    init {
        val rpCookie = preferences.getString(KEY_RP_COOKIE, null)
        val rpCookieUrl = preferences.getString(KEY_RP_COOKIE_URL, null)
        // Both keys are needed. add writes them together and remove clears them together, so each
        // add of an rp cookie overwrites the last one.
        if (rpCookie != null && rpCookieUrl != null) {
            cookieStore.add(URI.create(rpCookieUrl), gson.fromJson(rpCookie, HttpCookie::class.java))
        }
    }

    override fun add(uri: URI, cookie: HttpCookie) {
        // The name match ignores case, so a cookie named "RP" is persisted too.
        if (cookie.name.equals(RP_COOKIE_NAME, ignoreCase = true)) {
            preferences.edit().putString(KEY_RP_COOKIE_URL, uri.toString())
                .putString(KEY_RP_COOKIE, gson.toJson(cookie)).apply()
        }

        cookieStore.add(uri, cookie)
    }

    override fun remove(uri: URI, cookie: HttpCookie): Boolean {
        if (cookie.name.equals(RP_COOKIE_NAME, ignoreCase = true)) {
            preferences.edit().remove(KEY_RP_COOKIE).remove(KEY_RP_COOKIE_URL).apply()
        }

        return cookieStore.remove(uri, cookie)
    }

    override fun removeAll(): Boolean {
        // clear wipes the whole preferences file, not just the two rp keys.
        preferences.edit().clear().apply()
        return cookieStore.removeAll()
    }

    override fun get(uri: URI): MutableList<HttpCookie> {
        var cookies = cookieStore.get(uri)

        // For example, with the flag false, a get for a host other than ratHost returns the stored
        // cookies minus rp and rat_v.
        if (shouldSetRatCookiesGlobally || uri.host == ratHost) return cookies

        cookies = removeRatCookies(cookies)
        return cookies
    }

    /**
     * getCookies and getURIs pass through unfiltered, whatever the flag.
     */
    override fun getCookies(): MutableList<HttpCookie> = cookieStore.cookies

    override fun getURIs(): MutableList<URI> = cookieStore.getURIs()

    /**
     * Builds a new list so the wrapped store's list is left untouched.
     */
    private fun removeRatCookies(originalCookies: MutableList<HttpCookie>): MutableList<HttpCookie> {
        val cookies = mutableListOf<HttpCookie>()
        originalCookies.forEach { cookie ->
            cookie.name.let {
                if (!it.equals(RP_COOKIE_NAME, true) && !it.equals(RATV_COOKIE_NAME, true)) {
                    cookies.add(cookie)
                }
            }
        }

        return cookies
    }

    companion object {
        private const val KEY_COOKIE_STORE = "rakuten_analytics_cookie_store"
        private const val KEY_RP_COOKIE = "rp_cookie"
        private const val KEY_RP_COOKIE_URL = "rp_cookie_URL"
        private const val RP_COOKIE_NAME = "rp"
        private const val RATV_COOKIE_NAME = "rat_v"
    }
}
