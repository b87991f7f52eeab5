package r10.one.auth

/**
 * Error reported when the requested resource requires that the end-user registers additional information
 * before accessing certain elements.
 *
 * This error occurs when certain elements or areas of the resource cannot be retrieved because the end-user
 * has not provided the required information.
 *
 * @property requiredUserInfo The set of necessary user information for accessing specific resource elements.
 */
class UserInfoRegistrationRequiredError(
    val requiredUserInfo: Set<String>
) : FailedConditionError("The requested resource requires the end user registers additional information: ${requiredUserInfo.joinToString(", ")}.")
