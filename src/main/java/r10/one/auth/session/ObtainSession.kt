package r10.one.auth.session

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import r10.one.auth.Session

/** Keeps the running request as pending until it completes, then caches its session. */
private suspend fun SessionContainer.obtainSession(
    scope: CoroutineScope,
    block: suspend () -> Session,
): Session {
    val pendingRequest = scope.async { runObtainBlock(block) }
    // Set before awaiting so other callers can see the in-flight request.
    pendingSession = pendingRequest
    return pendingRequest.await().also {
        // Runs only when await returns normally.
        pendingSession = null
        cachedSession = it
    }
}
