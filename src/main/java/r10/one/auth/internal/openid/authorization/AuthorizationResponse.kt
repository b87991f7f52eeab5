/*
 * Captures the state and code from the redirect URI, carries them with their request across an
 * Intent as nested JSON, and turns the code into a token request. In that token request the
 * additional parameters are put last, so they can replace grant_type, code or redirect_uri, and a
 * null code is sent as an empty string.
 */
package r10.one.auth.internal.openid.authorization

import android.content.Intent
import android.net.Uri
import org.json.JSONObject
import r10.one.auth.internal.openid.tokenrequest.TokenRequest

/** The redirect of a successful authorization: the code and state, tied to its request. */
class AuthorizationResponse private constructor(
    val request: AuthorizationRequest,
    val state: String?,
    val authorizationCode: String?,
) {
    val nonce: String? get() = request.nonce

    /**
     * The request is stored as its own JSON string inside this object; a null state or code leaves
     * the key out, which fromIntent reads back as null.
     */
    fun toIntent(): Intent = Intent().putExtra(EXTRA_RESPONSE, JSONObject().apply {
        put("request", request.toJson())
        put("state", state)
        put("code", authorizationCode)
    }.toString())

    /** The token request that exchanges the code, with [additionalParameters] added. */
    fun buildTokenRequest(additionalParameters: Map<String, String>): TokenRequest =
        TokenRequest(
            configuration = request.configuration,
            clientId = request.clientId,
            parameters = linkedMapOf(
                "grant_type" to "authorization_code",
                "code" to (authorizationCode ?: ""),
                "redirect_uri" to request.redirectUri.toString(),
            ).apply { putAll(additionalParameters) },
        )

    class Builder(private val request: AuthorizationRequest) {
        private var uri: Uri? = null

        fun responseUri(uri: Uri) = apply { this.uri = uri }

        // Without responseUri both values are null; getQueryParameter gives the decoded value, or
        // null when the key is absent.
        fun build() = AuthorizationResponse(request, uri?.getQueryParameter("state"), uri?.getQueryParameter("code"))
    }

    companion object {
        const val EXTRA_RESPONSE = "r10.one.auth.internal.openid.authorization.AuthorizationResponse"

        fun fromIntent(intent: Intent): AuthorizationResponse? {
            // Returns null only when the extra is missing; malformed JSON makes the JSONObject
            // constructor throw JSONException.
            val json = intent.getStringExtra(EXTRA_RESPONSE)?.let { JSONObject(it) } ?: return null
            return AuthorizationResponse(
                AuthorizationRequest.fromJson(json.getString("request")),
                json.optString("state").ifEmpty { null },
                json.optString("code").ifEmpty { null },
            )
        }
    }
}
