package com.valvilio.tech.mobile.analytics

import android.content.Context
import java.net.CookieManager
import java.net.CookiePolicy

/**
 * Cookie manager over an [RpCookieStore], which keeps the rp cookie across restarts.
 */
internal class RpCookieManager(url: String, context: Context) :
    CookieManager(RpCookieStore(CookieManager().cookieStore, url, context), CookiePolicy.ACCEPT_ALL)
