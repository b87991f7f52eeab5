package r10.one.auth

/**
 * For errors relating to the networking during authentication.
 */
public sealed class NetworkError(message: String, cause: Throwable? = null) : Error(message, cause)
