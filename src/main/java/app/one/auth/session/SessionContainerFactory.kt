/*
 * Returns a SessionContainer typed as SessionProvider, with defaults for the rest: the default
 * SessionRequest, no user-presence method, an 80.0 refresh TTL percentage and the client's own
 * coroutine scope.
 */
package app.one.auth.session

import kotlinx.coroutines.CoroutineScope

import r10.one.auth.SessionClient
import r10.one.auth.scope
import r10.one.auth.SessionRequest

object SessionContainerFactory {

    fun createSessionContainer(
        client: SessionClient,
        defaultSessionRequest: SessionRequest = SessionRequest.default,
        userPresenceMethod: UserPresenceMethod? = null,
        refreshTtlPercentage: Double = 80.0,
        coroutineScope: CoroutineScope = client.scope
    ): SessionProvider =
        SessionContainer(client, defaultSessionRequest, userPresenceMethod, refreshTtlPercentage, coroutineScope)
}
