/*
 * Sealed error kind under RequestError; subclasses cannot come from other modules.
 */
package r10.one.auth

sealed class FailedConditionError(message: String, cause: Throwable? = null): RequestError(message, cause)
