/*
 * Yields a function that builds a new factory(x) product for each input x.
 */
package r10.one.auth.providers

internal inline val <A, B> SessionProviderArtifacts.BoundAsyncFetcher<A, B>.provider
    get() = { x: A -> factory(x).build() }
