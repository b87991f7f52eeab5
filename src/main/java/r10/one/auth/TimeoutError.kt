package r10.one.auth

/**
 * Request timed out before completing.
 */
class TimeoutError(
    message: String = "The request timed out",
    cause: Throwable? = null
) : NetworkError(message, cause)
