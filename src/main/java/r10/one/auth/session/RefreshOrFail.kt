/*
 * Returns the given session after a refresh attempt, turning an invalid-session failure into a
 * login-required error.
 */
package r10.one.auth.session

import r10.one.auth.InvalidSessionError
import r10.one.auth.MediationRequiredError
import r10.one.auth.Session
import one.auth.internal.refreshIfNearExpiry

private suspend fun refreshOrFail(lastSession: Session): Session {
    return try {
        lastSession.refreshIfNearExpiry()
        lastSession
    } catch (e: InvalidSessionError) {
        // Other exceptions propagate unchanged.
        throw MediationRequiredError(
                "Session could not be refreshed automatically, " +
                "login required")
    }
}
