package r10.one.auth.internal.coroutines

/**
 * A result that is either a [Success] with a [value], or a [Failure] with an [error].
 *
 * @param T The type of the value that is produced on success.
 */
internal sealed class RetryResult<out T> {
    /**
     * A success result with a [value], a 'good' result.
     */
    data class Success<out T>(val value: T) : RetryResult<T>()

    /**
     * A failure result with an [error], a 'bad' result.
     */
    data class Failure(val error: Throwable) : RetryResult<Nothing>()
}
