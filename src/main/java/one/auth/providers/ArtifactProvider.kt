/*
 * Fetches an artifact under session mediation options and exposes the latest one held.
 */
package one.auth.providers

import app.one.auth.session.SessionMediationOptions

interface ArtifactProvider<out A> {
    suspend fun fetch(mediation: SessionMediationOptions): Result<A>
    val artifact: A?
}
