/*
 * Binds FreshTokenFactory's constructor to these artifacts as a function that takes a
 * TokenFetcher.
 */
package r10.one.auth.providers

import app.one.auth.fetchers.TokenFetcher

internal inline val SessionProviderArtifacts.accessToken: (TokenFetcher) -> SessionProviderArtifacts.FreshTokenFactory
    get() = this::FreshTokenFactory
