/*
 * Represents authorization and token failures as typed, coded errors that can be written as JSON
 * into an intent. Three enums each hold one template exception per known error string, with types
 * 0, 1 and 2 from the companion. fromUri and TokenRequestErrors.fromString pick a template by
 * error string and fall back to OTHER. fromTemplate and wrap copy a template with the details of
 * one failure instead of changing it.
 */
package r10.one.auth.internal.openid.authorization

import android.content.Intent
import android.net.Uri
import org.json.JSONObject

/** An authorization or token failure; travels to the token service as JSON in an intent extra. */
class AuthorizationException(
    val type: Int,
    val code: Int,
    val error: String?,
    val errorDescription: String?,
    val errorUri: Uri?,
    cause: Throwable? = null,
) : Exception(errorDescription ?: error, cause) {

    /**
     * JSONObject.put with a null value removes the key, so absent fields are left out of the JSON
     * instead of being written as null.
     */
    fun toJson(): String = JSONObject().apply {
        put("type", type)
        put("code", code)
        put("error", error)
        put("errorDescription", errorDescription)
        put("errorUri", errorUri?.toString())
    }.toString()

    /**
     * The JSON travels under EXTRA_EXCEPTION, the key that receivers look up.
     */
    fun toIntent(): Intent = Intent().putExtra(EXTRA_EXCEPTION, toJson())

    /**
     * code and error are constructor parameters only; each constant keeps one shared exception,
     * which the lookups below return or copy.
     */
    enum class GeneralErrors(code: Int, error: String) {
        USER_CANCELED_AUTH_FLOW(1, "user_canceled"),
        NETWORK_ERROR(3, "network_error"),
        SERVER_ERROR(4, "server_error"),
        JSON_DESERIALIZATION_ERROR(5, "json_deserialization_error");

        val exception = AuthorizationException(TYPE_GENERAL, code, error, null, null)
    }

    enum class AuthorizationRequestErrors(code: Int, error: String) {
        INVALID_REQUEST(1000, "invalid_request"),
        UNAUTHORIZED_CLIENT(1001, "unauthorized_client"),
        ACCESS_DENIED(1002, "access_denied"),
        UNSUPPORTED_RESPONSE_TYPE(1003, "unsupported_response_type"),
        INVALID_SCOPE(1004, "invalid_scope"),
        SERVER_ERROR(1005, "server_error"),
        TEMPORARILY_UNAVAILABLE(1006, "temporarily_unavailable"),
        OTHER(1008, "other"),
        STATE_MISMATCH(9, "state_mismatch");

        val exception = AuthorizationException(TYPE_AUTHORIZATION, code, error, null, null)
    }

    enum class TokenRequestErrors(code: Int, error: String) {
        INVALID_REQUEST(2000, "invalid_request"),
        INVALID_CLIENT(2001, "invalid_client"),
        INVALID_GRANT(2002, "invalid_grant"),
        UNAUTHORIZED_CLIENT(2003, "unauthorized_client"),
        UNSUPPORTED_GRANT_TYPE(2004, "unsupported_grant_type"),
        INVALID_SCOPE(2005, "invalid_scope"),
        OTHER(2008, "other");

        val exception = AuthorizationException(TYPE_TOKEN, code, error, null, null)

        companion object {
            // fromString("invalid_grant") gives code 2002, while an unknown or null error gives
            // OTHER's exception, 2008; the shared instance itself is returned.
            fun fromString(error: String?): AuthorizationException =
                (entries.firstOrNull { it.exception.error == error } ?: OTHER).exception
        }
    }

    companion object {
        const val EXTRA_EXCEPTION = "r10.one.auth.internal.openid.authorization.AuthorizationException"
        const val TYPE_GENERAL = 0
        const val TYPE_AUTHORIZATION = 1
        const val TYPE_TOKEN = 2

        /** The error of a redirect that carries error, error_description and error_uri. */
        fun fromUri(uri: Uri): AuthorizationException {
            // A redirect without an error parameter gives null here, which matches no template and
            // so falls to OTHER.
            val error = uri.getQueryParameter("error")
            val template = AuthorizationRequestErrors.entries.firstOrNull { it.exception.error == error }
                ?: AuthorizationRequestErrors.OTHER
            return fromTemplate(template.exception, error, uri.getQueryParameter("error_description"),
                uri.getQueryParameter("error_uri")?.let(Uri::parse))
        }

        /**
         * Values passed in win and null ones fall back to the template's, so a redirect without
         * error_uri keeps the template's null.
         */
        fun fromTemplate(template: AuthorizationException, error: String?, description: String?, uri: Uri?) =
            AuthorizationException(template.type, template.code, error ?: template.error,
                description ?: template.errorDescription, uri ?: template.errorUri)

        /**
         * Keeps the template's type, code and error, takes its description or else the cause's
         * message, and attaches the cause.
         */
        fun wrap(template: AuthorizationException, cause: Throwable) =
            AuthorizationException(template.type, template.code, template.error,
                template.errorDescription ?: cause.message, template.errorUri, cause)
    }
}
