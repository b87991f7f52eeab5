/*
 * Builder classes for DSL-style setup of a client assertion and of its provider; each build passes
 * the fields positionally to the constructor.
 */
package r10.one.auth

/** Builds a [ClientAssertion]. */
class ClientAssertionBuilder {
    lateinit var type: String
    lateinit var value: String

    /**
     * Both lateinit fields must be set before build, otherwise it throws
     * UninitializedPropertyAccessException.
     */
    fun build(): ClientAssertion = ClientAssertion(type, value)
}

/** Builds the [ClientAssertionProvider]: the service asked for an assertion and its keys. */
class ClientAssertionProviderBuilder {
    lateinit var packageName: String
    lateinit var className: String
    /**
     * Only config has a default, an empty map; every other field must be set before build.
     */
    var config: Map<String, String> = emptyMap()
    lateinit var requestAction: String
    lateinit var responseAction: String
    lateinit var configExtraKey: String
    lateinit var clientAssertionExtraKey: String

    fun build(): ClientAssertionProvider = ClientAssertionProvider(
        packageName, className, config, requestAction, responseAction, configExtraKey, clientAssertionExtraKey,
    )
}
