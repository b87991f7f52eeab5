package r10.one.auth

/** The session stored or in use is no longer valid; a new one must be obtained. */
public class InvalidSessionError(errorMessage: String, cause: Throwable? = null) :
    FailedConditionError(errorMessage, cause)

/** The operation needs the user to go through the browser (mediation) first. */
public class MediationRequiredError(errorMessage: String, cause: Throwable? = null) :
    FailedConditionError(errorMessage, cause)

/** The user closed the browser or cancelled the login. */
public class UserCancelledError(errorMessage: String?, cause: Throwable? = null) :
    RequestError(errorMessage, cause)

/** The server or the user denied the request. */
public class RequestDeniedError(errorMessage: String?, cause: Throwable? = null) :
    RequestError(errorMessage, cause)

/** No browser that can show the login page is installed. */
public class BrowserNotFoundError(cause: Throwable? = null) :
    RequestError("No browser found to handle the authorization request", cause)

/** The server answered with something that can't be read. */
public class InvalidServerResponseError(errorMessage: String, cause: Throwable? = null) :
    NetworkError(errorMessage, cause)

/** The service configuration (discovery documents) could not be obtained. */
public class ServiceDiscoveryError(errorMessage: String, cause: Throwable? = null) :
    NetworkError(errorMessage, cause)
