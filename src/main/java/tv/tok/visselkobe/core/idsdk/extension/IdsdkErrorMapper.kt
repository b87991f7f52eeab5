package tv.tok.visselkobe.core.idsdk.extension

import r10.one.auth.BrowserNotFoundError
import r10.one.auth.InvalidClientError
import r10.one.auth.InvalidParameterError
import r10.one.auth.InvalidServerResponseError
import r10.one.auth.InvalidSessionError
import r10.one.auth.MediationRequiredError
import r10.one.auth.RequestDeniedError
import r10.one.auth.ServerError
import r10.one.auth.ServiceDiscoveryError
import r10.one.auth.TimeoutError
import r10.one.auth.TooManyAttemptsError
import r10.one.auth.UnsupportedArtifactTypeError
import r10.one.auth.UserCancelledError
import r10.one.auth.UserInfoRegistrationRequiredError
import tv.tok.visselkobe.core.model.IdsdkError

/**
 * IDSDK のエラーを IdsdkError に変換する。該当しないものは OTHER になる。
 */
fun Throwable.toIdsdkError(): IdsdkError = when (this) {
    is InvalidSessionError -> IdsdkError.INVALID_SESSION_ERROR
    is MediationRequiredError -> IdsdkError.MEDIATION_REQUIRED_ERROR
    is UserInfoRegistrationRequiredError -> IdsdkError.USER_INFO_REGISTRATION_REQUIRED_ERROR
    is UserCancelledError -> IdsdkError.USER_CANCELLED_ERROR
    is RequestDeniedError -> IdsdkError.REQUEST_DENIED_ERROR
    is InvalidClientError -> IdsdkError.INVALID_CLIENT_ERROR
    is InvalidParameterError -> IdsdkError.INVALID_PARAMETER_ERROR
    is UnsupportedArtifactTypeError -> IdsdkError.UNSUPPORTED_ARTIFACT_TYPE_ERROR
    is BrowserNotFoundError -> IdsdkError.BROWSER_NOT_FOUND_ERROR
    is TimeoutError -> IdsdkError.TIMEOUT_ERROR
    is TooManyAttemptsError -> IdsdkError.TOO_MANY_ATTEMPTS_ERROR
    is ServerError -> IdsdkError.SERVER_ERROR
    is ServiceDiscoveryError -> IdsdkError.SERVICE_DISCOVERY_ERROR
    is InvalidServerResponseError -> IdsdkError.INVALID_SERVER_RESPONSE_ERROR
    else -> IdsdkError.OTHER
}
