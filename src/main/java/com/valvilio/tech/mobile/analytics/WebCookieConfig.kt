/*
 * Single-method interface through which the app supplies the domain for the tracking cookie.
 */
package com.valvilio.tech.mobile.analytics

/**
 * Where the web tracking cookie is set; a null or empty domain sets none.
 */
interface WebCookieConfig {
    fun domainForTrackingCookie(): String?
}
