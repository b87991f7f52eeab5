/*
 * Decides whether an existing Session satisfies a SessionRequest by checking scopes and identity
 * claims. A request field left null imposes no condition.
 */
package app.one.auth.session

import r10.one.auth.Session
import r10.one.auth.SessionRequest
import r10.one.auth.idtoken.StandardClaim

internal object SessionMatcher {
    private val identityClaims = setOf(
        StandardClaim.ISSUER,
        StandardClaim.SUBJECT,
        StandardClaim.AUDIENCE
    )

    @PublishedApi
    internal fun Session.matchesRequest(request: SessionRequest): Boolean {
        // The session's request must hold every requested scope, and may hold more. Issuer,
        // subject and audience are compared as strings, so a claim missing from both tokens counts
        // as equal.
        return (request.scopes?.let { scopes -> this.request.scopes.containsAll(scopes) } ?: true)
            && (request.idToken?.let { idToken ->
                val requestedJwt = idToken.payload
                val actualJwt = this.idToken.payload

            identityClaims.all { claim ->
                val requestedValue = actualJwt[claim.toString()]?.toString()
                val actualValue = requestedJwt[claim.toString()]?.toString()
                requestedValue == actualValue
            }
        } ?: true)
    }
}
