/*
 * Serializable result with an optional rejection, expiry and token; any field missing from the
 * input decodes as null.
 */
package r10.one.auth

import kotlinx.serialization.Serializable

@Serializable
class ExchangeToken(
    val rejection: Rejection? = null,
    val expire_at: String? = null,
    val token: String? = null
)
