/*
 * Wraps a session provider and a token fetcher in the generic artifact provider, exposing the
 * result as a token provider.
 */
package one.auth.providers

import r10.one.auth.Token
import app.one.auth.fetchers.TokenDescriptor
import app.one.auth.fetchers.TokenFetcher
import app.one.auth.session.SessionProvider

internal class SessionTokenProvider(
    sessionProvider: SessionProvider,
    fetcher: TokenFetcher
) : SimpleArtifactProvider<Token, TokenFetcher>(sessionProvider, fetcher), ArtifactTokenProvider {
    private val descriptor: TokenDescriptor = fetcher.descriptor
}
