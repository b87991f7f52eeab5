/*
 * Runs a timed session request in the given scope and exposes it as pending while it runs.
 */
package r10.one.auth.session

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import r10.one.auth.Session
import r10.one.auth.SessionRequest

private suspend fun SessionContainer.obtainWithMediation(
    scope: CoroutineScope,
    request: SessionRequest,
): Session {
    val pendingRequest = scope.async { requestWithTimeout(request) }
    pendingSession = pendingRequest
    // Reached only on success; a thrown error skips both clearing and caching.
    return pendingRequest.await().also { session ->
        pendingSession = null
        cachedSession = session
    }
}
