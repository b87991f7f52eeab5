/*
 * Decodes a service discovery document with snake_case JSON keys and exposes it as a
 * ServiceConfiguration by mapping its endpoint fields onto the interface's URL properties. The
 * issuer and the three endpoints are required, while the token authority and the scope, claim and
 * locale sets default to null when absent.
 */
package one.auth.internal

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import r10.one.auth.CatConfiguration
import r10.one.auth.ServiceConfiguration

@Serializable
internal data class ServiceConfigurationDocumentModel(
    val issuer: String,
    @SerialName("authorization_endpoint")
    val authorizationEndpoint: String,
    @SerialName("token_endpoint")
    val tokenEndpoint: String,
    @SerialName("revocation_endpoint")
    val revocationEndpoint: String,
    @SerialName("token_authority_uri")
    val tokenAuthority: String? = null,

    var catConfiguration: CatConfiguration? = null,

    @SerialName("scopes_supported")
    val supportedScopes: Set<String>? = null,
    @SerialName("claims_supported")
    val supportedClaims: Set<String>? = null,
    @SerialName("ui_locales_supported")
    val supportedUILocales: Set<String>? = null,

) : ServiceConfiguration {
    /**
     * Comes from token_authority_uri, so it is null when the document omits that key.
     */
    override val configUrl: String? get() = tokenAuthority
    override val authorizationUrl: String get() = authorizationEndpoint
    override val tokenUrl: String get() = tokenEndpoint
    override val revocationUrl: String get() = revocationEndpoint
}
