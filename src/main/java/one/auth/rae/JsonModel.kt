/*
 * Maps a token JSON body with snake_case keys access_token, expires_in and scope onto camelCase
 * Kotlin properties.
 */
package one.auth.rae

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("r10.one.auth.rae.TokenServiceResponse.JsonModel")
private data class JsonModel(
	@SerialName("access_token")
	val accessToken: String,
	@SerialName("expires_in")
	val expiresIn: Long,
	@SerialName("scope")
	val scope: String,
)
