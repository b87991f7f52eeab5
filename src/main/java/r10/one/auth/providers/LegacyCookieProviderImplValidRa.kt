/*
 * Turns a provider entry into a key and cookie pair, or null without a cookie.
 */
package r10.one.auth.providers

import r10.one.auth.Cookie

internal inline val validRa: (Map.Entry<String, CookieArtifactProvider>) -> Pair<String, Cookie>?
    get() = { (key, provider) ->
        provider.cookieOrNull()?.let { key to it }
    }
