package r10.one.auth

import r10.one.auth.idtoken.IDToken
import r10.one.auth.idtoken.StandardClaim

/**
 * An online authentication session
 */
interface Session {

    /**
     * Returns the IDToken for this particular online authentication session
     */
    val idToken: IDToken

    /**
     *  Refreshes the session's credentials
     */
    suspend fun refreshSession()

    /**
     * Revoke the session
     * The credentials associated with this session will no longer be valid
     * and will not be respected by the server if used.
     * Updates the session status to `revoked`
     */
    suspend fun revoke()

    /**
     * Logout of the session.
     * Cleans up any credentials associated with the session
     * and updates the session's status to logged out.
     */
    suspend fun logoutSession()

    /**
     * Checks if this session has been mediated within the specified
     * time period.
     * @param seconds the time period in seconds
     * @return `true` if the session has been mediated within the specified time period
     * `false` otherwise
     */
    fun isMediatedWithin(seconds: Long): Boolean

    /**
     * Has this session been mediated?
     */
    val isMediated: Boolean

    /**
     * Is this session active?
     */
    val isActive: Boolean

    /**
     * Returns the timestamp when the session was mediated
     */
    val lastMediatedAt: Long?

    /**
     * Clears the session from persistence
     * No further work can be done with this session object if this is
     * done.
     */
    fun clearSession()

    /**
     * Sends an artifact request
     *
     * @param request an [ArtifactCollector] describing the request
     */
    suspend fun sendArtifactRequest(request: ArtifactCollector): ArtifactResponse?

    val request: SessionRequest

    /**
     * Checks if this session is due for a refresh. The session is due for a refresh
     * if it has been mediated and has used over a certain percentage of its lifetime.
     * @param percentage the percentage of the session's lifetime to consider
     * @return `true` if the session is due for a refresh
     * `false` otherwise
     */
    fun isRefreshDue(percentage: Double): Boolean

    /**
     * Returns the issued-at claim of this session's ID token as a number,
     * or `null` if it is missing or not numeric
     */
    fun issuedAtOf(): Long? {
        // Only a String claim is parsed. A claim held as a Long, Int or Double yields null, as
        // does non-numeric text like "abc"; "1500" gives 1500.
        return (idToken.payload[StandardClaim.ISSUED_AT.toString()] as? String)?.toLongOrNull()
    }
}
