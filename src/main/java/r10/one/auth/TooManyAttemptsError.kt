/*
 * Declares a network error with a default too-many-attempts message and optional cause.
 */
package r10.one.auth

public class TooManyAttemptsError(
    message: String = "Request rejected due to too many attempts",
    cause: Throwable? = null
) : NetworkError(message, cause)
