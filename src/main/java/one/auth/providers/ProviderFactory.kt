/*
 * Binds one SessionProvider to suppliers that build artifact providers on demand. Each inner
 * supplier holds a fetcher and reads the enclosing factory's sessionProvider, so every provider it
 * builds uses that session source. Every build call creates a new provider instance. The fetcher
 * decides the kind: a default cookie supplier uses RzCookieFetcher, createCookieProvider uses
 * RaCookieFetcher for a service id, and createTokenFactory uses an ExchangeTokenFetcher configured
 * by the caller's lambda.
 */
package one.auth.providers

import r10.one.auth.ExchangeTokenConfigBuilder
import app.one.auth.fetchers.CookieFetcher
import app.one.auth.fetchers.ExchangeTokenFetcher
import app.one.auth.fetchers.RaCookieFetcher
import app.one.auth.fetchers.RzCookieFetcher
import app.one.auth.fetchers.TokenFetcher
import app.one.auth.session.SessionProvider

class ProviderFactory internal constructor(sessionProvider: SessionProvider) {
    val sessionProvider = sessionProvider
    /**
     * Created with the factory, so a default cookie supplier is always available without a service
     * id.
     */
    val cookieProvider = CookieProviderFactory(RzCookieFetcher)

    class ProviderBinding<F, P> {
        companion object {
            @JvmStatic
            fun createFactory(binding: ProviderBinding<*, *>): Function1<*, *> = throw NullPointerException()
        }
    }

    // Builds a provider on demand
    interface ProviderSupplier<P> {
        fun build() : P
    }

    /**
     * Returns a FreshTokenFactory, so its providers drop a token whose source session was
     * invalidated (logged out).
     */
    fun createTokenFactory(configuration: ExchangeTokenConfigBuilder.() -> Unit) =
        FreshTokenFactory(ExchangeTokenFetcher(configuration))

    /**
     * Each call makes a new supplier, and each supplier's builds share only its RaCookieFetcher.
     */
    fun createCookieProvider(serviceId: String) = CookieProviderFactory(RaCookieFetcher(serviceId))

    /**
     * Inner so build can read the outer sessionProvider; options use their defaults, refreshing at
     * 20% of the ttl and blocking 60 seconds before expiry.
     */
    inner class CookieProviderFactory(private val fetcher: CookieFetcher)
        : ProviderSupplier<CookieArtifactProvider> {

        override fun build(): CookieArtifactProvider =
            FreshCookieProvider(FreshArtifactOptions(sessionProvider, fetcher))
    }

    inner class SessionTokenFactory(private val fetcher: TokenFetcher)
        : ProviderSupplier<ArtifactTokenProvider> {

        /**
         * Hands the session provider and fetcher straight over, with no FreshArtifactOptions
         * refresh settings.
         */
        override fun build(): ArtifactTokenProvider =
            SessionTokenProvider(sessionProvider, fetcher)
    }

    inner class FreshTokenFactory(private val fetcher: TokenFetcher)
        : ProviderSupplier<ArtifactTokenProvider> {

        override fun build(): ArtifactTokenProvider =
            FreshTokenProvider(FreshArtifactOptions(sessionProvider, fetcher))
    }
}
