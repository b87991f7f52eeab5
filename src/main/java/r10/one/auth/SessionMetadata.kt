/*
 * Describes one stored session and derives its storage keys from its id. A session matches a
 * request when the client ids agree and the request's user id and ID-token hint are each either
 * absent or equal. The hint is compared by its identifier over the issuer and subject claims,
 * computed with the MAC key, against the stored idTokenClaimsIdentifier.
 */
package r10.one.auth

import java.security.Key
import java.util.UUID
import kotlinx.serialization.Serializable
import r10.one.auth.idtoken.IDToken
import r10.one.auth.idtoken.StandardClaim
import r10.one.auth.internal.openid.authorization.AuthorizationMethod

/** What is stored about one session, and the storage keys of its values. */
@Serializable
data class SessionMetadata(
    val clientId: String,
    val userId: String? = null,
    val idTokenClaimsIdentifier: String,
    val idTokenHintClaimsIdentifier: String? = null,
    val mediatedAt: Long,
    var authorization: AuthorizationMethod = AuthorizationMethod.Mediation,
    val id: String = UUID.randomUUID().toString(),
) {
    /**
     * Every key is derived from id, so id "abc" gives "abc.refresh_token". Unless an id is passed
     * in, each new instance gets a random UUID.
     */
    val refreshTokenKey: String get() = "$id.refresh_token"
    val idTokenKey: String get() = "$id.id_token"
    val kidKey: String get() = "$id.kid"
    val metadataKey: String get() = "$id.metadata"
    /**
     * keyAlias, requestKey and tokenKey return the same strings as kidKey, refreshTokenKey and
     * idTokenKey.
     */
    val keyAlias: String get() = kidKey
    val requestKey: String get() = refreshTokenKey
    val tokenKey: String get() = idTokenKey

    /**
     * authorization is the only mutable field, and since it is in the primary constructor,
     * changing it also changes equals and hashCode.
     */
    fun updateAuthorization(method: AuthorizationMethod) {
        authorization = method
    }

    /** Whether this stored session serves [request] of [clientId]. */
    internal fun matches(clientId: String, request: SessionRequest, macKey: Key): Boolean =
        clientId == this.clientId &&
            (request.userId == null || request.userId == userId) &&
            (request.idTokenHint == null ||
                request.idTokenHint!!.identifier(claimsForRequest(), macKey) == idTokenClaimsIdentifier)

    companion object {
        // Only the issuer and subject go into the identifier, so tokens of the same user from the
        // same issuer match.
        fun claimsForIdToken(): Set<StandardClaim> = setOf(StandardClaim.ISSUER, StandardClaim.SUBJECT)

        fun claimsForRequest(): Set<StandardClaim> = claimsForIdToken()
    }
}

/**
 * Gives the stored identifier that matches compares hint identifiers against; both sides must use
 * the same claim set and MAC key.
 */
internal fun buildClaimsIdentifier(idToken: IDToken, claims: Set<StandardClaim>, macKey: Key): String =
    idToken.identifier(claims, macKey)
