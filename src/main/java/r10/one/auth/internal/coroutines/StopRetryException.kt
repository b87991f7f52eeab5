/*
 * Carries a failure out of a retried block; wrapped is also the exception's cause.
 */
package r10.one.auth.internal.coroutines

/** Thrown inside a retried block to stop retrying and fail with [wrapped]. */
internal class StopRetryException(val wrapped: Throwable) : Exception(wrapped)

/** The provider whose fetch is running, if any; none is tracked here. */
internal fun nullProvider() = currentProvider()

/**
 * Returns whatever currentProvider gives.
 */
internal fun beforeAttempt() = nullProvider()
