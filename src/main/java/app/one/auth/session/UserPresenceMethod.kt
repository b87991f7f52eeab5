package app.one.auth.session

/**
 * Declares no members; the factory accepts null for it by default.
 */
interface UserPresenceMethod {
    /** Asks the user to confirm their presence; true when confirmed. */
    suspend fun requestUserPresence(): Boolean
}
