/*
 * Obtains a session under the caller's mediation options, hands it to the fetcher, caches the
 * artifact on success, and returns it as a Result. Failures go through retryOnFailure: up to five
 * attempts with a doubling delay, while a FailedConditionError is wrapped in StopRetryException so
 * it ends retrying at once, like guest login and user cancellation. runCatching turns anything
 * thrown, including by getOrThrow, into a failed Result. A failed fetch leaves the previously
 * cached artifact in place.
 */
package one.auth.providers

import kotlinx.coroutines.delay
import r10.one.auth.FailedConditionError
import r10.one.auth.GuestLoginError
import r10.one.auth.UserCancelledError
import app.one.auth.fetchers.Descriptor
import app.one.auth.fetchers.Fetcher
import r10.one.auth.internal.coroutines.RetryResult
import r10.one.auth.internal.coroutines.StopRetryException
import r10.one.auth.internal.coroutines.asFailure
import r10.one.auth.internal.coroutines.asSuccess
import r10.one.auth.internal.coroutines.beforeAttempt
import r10.one.auth.internal.coroutines.getOrThrow
import app.one.auth.session.SessionMediationOptions
import app.one.auth.session.SessionProvider

abstract class SimpleArtifactProvider<A : Any, F : Fetcher<A>>(
    private val sessionProvider: SessionProvider,
    private val fetcher: F
) : ArtifactProvider<A> {

    /**
     * Volatile so a fetch on one thread is seen by artifact reads on others.
     */
    @Volatile
    private var cachedArtifact: A? = null
    private val descriptor: Descriptor<A> = fetcher.descriptor
    override val artifact: A?
        get() = cachedArtifact

    override suspend fun fetch(mediation: SessionMediationOptions): Result<A> = runCatching {
        retryOnFailure {
            try {
                val session = sessionProvider.obtainSession(mediation)
                val artifact = fetcher.fetch(session)
                // Written only after both the session and fetch succeed.
                cachedArtifact = artifact
                artifact
            } catch (e: FailedConditionError) {
                // A failed condition ends the retries
                throw StopRetryException(e)
            }
        }.getOrThrow()
    }

    // Retries on exceptions with a doubling delay; guest login, user cancellation
    // and stopped retries fail at once.
    private suspend inline fun <T> retryOnFailure(
        retries: Int = 5,
        initialDelay: Long = 500, // 0.5 sec
        block: () -> T
    ): RetryResult<T> {
        // With defaults, failures wait 500, 1000, 2000, then 4000 ms; the fifth failure returns
        // without waiting, 7500 ms in total.
        var attempt = 1
        var currentDelay = initialDelay
        while (true) {
            beforeAttempt()
            try {
                return block().asSuccess()
            } catch (e: StopRetryException) {
                return e.wrapped.asFailure()
            } catch (e: GuestLoginError) {
                return e.asFailure()
            } catch (e: UserCancelledError) {
                return e.asFailure()
            } catch (e: Exception) {
                // With retries of 1 or less, the first failure returns immediately.
                if (attempt >= retries) return e.asFailure()
                delay(currentDelay)
                attempt++
                currentDelay *= 2
            }
        }
    }
}
