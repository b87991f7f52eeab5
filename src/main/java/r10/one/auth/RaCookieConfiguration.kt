package r10.one.auth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Params for the `RACookie` token.
 *
 * @property service service identifier, serialized as `service_id`.
 */
@Serializable
data class RaCookieConfiguration(
    @SerialName("service_id") val service: String
)
