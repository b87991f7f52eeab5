package r10.one.auth

/**
 * Base class of the errors raised by this module. Being sealed, only predefined
 * types of errors can be created or used.
 */
sealed class Error(
    message: String?,
    cause: Throwable? = null
) : Exception(message, cause)
