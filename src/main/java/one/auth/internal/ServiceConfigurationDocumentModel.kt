package one.auth.internal

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import r10.one.auth.CatConfiguration
import r10.one.auth.ServiceConfiguration

/**
 * Decoded from a discovery-style document. The four endpoint fields are required, and the rest
 * default to null when absent. catConfiguration is mutable and keyed by its property name.
 */
@Serializable
internal data class ServiceConfigurationDocumentModel(
    override val issuer: String,
    @SerialName("authorization_endpoint")
    override val authorizationEndpoint: String,
    @SerialName("token_endpoint")
    override val tokenEndpoint: String,
    @SerialName("revocation_endpoint")
    override val revocationEndpoint: String,
    @SerialName("token_authority_uri")
    override val tokenAuthority: String? = null,

    var catConfiguration: CatConfiguration? = null,

    @SerialName("scopes_supported")
    override val supportedScopes: Set<String>? = null,
    @SerialName("claims_supported")
    override val supportedClaims: Set<String>? = null,
    @SerialName("ui_locales_supported")
    override val supportedUILocales: Set<String>? = null,

) : ServiceConfiguration
