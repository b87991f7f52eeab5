package one.auth.providers

import r10.one.auth.Expirable
import app.one.auth.fetchers.Fetcher
import app.one.auth.session.SessionProvider

/**
 * refreshTtlPercentage uses a 0–100 scale: the default 20.0 means 20%, not 0.2.
 */
data class FreshArtifactOptions<A : Expirable, out F : Fetcher<A>>(
    val sessionProvider: SessionProvider,
    /**
     * Fetcher of the artifacts
     */
    val fetcher: F,
    /**
     * A percent of the artifact ttl used for refreshing.
     * Default value is 20%
     */
    val refreshTtlPercentage: Double = 20.0,
    /**
     * Seconds before the artifact expires at which a blocking refresh starts. Defaults is 1 minute.
     */
    val minSecondsBeforeBlockingRefresh: Long = 60L
)
