/*
 * Fetches the Rz cookie through one shared singleton. It sends a prebuilt request through the
 * Session and converts the returned model into a Cookie with a one-hour lifetime. A null response,
 * model or cookie ends in InvalidServerResponseError.
 */
package app.one.auth.fetchers

import r10.one.auth.Cookie
import r10.one.auth.InvalidServerResponseError
import r10.one.auth.Session
import r10.one.auth.createArtifactBuilder
import r10.one.auth.rzCookieModel
import r10.one.auth.rzCookieRequest
import r10.one.auth.toCookie

/**
 * The Rz cookie fetcher
 */
object RzCookieFetcher : CookieFetcher {
    override val descriptor: CookieDescriptor = createCookieDescriptor("Rz")

    private val lifetimeSeconds: Long
        get() = 3600 // 1 hour

    /**
     * Built once for the object and reused by every call to fetch.
     */
    private val artifactRequest = createArtifactBuilder { +rzCookieRequest() }

    override suspend fun fetch(session: Session): Cookie {
        val artifacts = session.sendArtifactRequest(artifactRequest)
        val model = artifacts?.rzCookieModel()
        if (model != null) {
            val cookie = model.toCookie(lifetimeSeconds)
            if (cookie != null) {
                return cookie
            }
        }
        throw InvalidServerResponseError("Expected an Rz cookie artifact but it was not returned")
    }
}
