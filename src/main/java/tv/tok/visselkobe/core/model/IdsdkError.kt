/*
 * Error kinds with the numeric code shown to users. Codes 1000 to 1013 cover specific SDK errors,
 * and 1100 is the catch-all.
 */
package tv.tok.visselkobe.core.model

/**
 * IDSDK のエラー種別と、画面に表示するエラーコード。
 * [INVALID_SESSION_ERROR] の場合はエラーダイアログで認証失敗として扱われる。
 */
enum class IdsdkError(val code: Int) {
    INVALID_SESSION_ERROR(1000),
    MEDIATION_REQUIRED_ERROR(1001),
    USER_INFO_REGISTRATION_REQUIRED_ERROR(1002),
    USER_CANCELLED_ERROR(1003),
    REQUEST_DENIED_ERROR(1004),
    INVALID_CLIENT_ERROR(1005),
    INVALID_PARAMETER_ERROR(1006),
    UNSUPPORTED_ARTIFACT_TYPE_ERROR(1007),
    BROWSER_NOT_FOUND_ERROR(1008),
    TIMEOUT_ERROR(1009),
    TOO_MANY_ATTEMPTS_ERROR(1010),
    SERVER_ERROR(1011),
    SERVICE_DISCOVERY_ERROR(1012),
    INVALID_SERVER_RESPONSE_ERROR(1013),
    /**
     * Fallback for any throwable toIdsdkError does not recognise.
     */
    OTHER(1100),
}
