/*
 * Sealed failure type whose only variant wraps a raw Throwable.
 */
package tv.tok.visselkobe.core.model

sealed interface Failure {
    data class NormalError(val throwable: Throwable) : Failure
}
