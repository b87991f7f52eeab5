/*
 * Fetches the Ra cookie for one service id. The request is built once per instance and sent
 * through the Session, and the returned model is converted to a Cookie. The service id also goes
 * into the descriptor's unique name, so fetchers for different services get different descriptors.
 */
package app.one.auth.fetchers

import r10.one.auth.Cookie
import r10.one.auth.InvalidServerResponseError
import r10.one.auth.Session
import r10.one.auth.createArtifactBuilder
import r10.one.auth.raCookieModel
import r10.one.auth.raCookieRequest
import r10.one.auth.toCookie

class RaCookieFetcher(private val serviceId: String) : CookieFetcher {
    override val descriptor: CookieDescriptor = createCookieDescriptor(
            cookieName = "Ra",
            uniqueName = "cookies.ra[sid=$serviceId]",
            humanizedName = "Ra cookie for $serviceId"
    )

    private val artifactRequest = createArtifactBuilder { +raCookieRequest { service = serviceId } }

    override suspend fun fetch(session: Session): Cookie {
        val artifacts = session.sendArtifactRequest(artifactRequest)
        val model = artifacts?.raCookieModel()
        if (model != null) {
            // 600 goes to the same toCookie parameter that the Rz fetcher fills from
            // lifetimeSeconds.
            val cookie = model.toCookie(600)
            if (cookie != null) {
                return cookie
            }
        }

        // This is reached when the response, the model or the converted cookie is null.
        throw InvalidServerResponseError("Expected an Ra cookie artifact but it was not returned")
    }

    private companion object {
    }
}
