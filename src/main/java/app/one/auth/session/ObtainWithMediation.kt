package app.one.auth.session

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

import r10.one.auth.Session

/**
 * Runs the mediation for [lastSession]. The pending deferred is stored on the
 * container while it runs, and the resulting session is cached afterwards.
 */
internal suspend inline fun CoroutineScope.obtainWithMediation(
    container: SessionContainer,
    lastSession: Session?
): Session {
    // Started asynchronously so the deferred can be published before this call suspends.
    val session = async {
        obtainWithMediationTimeout(lastSession)
    }

    // Stored before awaiting, so other callers can see the mediation already in progress.
    container.setPendingSession(session)

    return session.await().also { // waits for the deferred to resolve
        // Runs only when the deferred completes normally; the pending deferred is cleared before
        // the session is cached.
        container.setPendingSession(null)
        container.setCachedSession(it)
    }
}
