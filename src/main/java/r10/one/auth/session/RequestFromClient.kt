/*
 * Passes the request straight to the container's client, adding no timeout.
 */
package r10.one.auth.session

import r10.one.auth.Session
import r10.one.auth.SessionRequest

private suspend fun SessionContainer.requestFromClient(request: SessionRequest): Session {
    return client.requestSession(request)
}
