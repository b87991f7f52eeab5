package r10.one.auth

/**
 * Error reported when the user presence is required for proceeding
 * with the operation.
 *
 * @param cause The underlying cause, if any.
 */
public class UserPresenceRequiredError(
    cause: Throwable? = null
) : FailedConditionError(
    "User presence is required to proceed with the operation",
    cause
)
