package app.one.auth.session

import kotlinx.coroutines.CoroutineScope

import r10.one.auth.Session
import r10.one.auth.SessionRequest

/**
 * Provides sessions.
 */
interface SessionProvider {
    val session: Session?

    /** The coroutine scope of the [SessionContainer]. */
    val coroutineScope: CoroutineScope

    /**
     * Obtain a [Session].
     *
     * @param mediation The mediation options; [SessionMediationOptions.default] by default.
     * @param request The [SessionRequest] to use when obtaining a new [Session]; null by default.
     */
    suspend fun obtainSession(
        mediation: SessionMediationOptions = SessionMediationOptions.default,
        request: SessionRequest? = null
    ): Session
}
