package app.one.auth.session

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import r10.one.auth.GuestLoginError
import r10.one.auth.InvalidSessionError
import r10.one.auth.MediationOptions
import r10.one.auth.MediationRequiredError
import r10.one.auth.NetworkError
import r10.one.auth.PendingSession
import r10.one.auth.SessionRequest
import r10.one.auth.UserCancelledError
import r10.one.auth.UserInfoRegistrationRequiredError
import r10.one.auth.UserPresenceRequiredError
import r10.one.auth.SessionClient
import r10.one.auth.Session
import app.one.auth.session.SessionMatcher.matchesRequest

internal class SessionContainer(
    private val client: SessionClient,
    private val defaultSessionRequest: SessionRequest,
    private val userPresenceMethod: UserPresenceMethod?,
    private val refreshTtlPercentage: Double,
    override val coroutineScope: CoroutineScope
) : SessionProvider {
    /**
     * This is read outside the mutex by the session getter and by actualize.
     */
    @Volatile
    private var cachedSession: Session? = null
    /**
     * An expired session stays cached but is never returned.
     */
    override val session: Session?
        get() = cachedSession?.takeUnless { !it.isMediated }

    @Volatile
    private var pendingSession: Deferred<Session>? = null

    private val mutex = Mutex()

    override suspend fun obtainSession(
        mediation: SessionMediationOptions,
        request: SessionRequest?
    ): Session {
        val request = request ?: defaultSessionRequest
        val mediationContainer = MediationWrapper(mediation, request)
        // ALWAYS skips the cache and refresh check and always goes interactive.
        if (mediation.mode == MediationMode.ALWAYS) {
            return mediationContainer.obtainInteractiveSession()
        }
        // Reuse the current session if it satisfies the request, otherwise authorize a new one
        val currentSession = this.session?.takeIf { it.matchesRequest(request) }
            ?: mediationContainer.obtainWithMediation { client.requestSession(request) }
        // Return the session if there is no need to refresh it
        if (!currentSession.isRefreshDue(refreshTtlPercentage)) {
            return currentSession
        }
        return mediationContainer.obtainWithMediation { currentSession.refreshSession(); currentSession }
    }

    fun getDefaultSessionRequest(): SessionRequest {
        return defaultSessionRequest
    }

    /**
     * Reuses the result of the pending session if it satisfies the request,
     * otherwise runs [block] under the lock and publishes it as the pending session.
     */
    private suspend inline fun obtainSession(
        request: SessionRequest,
        crossinline block: suspend () -> Session
    ): Session {
        // A session from an earlier in-flight attempt is reused only if it matches this request.
        // If that attempt threw one of the caught types, this call falls through and runs its own
        // block under the lock.
        val pending = retrying { pendingSession?.await() }
        if (pending != null && pending.matchesRequest(request)) {
            return pending
        }
        return mutex.withLock {
            coroutineScope {
                // The block runs in async so its Deferred can be published before it finishes.
                // Concurrent callers then await it at the pre-lock check instead of starting their
                // own attempt.
                val deferred = async { block() }
                pendingSession = deferred
                val newSession = deferred.await()
                // The cache is replaced only when the block succeeds; a failure propagates from
                // await and leaves the previous session cached.
                cachedSession = newSession
                newSession
            }
        }
    }

    /**
     * Runs [block] up to three times until it yields a result; recoverable errors trigger another attempt.
     */
    private inline fun <T> retrying(block: () -> T?): T? {
        // There are at most three attempts, 1 to 3; a null result also uses up one.
        for (attempt in 1 until 4) {
            try {
                block()?.let { return it }
            } catch (e: NetworkError) {
                // try again
            } catch (e: InvalidSessionError) {
                // try again
            } catch (e: MediationRequiredError) {
                // try again
            } catch (e: UserInfoRegistrationRequiredError) {
                // try again
            } catch (e: Error) {
                // An Error ends the retries at once with null.
                return null
            }
        }
        return null
    }

    /**
     * Handles mediated session requests
     *
     * @param mediation Mediation options
     * @param request Session options
     */
    private inner class MediationWrapper(
        val mediation: SessionMediationOptions,
        val request: SessionRequest,
        private val retryMediation: Boolean = true
    ) {
        /**
         * Actualize the cached session through mediation
         *
         * @return Cached updated session
         */
        private suspend fun actualize(pendingSession: PendingSession): Session {
            return try {
                val newSession = client.completeSession(pendingSession)
                cachedSession = newSession
                newSession
            } catch (e: MediationRequiredError) {
                // Only one extra interactive attempt is allowed. The copy has retryMediation off,
                // so a second MediationRequiredError from completion is rethrown instead of
                // looping.
                if (retryMediation) {
                    copyWithoutRetry().obtainInteractiveSession()
                } else {
                    throw e
                }
            } catch (e: UserPresenceRequiredError) {
                // Without a presence method, the original error propagates.
                userPresenceMethod ?: throw e
                requestUserPresence()
                // This recurses for as long as completion keeps requiring presence and the user
                // keeps confirming it.
                actualize(pendingSession)
            }
        }

        /**
         * Produces a new [MediationWrapper] with retryMediation set to false
         *
         * @return new [MediationWrapper] with retryMediation set to false
         */
        private fun copyWithoutRetry(): MediationWrapper {
            return MediationWrapper(mediation, request, retryMediation = false)
        }

        /**
         * Produces a new [MediationWrapper] with a different request, retryMediation is preserved
         *
         * @return new [MediationWrapper] with a different request, retryMediation is preserved
         */
        private fun withRequest(request: SessionRequest): MediationWrapper {
            return MediationWrapper(mediation, request, retryMediation)
        }

        /**
         * Obtains a new interactive session via mediation gui
         *
         * @return new interactive session
         */
        suspend fun obtainInteractiveSession(): Session {
            if (mediation.mode == MediationMode.NEVER) throw MediationRequiredError("Requesting mediation when mediation.mode == NEVER")

            val activity = mediation.callingActivity
                ?: error("mediation.callingActivity should be specified if mediation.mode != NEVER")
            // The response service is registered before the activity starts, so its pending intent
            // exists to carry the result back.
            val responseService = MediationResponseService.startMediation(activity)
            val mediationOptions: MediationOptions = mediation.toMediationOptions(responseService.pendingIntent)

            // The browser flow (which starts activities) begins on the main dispatcher.
            withContext(Dispatchers.Main) {
                client.authorize(request, activity, mediationOptions)
            }

            val mediationResult: MediationOutcome = try {
                responseService.result.await()
            } catch (e: CancellationException) {
                mediation.resumeStrategy.resume(activity)
                throw UserCancelledError("User quit in the middle of the browser authentication process", e)
            }

            // The calling activity is resumed once the outcome is final, so a succeeded session is
            // complete when the restarted activity asks for it.
            try {
                return when (mediationResult) {
                    is MediationFailed -> {
                        if (mediationResult.error is GuestLoginError) {
                            cachedSession?.clearSession()
                        }
                        throw mediationResult.error
                    }
                    is MediationSucceeded -> actualize(mediationResult.pendingSession)
                }
            } finally {
                mediation.resumeStrategy.resume(activity)
            }
        }

        /**
         * Obtains a session with [block], falling back to mediation when it is required.
         *
         * @param block The block that tries to obtain a session
         * @return Obtained session
         */
        suspend inline fun obtainWithMediation(crossinline block: suspend () -> Session): Session {
            return try {
                obtainSession(request, block)
            } catch (e: MediationRequiredError) {
                if (mediation.mode == MediationMode.NEVER) {
                    throw e
                } else {
                    obtainInteractiveSession()
                }
            } catch (e: UserInfoRegistrationRequiredError) {
                // ON_INVALID_SESSION allows interactive mediation for MediationRequiredError but
                // not for registration.
                if (mediation.mode == MediationMode.NEVER || mediation.mode == MediationMode.ON_INVALID_SESSION) {
                    throw e
                } else {
                    // The required user info is added to the existing identity claims, or used
                    // alone when there are none. The copy keeps retryMediation.
                    withRequest(request.copy(requiredUserInfo = request.identityClaims?.plus(e.requiredUserInfo) ?: e.requiredUserInfo))
                        .obtainInteractiveSession()
                }
            } catch (e: UserPresenceRequiredError) {
                userPresenceMethod ?: throw e
                requestUserPresence()
                // After presence is confirmed, this retries through obtainSession directly, so any
                // error from the second attempt propagates without this mediation handling.
                obtainSession(request, block)
            }
        }

        private suspend fun requestUserPresence() {
            // A missing presence method counts as the user not being present.
            val isUserPresent = userPresenceMethod?.requestUserPresence() ?: false
            if (!isUserPresent) {
                throw UserPresenceRequiredError()
            }
            // Drop the pending session so the next attempt starts a fresh one
            pendingSession = null
        }
    }
}
