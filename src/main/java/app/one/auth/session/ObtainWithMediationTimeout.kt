package app.one.auth.session

import java.util.concurrent.CancellationException

import kotlinx.coroutines.withTimeout

import r10.one.auth.Session
import r10.one.auth.TimeoutError

/**
 * Waits at most 30 seconds for the mediated session.
 *
 * Any cancellation, including the timeout itself, is rethrown as [TimeoutError].
 */
internal suspend inline fun obtainWithMediationTimeout(lastSession: Session?): Session {
    // Both the timeout and any outer cancellation surface to callers as TimeoutError, never as
    // cancellation.
    return try {
        // 30000 ms is 30 seconds.
        withTimeout(30000L) {
            awaitMediatedSession(lastSession)
        }
    } catch (e: CancellationException) {
        throw TimeoutError(cause = e)
    }
}
