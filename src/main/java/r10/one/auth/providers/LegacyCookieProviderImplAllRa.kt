/*
 * Fetches a cookie from every provider at the same time and collects each outcome under its key.
 */
package r10.one.auth.providers

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import r10.one.auth.Cookie
import app.one.auth.session.SessionMediationOptions

internal suspend fun LegacyCookieProviderImpl.allRa(mediationOptions: SessionMediationOptions): Map<String, Result<Cookie>> =
    coroutineScope {
        // coroutineScope waits for every async fetch, and awaitAll rethrows the first fetch that
        // throws.
        providers
            .map { (key, provider) -> async { key to provider.fetch(mediationOptions) } }
            .awaitAll()
            .toMap()
    }
