package r10.one.auth

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * ### Exchange Token Configuration
 * @param audience The OAuth 'audience'.
 * @param scope The OAuth 'scopes', or null.
 * @param nonce Optional nonce string.
 * @param replay Optional claims to replay.
 */
@Serializable
data class ExchangeTokenConfiguration(val audience: String,
                                      val scope: Set<String>? = null,
                                      val nonce: String? = null,
                                      val replay: JsonObject? = null,
                                      val claims: JsonObject? = null)
