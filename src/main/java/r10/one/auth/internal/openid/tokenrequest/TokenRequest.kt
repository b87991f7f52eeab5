/*
 * Defines the token request data, parses a token endpoint JSON answer into a TokenResponse through
 * its Builder, and declares the callback that receives the result.
 */
package r10.one.auth.internal.openid.tokenrequest

import org.json.JSONObject
import r10.one.auth.internal.openid.authorization.AuthorizationException
import r10.one.auth.internal.openid.authorization.AuthorizationServiceConfiguration

/** A token endpoint request: its form parameters, client_id added when sent. */
class TokenRequest(
    val configuration: AuthorizationServiceConfiguration,
    val clientId: String,
    val parameters: MutableMap<String, String>,
)

/** The tokens of a token endpoint answer; expiresIn in seconds. */
class TokenResponse(
    val request: TokenRequest,
    val accessToken: String?,
    val idToken: String?,
    val refreshToken: String?,
    val expiresIn: Long?,
) {
    class Builder(private val request: TokenRequest) {
        private var json = JSONObject()

        fun parse(json: JSONObject) = apply {
            // Read only to require the field: a missing token_type throws JSONException, the
            // previous JSON is kept, and the value itself is discarded.
            json.getString("token_type")
            this.json = json
        }

        /**
         * Empty or missing strings become null, and expiresIn is null when absent; if parse was
         * never called, every token is null. Example: {"token_type":"Bearer","expires_in":3600}
         * gives expiresIn 3600 and no tokens.
         */
        fun build() = TokenResponse(
            request,
            json.optString("access_token").ifEmpty { null },
            json.optString("id_token").ifEmpty { null },
            json.optString("refresh_token").ifEmpty { null },
            if (json.has("expires_in")) json.getLong("expires_in") else null,
        )
    }
}

/** Receives the outcome of a token request: a response or an exception, never both. */
interface TokenCallback {
    fun onTokenResponse(tokenResponse: TokenResponse?, cause: AuthorizationException?)

    /**
     * Forwards unchanged to onTokenResponse, so implementers only need to override that method.
     */
    fun onComplete(tokenResponse: TokenResponse?, cause: AuthorizationException?) = onTokenResponse(tokenResponse, cause)
}
