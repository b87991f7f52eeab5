/*
 * Collects RAE token settings through setters and turns them into a Configuration in build, which
 * throws IllegalArgumentException when env and baseUrl are both null or when service or scopes is
 * null.
 */
package one.auth.rae

import defaults.PlatformDefaults
import one.auth.internal.parseUri

/**
 * A builder for constructing a [Configuration] object for a new RAE token retrieve.
 *
 * @constructor Creates a new [RaeConfigBuilder] instance.
 */
public class RaeConfigBuilder {

    private var env: String? = null
    private var service: String? = null
    private var scopes: Set<String>? = null
    private var expiration: Expiration? = null
    private var baseUrl: String? = null

    public fun build(): Configuration {
        // env takes precedence for the parsed base URL; for example, env "a" with baseUrl "b"
        // parses "a", while a null env parses "b".
        val env = requireNotNull(env ?: baseUrl) {
            "Invalid RAE configuration: either env or baseUrl must be specified"
        }
        val service = requireNotNull(service) {
            "Invalid RAE configuration: service setting is mandatory"
        }
        val scopes = requireNotNull(scopes) {
            "Invalid RAE configuration: scope setting is mandatory"
        }

        return Configuration(
            baseUrl = env.parseUri(),
            service = service,
            scope = scopes,
            expiry = expiration,
            audience = baseUrl ?: defaultEnv
        )
    }

    public fun setEnv(value: String?) {
        this.env = value
    }

    public fun setBaseUrl(value: String?) {
        this.baseUrl = value
    }

    public fun setScopes(value: Set<String>?) {
        this.scopes = value
    }

    public fun setService(value: String?) {
        this.service = value
    }

    private companion object {

        /**
         * Fallback used when no baseUrl has been set.
         */
        @Suppress("DEPRECATION")
        @Deprecated("Default value for baseUrl")
        val defaultEnv: String = PlatformDefaults.baseUrl()
    }
}
