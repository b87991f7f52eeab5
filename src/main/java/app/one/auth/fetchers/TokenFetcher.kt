/*
 * Narrows Fetcher to tokens, so each token fetcher exposes a TokenDescriptor.
 */
package app.one.auth.fetchers

import r10.one.auth.Token

interface TokenFetcher : Fetcher<Token> {
    override val descriptor: TokenDescriptor
}
