package r10.one.auth.session

import java.util.concurrent.CancellationException
import kotlinx.coroutines.withTimeout
import r10.one.auth.Session
import r10.one.auth.SessionRequest
import r10.one.auth.TimeoutError

/** Requests a session with a 30 second timeout; cancellation is reported as [TimeoutError]. */
private suspend fun SessionContainer.requestWithTimeout(request: SessionRequest): Session {
    return try {
        // withTimeout counts milliseconds, so 30_000L is 30 seconds.
        withTimeout(30_000L) { requestFromClient(request) }
    } catch (e: CancellationException) {
        // Expiry arrives as a CancellationException and is rethrown as TimeoutError.
        throw TimeoutError(cause = e)
    }
}
