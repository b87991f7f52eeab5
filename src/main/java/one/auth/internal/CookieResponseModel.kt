/*
 * Serializable response that maps the "cookie" and "cookie_full" JSON fields to strings.
 */
package one.auth.internal

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CookieResponseModel(
    @SerialName("cookie")
    val value: String,
    @SerialName("cookie_full")
    val fullValue: String,
)
