package r10.one.auth

/**
 * r10-id Security policy definition
 */
interface PresenceSettings {
    // Indicates if user presence is enabled or not
    val isEnabled: Boolean

    // Indicates if user has disabled user presence
    val isDisabled: Boolean

    // Grace period to be used when user presence is enforced
    val gracePeriod: Int
}
