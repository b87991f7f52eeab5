package app.one.auth.session

/**
 * Declares no members; the factory accepts null for it by default.
 */
interface UserPresenceMethod
