/*
 * Adds a factory extension that builds RAE token providers. The configuration lambda is not run
 * here; it is handed unevaluated to RaeTokenFetcher, which this factory's FreshTokenFactory wraps.
 */
package one.auth.rae

import one.auth.providers.ProviderFactory

/**
 * Implements a token provider for this [ProviderFactory] using a token obtained with the given [configuration].
 *
 * @param configuration a builder to build a configuration for retrieving the RAE token.
 * @return a [ProviderFactory.FreshTokenFactory] for creating token providers using data from the given [configuration].
 */
public fun ProviderFactory.createRaeProvider(configuration: RaeConfigBuilder.() -> Unit): ProviderFactory.FreshTokenFactory {
    return this.FreshTokenFactory(RaeTokenFetcher(configuration))
}
