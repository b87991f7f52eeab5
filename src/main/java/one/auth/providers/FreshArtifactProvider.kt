/*
 * Keeps one expiring artifact fresh for its session. A single background loop on the session's
 * scope takes change requests, decides whether a fetch is due, fetches with retries and publishes
 * the outcome to a state flow. Callers either read the artifact property, which never suspends and
 * returns null unless the state is Valid with a session that is not invalidated, or call fetch.
 * Fetch queues a request and suspends until the state settles as Valid, Error or RequireMediation.
 * Pending requests are merged down to the latest, and the loop judges each one against its own
 * copy of the last state, not against the shared flow, which callers may reset to NoneState before
 * waiting.
 */
package one.auth.providers

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.onClosed
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import java.io.Closeable
import r10.one.auth.Expirable
import r10.one.auth.FailedConditionError
import r10.one.auth.GuestLoginError
import r10.one.auth.Session
import r10.one.auth.UserCancelledError
import app.one.auth.fetchers.Fetcher
import one.auth.internal.ThrowableUtils
import r10.one.auth.internal.coroutines.StopRetryException
import r10.one.auth.internal.coroutines.compress
import r10.one.auth.internal.coroutines.recover
import r10.one.auth.internal.coroutines.retryExponentially
import r10.one.auth.internal.coroutines.unwrap
import one.auth.internal.secondsLeft
import one.auth.internal.ttlPercentageLeft
import r10.one.auth.isInvalidated
import r10.one.auth.lastMediatedSecondsAgo
import app.one.auth.session.MediationMode
import app.one.auth.session.SessionMediationOptions
import app.one.auth.session.SessionProvider

/**
 * Subclasses get the whole refresh machinery from the options alone; the loop starts as soon as
 * the instance is built, because fetchJob is a property initializer.
 */
