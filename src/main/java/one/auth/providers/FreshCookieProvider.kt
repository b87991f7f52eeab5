/*
 * Specializes FreshArtifactProvider for cookies from a CookieFetcher and exposes the result as a
 * CookieArtifactProvider, reading the fetcher's descriptor at construction.
 */
package one.auth.providers

import r10.one.auth.Cookie
import app.one.auth.fetchers.CookieDescriptor
import app.one.auth.fetchers.CookieFetcher

class FreshCookieProvider(
    options: FreshArtifactOptions<Cookie, CookieFetcher>,
) : FreshArtifactProvider<Cookie, CookieFetcher>(options), CookieArtifactProvider {
    private val cookieDescriptor: CookieDescriptor = options.fetcher.descriptor

}
