package r10.one.auth

/**
 * Login error for guests, carrying a message and optional underlying cause.
 */
class GuestLoginError(message: String, cause: Throwable? = null): Error(message, cause)
