/*
 * Callback for the rp cookie, whose implementations must accept a null cookie.
 */
package com.valvilio.tech.mobile.analytics

import java.net.HttpCookie

/**
 * Receives the rp cookie, or null when the collector set none.
 */
interface RpCookieConsumer {
    fun accept(cookie: HttpCookie?)
}
