/*
 * Refresh token lifetime text, serialized under the name ttl.
 */
package one.auth.internal

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RefreshTokenConfiguration(@SerialName("ttl") val maxAge: String)
