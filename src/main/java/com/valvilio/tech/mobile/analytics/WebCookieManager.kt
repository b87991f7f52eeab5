/*
 * Keeps a single ra_uid cookie on a tracking domain in step with the device and advertising IDs,
 * through the injected CookieManager. updateUidCookie is the entry point: it may swap
 * cookieConfig, deleting the cookie on the old domain first, and then writes the cookie for
 * whichever config is current.
 */
package com.valvilio.tech.mobile.analytics

import android.net.Uri
import android.webkit.CookieManager

/**
 * The WebCookieManager manages the Ra_uid cookies
 * which is used to track the device via web platforms.
 *
 * @param cookieManager The [CookieManager] that the WebCookieManager will operate on, by default,
 * it is provided by the [CookieManager.getInstance].
 */
class WebCookieManager(private val cookieManager: CookieManager = CookieManager.getInstance()) {

    /**
     * To configure the target [WebCookieConfig].
     */
    var cookieConfig: WebCookieConfig = DEFAULT

    /**
     * Deletes by writing an empty value with max-age=0; a null or empty domain does nothing.
     */
    fun removeUidCookie(domain: String?) {
        if (domain.isNullOrEmpty()) {
            return
        }
        cookieManager.setAcceptCookie(true)
        val cookieValue = "${COOKIE_KEY}=;max-age=0"
        cookieManager.setCookie(domain, cookieValue)
        cookieManager.flush()
    }

    fun setUidCookie(domain: String?, ckp: String?, cka: String?) {
        if (domain.isNullOrEmpty() || ckp == null || cka == null) {
            return
        }
        // With ckp "d1" and cka "a1" this gives "rat_uid=d1;a_uid=a1", which Uri.encode escapes so
        // its ';' and '=' stay inside one cookie value.
        val value = String.format(COOKIE_FORMAT, ckp, cka)
        val cookieValue = "$COOKIE_KEY=${Uri.encode(value)}"
        cookieManager.setCookie(domain, cookieValue)
        cookieManager.flush()
    }

    fun updateUidCookie(
        newConfig: WebCookieConfig?,
        deviceId: String?,
        advertisingId: String?
    ) {
        if (deviceId == null) {
            return
        }
        val ckp = deviceId
        // A null or empty advertising ID falls back to DEFAULT_CKA.
        val cka = advertisingId.takeIf { !it.isNullOrEmpty() } ?: DEFAULT_CKA
        newConfig?.let {
            val oldDomain = cookieConfig.domainForTrackingCookie()
            val newDomain = newConfig.domainForTrackingCookie()
            // An unchanged, non-empty domain keeps its cookie, which the write below then
            // overwrites.
            if (newDomain.isNullOrEmpty() ||
                newDomain != oldDomain
            ) {
                removeUidCookie(oldDomain)
            }
            cookieConfig = newConfig
        }
        // A null newConfig leaves the earlier cookieConfig in effect.
        val domain = cookieConfig.domainForTrackingCookie()
        if (!domain.isNullOrEmpty()) {
            setUidCookie(domain, ckp, cka)
        }
    }

    internal companion object {
        private const val COOKIE_KEY = "ra_uid"
        const val COOKIE_FORMAT = "rat_uid=%s;a_uid=%s"
        const val DEFAULT_CKA = "00000000-0000-0000-0000-000000000000"

        internal val DEFAULT = object : WebCookieConfig {
            override fun domainForTrackingCookie() = ".analytics.example"
        }
    }
}
