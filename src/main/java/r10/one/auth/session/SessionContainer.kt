/*
 * Obtains sessions from a SessionClient through its authorize call, which needs a calling
 * activity. MediationWrapper binds a request, an optional activity and mediation options.
 * obtainWithMediation goes through obtainSession, which applies a 30-second limit, exposes the
 * in-flight call as pendingSession and stores the result in session.
 */
package r10.one.auth.session

import androidx.fragment.app.FragmentActivity
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import r10.one.auth.MediationOptions
import r10.one.auth.Session
import r10.one.auth.SessionClient
import r10.one.auth.SessionRequest
import r10.one.auth.TimeoutError
import r10.one.auth.UserPresenceRequiredError

class SessionContainer<TRequest : SessionRequest>(
        private val client: SessionClient<TRequest>
) {
    /** Session request currently in flight, if any. */
    private var pendingSession: Deferred<Session>? = null

    /** Last session obtained by this container. */
    private var session: Session? = null

    inner class MediationWrapper(
            val request: TRequest,
            private val callingActivity: FragmentActivity?,
            private val mediationOptions: MediationOptions
    ) {

        suspend fun obtainInteractiveSession() {
            // With no activity, UserPresenceRequiredError is thrown before authorize is launched.
            val callingActivity = requestUserPresence()
            val mediationOptions = mediationOptions
            // coroutineScope suspends until the launched authorize finishes. Its session is
            // dropped, and no timeout applies.
            coroutineScope {
                launch { client.authorize(request, callingActivity, mediationOptions) }
            }
        }

        suspend fun obtainWithMediation(options: MediationOptions): Session =
                obtainSession { actualize(options) }

        private suspend fun actualize(mediationOptions: MediationOptions): Session =
                client.authorize(request, requestUserPresence(), mediationOptions)

        private suspend fun requestUserPresence(): FragmentActivity =
                callingActivity ?: throw UserPresenceRequiredError()
    }

    private suspend inline fun obtainSession(crossinline block: suspend () -> Session): Session =
            coroutineScope {
                // Running the block in async gives a Deferred to publish as pendingSession before
                // awaiting it.
                val deferred = async { runTimeoutable { block() } }
                pendingSession = deferred
                val obtained = deferred.await()
                // If await throws, these assignments are skipped, so pendingSession stays set and
                // session keeps its old value.
                pendingSession = null
                session = obtained
                obtained
            }

    private suspend inline fun <T> runTimeoutable(crossinline block: suspend () -> T): T =
            try {
                // On expiry, withTimeout throws a CancellationException subclass. Every
                // CancellationException caught here, including other cancellations, becomes
                // TimeoutError.
                withTimeout(SESSION_TIMEOUT_DURATION_MILLIS) { block() }
            } catch (e: CancellationException) {
                throw TimeoutError(cause = e)
            }

    companion object {
        /**
         * Milliseconds, so 30000L is 30 seconds.
         */
        private const val SESSION_TIMEOUT_DURATION_MILLIS = 30000L
    }
}
