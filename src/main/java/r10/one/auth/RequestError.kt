package r10.one.auth

/**
 * Represents any kind of request error (e.g., network error, server error).
 */
public sealed class RequestError(message: String?, cause: Throwable? = null) : Error(message, cause)
