package one.auth.internal

import r10.one.auth.ArtifactCollector
import r10.one.auth.ArtifactSpecification

/**
 * Configurer for the artifact builder that sets the refresh token ttl in an artifact builder.
 */
internal class RefreshTokenTtlConfigurer(private val maxAge: String) :
    (ArtifactCollector) -> Unit {
    /**
     * Uses the same key as internalRefreshTokenRequestTtl, but carries a caller-chosen ttl instead
     * of "365d".
     */
    override fun invoke(collector: ArtifactCollector) {
        collector.add(
            ArtifactSpecification(
                key = "token::refresh",
                artifact = RefreshTokenConfiguration(maxAge),
                serializer = RefreshTokenConfiguration.serializer(),
            )
        )
    }
}
