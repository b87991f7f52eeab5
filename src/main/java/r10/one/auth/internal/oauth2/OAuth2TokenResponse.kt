package r10.one.auth.internal.oauth2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import r10.one.auth.InvalidParameterError
import r10.one.auth.Token
import one.auth.internal.JsonKeys
import java.util.Date

/**
 * The model for a successful OAuth2 response data after requesting a token.
 *
 * @param accessToken The token's access token.
 * @param scope The scopes that were granted for this token product.
 * @param expiresIn The number of seconds that this token product expires in, starting from the time of issuance.
 */
internal data class OAuth2TokenResponse(
    val accessToken: String,
    val expiresIn: Long,
    val scope: String
) {
    /**
     * Serialization model that represents the JSON output of the server for a successful token request.
     */
    @Serializable
    private data class JsonSuccessModel(
        @SerialName("access_token") val accessToken: String,
        @SerialName("expires_in") val expiresIn: Long,
        @SerialName("scope") val scope: String = "",

    ) {
        /**
         * scope here may be "" when the server sent no scope field.
         */
        fun toResponse() = OAuth2TokenResponse(accessToken, expiresIn, scope)
    }

    /**
     * Serialization model that represents the JSON output of the server for a failed token request.
     */
    @Serializable
    private data class JsonErrorModel(
        @SerialName("error") val error: String,
        @SerialName("error_description") val errorDescription: String? = null
    )

    /**
     * Convert this response to a [Token].
     *
     * @param issueTimeMs The time this token was issued in milliseconds since the Unix Epoch (1970-01-01T00:00:00Z).
     */
    fun toToken(issueTimeMs: Long) = Token(
        value = accessToken,
        validUntil = expiresIn * 1000 + issueTimeMs,
        issuedAt = issueTimeMs
    )

    /**
     * Convert this response to a [Token].
     *
     * @param issueTime The time this token was issued.
     */
    fun toToken(issueTime: Date) = toToken(issueTime.time)

    /**
     * Checks whether the scopes were granted for this response. An error is thrown if the requested scope isn't a subset of the granted scope for this response.
     * @param audienceDescription The name of the audience that shows up if the exception is thrown.
     * @param requiredScope The required scope for this token.
     * @throws InvalidParameterError If the requested scopes doesn't match the granted scopes.
     */
    @Throws(InvalidParameterError::class)
    fun checkScope(audienceDescription: String, requiredScope: Set<String>) {
        /**
         * OAuth scopes are space-separated. An omitted scope defaults to "", giving the set {""},
         * which grants no real scope.
         */
        val grantedScopes = scope.split(" ").toSet()

        /**
         * An empty requiredScope always passes, because containsAll of an empty set is true.
         */
        if (!grantedScopes.containsAll(requiredScope)) {
            // Lists only the missing scopes. For example, required {read, write} and granted
            // "read" gives "Invalid scope requested for X: write".
            throw InvalidParameterError(
                "Invalid scope requested for $audienceDescription: "
                    + (requiredScope - grantedScopes).joinToString(", ")
            )
        }
    }

    internal companion object {
        /**
         * Parses only the success shape; JSON missing access_token or expires_in fails here rather
         * than producing a response.
         */
        fun fromJson(json: String): OAuth2TokenResponse {
            return JsonKeys.ignoreUnknownKeys
                .decodeFromString(JsonSuccessModel.serializer(), json)
                .toResponse()
        }
    }
}
