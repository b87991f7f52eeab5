/*
 * Holds an authorization request's fields, renders them as the query of the authorization
 * endpoint, and saves part of them to JSON and back. Requests come only from the Builder, which
 * draws fresh random state and nonce values, or from fromJson when a saved request is restored.
 * The JSON keeps the endpoints, client, redirect, scope, state and nonce, so a later response can
 * be matched and exchanged.
 */
package r10.one.auth.internal.openid.authorization

import android.net.Uri
import java.security.SecureRandom
import one.auth.internal.Base64Codec
import org.json.JSONObject
import r10.one.auth.ForceAccount

/** An OpenID authorization (code flow) request and the URL that carries it. */
class AuthorizationRequest private constructor(
    val configuration: AuthorizationServiceConfiguration,
    val clientId: String,
    val responseType: String,
    val redirectUri: Uri,
    val scope: String?,
    val state: String?,
    val nonce: String?,
    val prompt: String?,
    val loginHint: String?,
    val additionalParameters: Map<String, String>,
) {
    /**
     * Rebuilt from the endpoint on every read. A null field adds no parameter, and the additional
     * parameters come last, so a key that repeats a standard one appears twice in the query.
     */
    val authorizationUri: Uri
        get() = configuration.authorizationEndpoint.buildUpon().apply {
            appendQueryParameter("client_id", clientId)
            appendQueryParameter("response_type", responseType)
            appendQueryParameter("redirect_uri", redirectUri.toString())
            scope?.let { appendQueryParameter("scope", it) }
            state?.let { appendQueryParameter("state", it) }
            nonce?.let { appendQueryParameter("nonce", it) }
            prompt?.let { appendQueryParameter("prompt", it) }
            loginHint?.let { appendQueryParameter("login_hint", it) }
            additionalParameters.forEach { (k, v) -> appendQueryParameter(k, v) }
        }.build()

    override fun toString(): String = authorizationUri.toString()

    /**
     * Prompt, login hint and additional parameters are not written, and JSONObject.put with a null
     * value leaves the key out. fromJson then reads those fields as null, so a restored request
     * yields a shorter authorizationUri.
     */
    internal fun toJson(): String = JSONObject().apply {
        put("authorizationEndpoint", configuration.authorizationEndpoint.toString())
        put("tokenEndpoint", configuration.tokenEndpoint.toString())
        put("clientId", clientId)
        put("responseType", responseType)
        put("redirectUri", redirectUri.toString())
        put("scope", scope)
        put("state", state)
        put("nonce", nonce)
    }.toString()

    class Builder(
        private val configuration: AuthorizationServiceConfiguration,
        private val clientId: String,
        private val responseType: String,
        private val redirectUri: Uri,
    ) {
        private var scopes: Set<String>? = null
        private var additional: MutableMap<String, String> = mutableMapOf()
        private var prompt: String? = null
        private var loginHint: String? = null

        fun setScopes(scopes: Set<String>?) = apply { this.scopes = scopes }
        // Merges into the same map that the force-account and guest-login setters write, so the
        // last call wins for a shared key; a null argument to those two setters leaves an earlier
        // value in place.
        fun setAdditionalParameters(parameters: Map<String, String>) = apply { additional.putAll(parameters) }
        fun setForceAccount(forceAccount: ForceAccount?) = apply { forceAccount?.let { additional["force_account"] = it.toString() } }
        fun setGuestLogin(guestLogin: Boolean?) = apply { guestLogin?.let { additional["guest_login"] = it.toString() } }
        fun setPrompt(prompt: String?) = apply { this.prompt = prompt }
        fun setLoginHint(loginHint: String?) = apply { this.loginHint = loginHint }

        // Each call draws a new state and nonce, and the map is copied, so later setter calls do
        // not reach a built request. Scopes are joined with spaces: setOf("openid", "profile")
        // gives "openid profile", while an empty set gives "", which appears as an empty scope
        // parameter and comes back as null from fromJson.
        fun build() = AuthorizationRequest(
            configuration, clientId, responseType, redirectUri,
            scopes?.joinToString(" "), randomToken(), randomToken(), prompt, loginHint, additional.toMap(),
        )
    }

    companion object {
        private fun randomToken(): String = Base64Codec.encode(ByteArray(16).also { SecureRandom().nextBytes(it) })

        internal fun fromJson(json: String): AuthorizationRequest = JSONObject(json).let {
            AuthorizationRequest(
                AuthorizationServiceConfiguration(Uri.parse(it.getString("authorizationEndpoint")), Uri.parse(it.getString("tokenEndpoint"))),
                it.getString("clientId"), it.getString("responseType"), Uri.parse(it.getString("redirectUri")),
                it.optString("scope").ifEmpty { null }, it.optString("state").ifEmpty { null },
                it.optString("nonce").ifEmpty { null }, null, null, emptyMap(),
            )
        }
    }
}
