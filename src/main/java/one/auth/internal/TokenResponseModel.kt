/*
 * Decodes a token response: the token string from the key token, and its expiry as a Date from
 * expire_at through DateSerializer.
 */
package one.auth.internal

import java.util.Date
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TokenResponseModel(
    @Serializable(DateSerializer::class)
    @SerialName("expire_at")
    val validUntil: Date,
    @SerialName("token")
    val value: String
)
