package r10.one.auth.session

import java.util.concurrent.CancellationException
import kotlinx.coroutines.withTimeout
import r10.one.auth.Session
import r10.one.auth.TimeoutError

/** Runs [block] with a 30 second timeout; cancellation is reported as [TimeoutError]. */
private suspend fun runObtainBlock(block: suspend () -> Session): Session {
    return try {
        withTimeout(30_000L) { block() }
    } catch (e: CancellationException) {
        // withTimeout signals expiry with a CancellationException subtype, so it becomes
        // TimeoutError with the original as cause.
        throw TimeoutError(cause = e)
    }
}
