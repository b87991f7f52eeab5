/*
 * Builds an artifact request asking for a refresh token with a "365d" ttl, and reads the issued
 * refresh token back from an artifact response.
 */
package one.auth.internal

import r10.one.auth.ArtifactResponse
import r10.one.auth.ArtifactSpecification
import r10.one.auth.createArtifactBuilder
import r10.one.auth.token

internal var internalRefreshTokenRequestTtl =
    createArtifactBuilder {
        val refreshTokenOptions =
            ArtifactSpecification(
                key = "token::refresh",
                artifact = RefreshTokenConfiguration("365d"),
                serializer = RefreshTokenConfiguration.serializer(),
            )

        add(refreshTokenOptions)
    }

internal fun ArtifactResponse.refreshToken() =
    artifacts.decodeOrNull {
        // The token::refresh key must be present in artifacts, or the !! throws.
        return@decodeOrNull TokenResponseModel.serializer().decodeFromJson(artifacts["token::refresh"]!!)
            .token()
    }
