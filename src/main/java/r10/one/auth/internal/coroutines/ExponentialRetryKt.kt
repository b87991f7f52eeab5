/*
 * Wraps outcomes as RetryResult values and runs a suspend operation with doubling backoff.
 * retryExponentially catches each failed attempt, passes the attempt number and error to onError,
 * then either returns a Failure at once for the stop-type errors or waits and tries again until
 * the attempt limit. The small extensions build, read, recover from or observe those results.
 */
package r10.one.auth.internal.coroutines

import kotlinx.coroutines.delay
import r10.one.auth.GuestLoginError
import r10.one.auth.UserCancelledError
import one.auth.providers.ProviderMarker

internal fun Throwable.asFailure(): RetryResult<Nothing> = RetryResult.Failure(this)

internal fun <T> T.asSuccess(): RetryResult<T> = RetryResult.Success(this)

/** Always returns null; evaluated before every attempt of [retryExponentially]. */
internal fun currentProvider(): ProviderMarker? = null

internal fun <T> RetryResult<T>.getOrNull(): T? =
  when (this) {
    is RetryResult.Success -> value
    is RetryResult.Failure -> null
  }

/**
 * Turns a Failure into a Success holding block's value; anything block throws propagates to the
 * caller.
 */
internal inline fun <T> RetryResult<T>.recover(block: (Throwable) -> T): RetryResult<T> =
  when (this) {
    is RetryResult.Success -> this
    is RetryResult.Failure -> block(error).asSuccess()
  }

internal fun <T> RetryResult<T>.unwrap(): T = getOrThrow()

internal fun <T> RetryResult<T>.getOrThrow(): T =
  when (this) {
    is RetryResult.Success -> value
    is RetryResult.Failure -> throw error
  }

internal fun <T> RetryResult<T>.onFailure(block: (Throwable) -> Unit): RetryResult<T> {
  if (this is RetryResult.Failure) {
    block(error)
  }
  return this
}

/**
 * Runs [operation] up to [attempts] times, doubling the wait between attempts starting at
 * [initialDelayMs]. [StopRetryException], [GuestLoginError] and [UserCancelledError] end the
 * retries at once.
 */
internal suspend inline fun <T> retryExponentially(
  attempts: Int,
  initialDelayMs: Long,
  noinline onError: (retryAttempt: Int, error: Throwable) -> Unit = { _, _ -> },
  noinline operation: suspend () -> T,
): RetryResult<T> {
  var retryAttempt = 1
  var delayMs = initialDelayMs

  while (true) {
    currentProvider()
    try {
      return operation().asSuccess()
    } catch (e: StopRetryException) {
      onError(retryAttempt, e)
      // The failure carries the exception wrapped inside StopRetryException, not the
      // StopRetryException itself.
      return e.wrapped.asFailure()
    } catch (e: GuestLoginError) {
      onError(retryAttempt, e)
      return e.asFailure()
    } catch (e: UserCancelledError) {
      onError(retryAttempt, e)
      return e.asFailure()
    } catch (e: Exception) {
      onError(retryAttempt, e)
      // With attempts = 3 and initialDelayMs = 100, the waits are 100 ms and then 200 ms, and the
      // third failure is returned. When attempts is 1 or less, the first failure is returned
      // without waiting. Throwables that are not Exceptions are not caught and propagate.
      if (retryAttempt >= attempts) {
        return e.asFailure()
      }
      delay(delayMs)
      retryAttempt++
      delayMs *= 2
    }
  }
}
