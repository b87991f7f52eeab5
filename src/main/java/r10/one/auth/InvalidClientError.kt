package r10.one.auth

/**
 * Passes the error text as the RequestError message, with optional cause.
 */
class InvalidClientError(error: String, cause: Throwable? = null): RequestError(error, cause)
