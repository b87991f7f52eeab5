/*
 * Wraps an outcome as either a value or a Failure, with extension helpers that build each case.
 */
package tv.tok.visselkobe.core.model

sealed class Notify<out T> {
    data class Success<T>(val value: T) : Notify<T>()
    data class Failed(val failure: Failure) : Notify<Nothing>()

    fun valueOrNull(): T? {
        /**
         * A Failed is never a Success, so it yields null.
         */
        return (this as? Success)?.value
    }
}

fun Throwable.fromThrowable(): Notify<Nothing> {
    return Notify.Failed(Failure.NormalError(this))
}

fun <T> T.successOf(): Notify<T> {
    return Notify.Success(this)
}
