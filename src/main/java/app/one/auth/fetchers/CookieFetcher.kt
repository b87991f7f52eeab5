/*
 * Narrows Fetcher to cookies, so each cookie fetcher exposes a CookieDescriptor.
 */
package app.one.auth.fetchers

import r10.one.auth.Cookie

interface CookieFetcher : Fetcher<Cookie> {
    override val descriptor: CookieDescriptor
}
