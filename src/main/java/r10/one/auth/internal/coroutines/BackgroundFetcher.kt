package r10.one.auth.internal.coroutines

import android.util.Log
import java.io.Closeable
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.onClosed
import kotlinx.coroutines.channels.onFailure
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import r10.one.auth.GuestLoginError
import r10.one.auth.TimeoutError
import r10.one.auth.UserCancelledError

internal class BackgroundFetcher<T>(
    private val resourceName: String,
    coroutineScope: CoroutineScope,
    private val provider: suspend () -> T?,
): SuspendBlock<T>, Closeable {
    private val valueFlow = MutableStateFlow<T?>(null)
    /**
     * Capacity 1 merges refetch requests. While one is pending, further trySend calls fail and are
     * ignored, so many waiting callers start only one refetch.
     */
    private val wakeupChannel = Channel<Unit>(capacity = 1)

    private val backgroundJob = coroutineScope.launch {
        try {
            initialRetryGet()?.let { obtainedValue ->
                valueFlow.value = obtainedValue
            }
        } catch (_: Throwable) {
            // Failures are ignored; the job keeps running.
        }

        while(true) {
            try {
                // Wait until a caller requests a refetch.
                wakeupChannel.receive()

                // Fetch again with a few retries.
                retryFetchInBackground()?.let { obtainedValue ->
                    valueFlow.value = obtainedValue
                }
            } catch (e: CancellationException) {
                throw e
            } catch (_: Throwable) {
                // Failures are ignored; the job keeps running.
            }
        }
    }

    /* Fetch the value with a one minute timeout */
    private suspend fun fetchFromProvider(): T? {
        // A timeout throws TimeoutCancellationException. It is an Exception, so the retry loops
        // count it as a failed attempt.
        return withTimeout(60_000) {
            provider()
        }
    }

    /* Retry fetching the value with small waits in between, designed for startup. */
    private suspend fun initialRetryGet(): T? {
        var attempt: Int = 1
        // Waits double after each failure: 500, 1000, 2000, 4000 ms. That is five attempts and at
        // most 7.5 s of waiting, plus up to 60 s for each fetch.
        var waitMS: Long = 500

        while(true) {
            try {
                return fetchFromProvider()
            } catch (e: StopRetryException) { // The provider doesn't want to retry
                Log.w("r10.one.auth.core", "Failed obtaining $resourceName in background (on startup) on attempt $attempt", e)
                return null
            } catch (e: GuestLoginError) {
                Log.w("r10.one.auth.core", "Failed obtaining $resourceName in background (on startup) on attempt $attempt", e)
                return null
            } catch (e: UserCancelledError) {
                Log.w("r10.one.auth.core", "Failed obtaining $resourceName in background (on startup) on attempt $attempt", e)
                return null
            } catch (e: Exception) {
                Log.w("r10.one.auth.core", "Failed obtaining $resourceName in background (on startup) on attempt $attempt", e)
            }

            if(attempt < 5) {
                delay(waitMS)
                waitMS *= 2
                attempt += 1
            } else {
                break
            }
        }

        return null
    }

    /* Retry fetching the value, with a hardcoded number of retries, designed to be triggered by requests. */
    private suspend fun retryFetchInBackground(): T? {
        // Three attempts run back to back with no delay. The first success ends the loop.
        for(attempt in 1..<4) {
            try {
                return fetchFromProvider()
            } catch (e: Exception) {
                Log.w("r10.auth.bg", "Failed obtaining $resourceName in background (re-triggered) on attempt $attempt")
            }
        }

        return null
    }

    /* Return the current value, or request a background refetch and wait for it; throws TimeoutError after 30 seconds. */
    override suspend operator fun invoke(): T {
        // valueFlow is only ever set to non-null values, so once a fetch succeeds, every call
        // returns the cached value without refetching.
        valueFlow.value?.let { return it }
        wakeupChannel.trySend(Unit)
            .onClosed { throw IllegalArgumentException("wakeupChannel should never be closed", it) }
            .onFailure { /* A refetch request is already pending */ }

        // At this point, no value is present, so we will have to wait for the resource to be fetched.
            // 30 second timeout
        return withTimeoutOrNull(30_000) {
            while (valueFlow.first { it != null } == null) {
                // Keep waiting for a non-null value
            }
            valueFlow.first { it != null }
        } ?: throw TimeoutError("Timeout while waiting for background fetching of $resourceName")
    }

    /* Cancel the background job */
    override fun close() {
        backgroundJob.cancel()
    }

    /**
     * This does not suspend and is null until the first successful fetch.
     */
    fun getCurrentValue() = valueFlow.value
}
