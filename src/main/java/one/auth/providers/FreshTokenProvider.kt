/*
 * Specializes FreshArtifactProvider for tokens from a TokenFetcher, exposed as an
 * ArtifactTokenProvider; the descriptor is read once at construction.
 */
package one.auth.providers

import r10.one.auth.Token
import app.one.auth.fetchers.TokenDescriptor
import app.one.auth.fetchers.TokenFetcher

class FreshTokenProvider(
    options: FreshArtifactOptions<Token, TokenFetcher>
) : FreshArtifactProvider<Token, TokenFetcher>(options), ArtifactTokenProvider {
    private val tokenDescriptor: TokenDescriptor = options.fetcher.descriptor
}