abstract class FreshArtifactProvider<A : Expirable, F : Fetcher<A>>(options: FreshArtifactOptions<A, F>) :
    ArtifactProvider<A>,
    Closeable {
    private val session: SessionProvider = options.sessionProvider
    private val fetcher: F = options.fetcher

    private val scope = session.coroutineScope
    /**
     * A percentage of remaining TTL; at 100.0 or more the artifact is never considered fresh
     * enough to skip a refresh.
     */
    private val refreshThreshold = options.refreshTtlPercentage
    /**
     * Seconds of validity below which an artifact counts as near expiry and must be refetched
     * before it is handed out.
     */
    private val minValidity = options.minSecondsBeforeBlockingRefresh

    private val descriptor = options.fetcher.descriptor

    /**
     * Shared with every caller; the loop writes each fetch result here and callers read or await
     * it.
     */
    private val state = MutableStateFlow<ArtifactState<A>>(ArtifactState.NoneState)
    /**
     * With a buffer of 5, trySend in send drops a request without error when the buffer is full;
     * only a closed channel throws.
     */
    private val requestChannel = Channel<ChangeRequest>(5)

    /**
     * Typed as SendChannel so that senders cannot consume requests.
     */
    private val requestSink: SendChannel<ChangeRequest> = requestChannel
    /**
     * When several requests are waiting, the merge lambda keeps the later one and discards the
     * earlier.
     */
    private val artifactStateInbox = requestChannel.compress(scope) { _, latest -> latest }

    private val fetchJob = scope.launch(Dispatchers.Default) {
        Logger.debug { "[${descriptor.humanizedName}] Starting initial fetch" }
        // The loop's private view of the last result; evaluateRefresh uses it even after callers
        // have reset the shared state to NoneState.
        var lastState: ArtifactState<A> = ArtifactState.NoneState
        state.value = lastState
        require(artifactStateInbox != null) { "Artifact state inbox was null" }
        while (true) {
            val req = artifactStateInbox.receive()

            val result = evaluateRefresh(lastState, req)
            Logger.debug { "[${descriptor.humanizedName}] Received refresh request $req: $result" }

            // INVALIDATE does not skip the fetch: it clears lastState and falls through to fetch
            // like REFRESH.
            if (result == ShouldRefreshResult.INVALIDATE) {
                lastState = ArtifactState.NoneState
            }
            if (result == ShouldRefreshResult.IGNORE) continue

            // Any throwable escaping retryFetch is turned into an Error state, so the loop keeps
            // running after a failed fetch.
            val updatedState = runCatching { retryFetch(req.describe()) }
                .onFailure { Logger.warn(it) { "[${descriptor.humanizedName}] Failed to fetch (top-level)" } }
                .getOrElse { ArtifactState.Error(it) }
            Logger.debug { "[${descriptor.humanizedName}] Updated to ${updatedState.describe()}" }
            lastState = updatedState
            state.value = updatedState
        }
    }

    /**
     * Checks run in order: an explicit UpdateWithMediation or an ALWAYS mode always refreshes, any
     * non-Valid state refreshes, and a Valid state with an invalidated session invalidates.
     * Otherwise the artifact is kept only if it is still fresh. For example, with a threshold of
     * 50, 70% TTL left, 600 seconds left and minValidity 60, the result is IGNORE; with 40% left
     * it is REFRESH.
     */
    private fun evaluateRefresh(currentState: ArtifactState<A>, changeRequest: ChangeRequest): ShouldRefreshResult {
        return when {
            changeRequest is ChangeRequest.UpdateWithMediation -> ShouldRefreshResult.REFRESH
            changeRequest.describe().mode == MediationMode.ALWAYS -> ShouldRefreshResult.REFRESH

            currentState == ArtifactState.NoneState ||
                currentState is ArtifactState.RequireMediation ||
                currentState is ArtifactState.Error -> ShouldRefreshResult.REFRESH

            (currentState as ArtifactState.Valid<A>).sourceSession.isInvalidated -> ShouldRefreshResult.INVALIDATE

            currentState.artifact.let {
                refreshThreshold < 100.0 && it.ttlPercentageLeft() >= refreshThreshold &&
                    !it.isNearExpiry()
            } -> ShouldRefreshResult.IGNORE

            else -> ShouldRefreshResult.REFRESH
        }
    }

    /**
     * Non-blocking read; an invalidated session yields null and queues a background refetch.
     */
    override val artifact: A?
        get() {
            val value = state.value
            return when {
                value == ArtifactState.NoneState ||
                    value is ArtifactState.RequireMediation ||
                    value is ArtifactState.Error -> null

                (value as ArtifactState.Valid<A>).sourceSession.isInvalidated -> {
                    Logger.debug { "[${descriptor.humanizedName}] (Invalidated) Requesting refresh without mediation" }
                    // UpdateIfNeeded carries the default options; the loop then refetches, either
                    // through ALWAYS mode or through the INVALIDATE result.
                    send(ChangeRequest.UpdateIfNeeded)
                    null
                }

                else -> value.artifact
            }
        }

    /**
     * Picks one of three paths: forced mediation, a near-expiry artifact, or no usable artifact.
     * Each path sends a MediationRequest and awaits a settled state; only a usable,
     * not-near-expiry artifact is returned at once without waiting.
     */
    private suspend fun waitForValidArtifactSafe(mediation: SessionMediationOptions): Result<A> {
        if (mediation.mode == MediationMode.ALWAYS) {
            Logger.debug { "[${descriptor.humanizedName}] (Forced) Requesting mediation" }
            // Resetting hides the old artifact from the artifact property while the forced fetch
            // runs.
            state.value = ArtifactState.NoneState
            send(ChangeRequest.MediationRequest(mediation))
            return withContext(Dispatchers.IO) {
                // Only a session mediated within the last 30 seconds satisfies a forced mediation
                awaitSettledState {
                    (it is ArtifactState.Valid && !it.sourceSession.isInvalidated &&
                        it.sourceSession.lastMediatedSecondsAgo() < 30L) ||
                        it is ArtifactState.Error ||
                        it is ArtifactState.RequireMediation
                }
            }
        }

        val current = artifact
        // With minValidity 60 and 30 seconds left, this path runs; the loop's lastState is still
        // Valid but near expiry, so evaluateRefresh returns REFRESH.
        if (current != null && current.isNearExpiry()) {
            Logger.debug {
                "[${descriptor.humanizedName}] " +
                    "(Artifact is about to expire) requesting update " +
                    "with mediation mode=${mediation.mode}"
            }
            state.value = ArtifactState.NoneState
            send(ChangeRequest.MediationRequest(mediation))
            return withContext(Dispatchers.IO) {
                awaitSettledState {
                    (it is ArtifactState.Valid && !it.sourceSession.isInvalidated) ||
                        it is ArtifactState.Error ||
                        it is ArtifactState.RequireMediation
                }
            }
        }

        if (current != null) {
            return Result.success(current)
        }

        Logger.debug {
            "[${descriptor.humanizedName}] " +
                "(No valid artifact) Requesting update " +
                "with mediation mode=${mediation.mode}"
        }
        send(ChangeRequest.MediationRequest(mediation))
        return withContext(Dispatchers.IO) {
            awaitSettledState {
                (it is ArtifactState.Valid && !it.sourceSession.isInvalidated) ||
                    it is ArtifactState.Error ||
                    it is ArtifactState.RequireMediation
            }
        }
    }

    /**
     * Suspends until the state flow holds a state that accept admits, then maps Valid to success
     * and Error or RequireMediation to failure. The predicates passed in never admit NoneState, so
     * the else branch only loops.
     */
    private suspend inline fun awaitSettledState(crossinline accept: (ArtifactState<A>) -> Boolean): Result<A> {
        while (true) {
            when (val newState = state.filter { accept(it) }.first()) {
                is ArtifactState.Valid -> return Result.success(newState.artifact)
                is ArtifactState.Error -> return Result.failure(newState.throwable)
                is ArtifactState.RequireMediation -> return Result.failure(newState.throwable)
                else -> Unit
            }
        }
    }

    private fun Expirable.isNearExpiry() = secondsLeft() < minValidity

    /**
     * Non-suspending, so it can be called from the artifact getter.
     */
    private fun send(request: ChangeRequest) {
        requestSink.trySend(request).onClosed {
            throw IllegalStateException("Artifact State Channel should not be closed", it)
        }
    }

    /**
     * Waits for a usable artifact, then, if its TTL percentage is below the threshold, queues a
     * background refresh while still returning the current one. With a threshold of 50 and 30%
     * left, the caller gets the artifact and a refresh is queued.
     */
    override suspend fun fetch(mediation: SessionMediationOptions): Result<A> {
        // A stale Error or RequireMediation (say, from before a login) would otherwise satisfy the
        // wait in waitForValidArtifactSafe immediately. Resetting it makes the caller wait for a
        // new fetch.
        if (state.value is ArtifactState.Error || state.value is ArtifactState.RequireMediation) {
            state.value = ArtifactState.NoneState
        }
        val result = waitForValidArtifactSafe(mediation)
        result.onSuccess { artifact ->
            if (!(refreshThreshold < 100.0 && artifact.ttlPercentageLeft() >= refreshThreshold)) {
                Logger.debug {
                    "[${descriptor.humanizedName}] (Remaining TTL below ${"%.1f".format(refreshThreshold)}) " +
                        "Requesting refresh without mediation"
                }
                // With default options this request goes through evaluateRefresh like any other,
                // so the loop can still ignore it if its own copy of the state is fresh.
                send(ChangeRequest.MediationRequest(SessionMediationOptions.default))
            }
        }
        return result
    }

    /**
     * Cancels only the consumer loop; the channel and the state flow are left as they are.
     */
    override fun close() {
        fetchJob.cancel()
    }

    /**
     * Up to 5 attempts, starting at a 500 ms delay. Guest-login, user-cancel and failed-condition
     * errors become RequireMediation, and any other failure becomes Error.
     */
    private suspend fun retryFetch(
        mediation: SessionMediationOptions
    ): ArtifactState<A> {
        Logger.debug { "[${descriptor.humanizedName}] Retrying fetch" }
        return retryExponentially(
            attempts = 5,
            initialDelayMs = 500
        ) {
            try {
                singleFetchAttempt(mediation)
            } catch (e: FailedConditionError) {
                // Wrapped in StopRetryException instead of being rethrown as is, so the retry
                // helper sees it differently from other failures.
                throw StopRetryException(e)
            }
        }.recover { error ->
            when (error) {
                is GuestLoginError,
                is UserCancelledError,
                is FailedConditionError -> ArtifactState.RequireMediation(error)

                else -> ArtifactState.Error(error)
            }
        }.unwrap()
    }

    private suspend fun singleFetchAttempt(mediation: SessionMediationOptions): ArtifactState<A> {
        // Obtaining the session lies outside the timeout; only the fetcher call is limited to 15
        // 000 ms.
        val session = session.obtainSession(mediation)
        // The session is stored with the artifact so that its later invalidation can be detected
        // by evaluateRefresh and by the artifact getter.
        return withTimeout(1500L * 10) { ArtifactState.Valid(fetcher.fetch(session), session) }
    }

    private sealed class ChangeRequest {
        abstract fun describe(): SessionMediationOptions

        data class UpdateWithMediation(private val mediation: SessionMediationOptions) : ChangeRequest() {

            override fun describe(): SessionMediationOptions = mediation

            override fun toString(): String {
                return "UpdateWithMediation(mode=${describe().mode})"
            }
        }

        object UpdateIfNeeded : ChangeRequest() {

            override fun describe(): SessionMediationOptions = SessionMediationOptions.default

            override fun toString(): String {
                return "UpdateIfNeeded"
            }
        }

        /**
         * Unlike UpdateWithMediation, it is not refreshed unconditionally; evaluateRefresh decides
         * by its mode and the current state.
         */
        data class MediationRequest(private val mediation: SessionMediationOptions) : ChangeRequest() {

            override fun describe(): SessionMediationOptions = mediation

            override fun toString(): String {
                return "UpdateWithMediation(mode=${describe().mode})"
            }
        }
    }

    /**
     * The out variance lets the Nothing-typed states be assigned where ArtifactState<A> is
     * expected.
     */
    private sealed class ArtifactState<out A : Expirable> {
        object NoneState : ArtifactState<Nothing>()

        /**
         * Holds failures that need user action (guest login, cancellation, failed condition), as
         * opposed to Error.
         */
        data class RequireMediation(val throwable: Throwable) : ArtifactState<Nothing>()

        data class Valid<A : Expirable>(val artifact: A, val sourceSession: Session) : ArtifactState<A>()
        data class Error(val throwable: Throwable) : ArtifactState<Nothing>()

        fun describe() = when (this) {
            NoneState -> "None"
            is Error -> "Error $throwable"
            is RequireMediation -> "RequireMediation $throwable"
            is Valid -> "Valid"
        }
    }

    /**
     * Result of evaluateRefresh: IGNORE keeps the current state, REFRESH fetches, and INVALIDATE
     * clears the loop's last state before fetching.
     */
    private enum class ShouldRefreshResult {
        IGNORE,
        REFRESH,
        INVALIDATE
    }

    private object Logger {
        const val TAG = "r10.one.auth.providers"

        /**
         * The lambda is only invoked when debug logging is enabled for the tag.
         */
        inline fun debug(message: () -> String) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.println(Log.DEBUG, TAG, message())
            }
        }

        inline fun warn(throwable: Throwable, message: () -> String) {
            if (Log.isLoggable(TAG, Log.WARN)) {
                // The stack trace is appended to the message, and the elvis falls back to an empty
                // string if the helper returns null.
                Log.println(Log.WARN, TAG, message() + (with(ThrowableUtils) { throwable.stackTraceToString() } ?: ""))
            }
        }
    }

    private companion object
}
