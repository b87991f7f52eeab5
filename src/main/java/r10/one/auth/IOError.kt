package r10.one.auth

/**
 * Network-level failure under NetworkError, with a message and optional cause.
 */
class IOError(message: String, cause: Throwable? = null): NetworkError(message, cause)
