/*
 * Sends an OAuth token request as a form-encoded POST to the configured token endpoint and reports
 * the outcome through the callback, either as a TokenResponse or as an AuthorizationException.
 * performTokenRequest builds the body from the request's parameters plus client_id, posts it, runs
 * the response through checkResponse, parses the body as JSON and passes it to handleResponse. A
 * JSON body with an "error" field becomes a failure; any other body is parsed into a
 * TokenResponse. Exceptions thrown along the way are sorted into error categories by type, while
 * coroutine cancellation is rethrown.
 */
package r10.one.auth.internal.openid.tokenrequest

import io.ktor.client.HttpClient
import io.ktor.client.plugins.ResponseException
import io.ktor.client.request.accept
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.client.statement.readBytes
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

import java.io.IOException
import java.util.Collections
import kotlin.coroutines.cancellation.CancellationException

import org.json.JSONException
import org.json.JSONObject

import r10.one.auth.DefaultClientBuilder
import r10.one.auth.internal.openid.authorization.AuthorizationException
import r10.one.auth.internal.openid.authorization.AuthorizationException.GeneralErrors
import r10.one.auth.internal.openid.authorization.AuthorizationException.TokenRequestErrors
import r10.one.auth.internal.openid.tokenrequest.TokenRequest
import r10.one.auth.internal.openid.tokenrequest.TokenResponse
import r10.one.auth.internal.openid.tokenrequest.TokenCallback
import one.auth.internal.parseUri
import one.auth.internal.toQueryString
import r10.one.auth.network.checkResponse

/**
 * Handles one request and its callback; the shared default HTTP client is used unless another is
 * passed in.
 */
internal class TokenService(
    private val request: TokenRequest,
    private val callback: TokenCallback,
    private val httpClient: HttpClient = DefaultClientBuilder.defaultHttpClient
) {

    private fun buildClientIdParams(clientId: String): Map<String, String> {
        return Collections.singletonMap("client_id", clientId)
    }

    private fun notifyFailure(exception: AuthorizationException) {
        callback.onComplete(null, exception)
    }

    /**
     * A null json reaches no callback at all; performTokenRequest passes a JSONObject built just
     * before the call.
     */
    private fun handleResponse(json: JSONObject?) {
        json?.let {
            if (json.has("error")) {
                // If reading the error fields throws JSONException, a deserialization error is
                // reported in place of the server's own error.
                val errorException = try {
                    val errorId = json.getString("error")
                    TokenRequestErrors.fromString(
                        errorId
                    ).let { tokenException ->
                        val errorDescription = json.optString("error_description")
                        val errorUri = json.optString("error_uri")
                        AuthorizationException.fromTemplate(
                            tokenException,
                            errorId,
                            errorDescription,
                            errorUri.parseUri()
                        )
                    }

                } catch (jsonException: JSONException) {
                    AuthorizationException.wrap(GeneralErrors.JSON_DESERIALIZATION_ERROR.exception, jsonException)
                }
                notifyFailure(errorException)
                // Returning here keeps the callback to one call, so an error body is never also
                // parsed as a token response.
                return
            }
            // The builder is given the originating request, so the built response is tied to it.
            val tokenResponseBuilder = TokenResponse.Builder(request)
            val tokenResponse =
                try {
                    tokenResponseBuilder
                        .parse(it)
                        .build()
                } catch (jsonException: JSONException) {
                    notifyFailure(
                        AuthorizationException.wrap(
                            GeneralErrors.JSON_DESERIALIZATION_ERROR.exception, jsonException
                        )
                    )
                    return
                }

            callback.onComplete(tokenResponse, null)
        }
    }

    suspend fun performTokenRequest() {
        try {
            val queryStringParams = request.parameters

            val clientIdParams = buildClientIdParams(request.clientId)
            // putAll overwrites existing keys, so a client_id already in the parameters is
            // replaced by request.clientId.
            queryStringParams.putAll(clientIdParams)
            val postData = queryStringParams.toQueryString()
            val response = httpClient.post(request.configuration.tokenEndpoint.toString()) {
                contentType(ContentType.Application.FormUrlEncoded)
                accept(ContentType.Application.Json)
                setBody(postData)
            }
            val checkedResponse = response.checkResponse()
            val responseData = checkedResponse.bodyAsText()
            val json = JSONObject(responseData)
            handleResponse(json)
        } catch (e: CancellationException) {
            // Cancellation must propagate; without this catch it would fall into the generic
            // Exception branch and be reported as a server error.
            throw e
        } catch (e: Exception) {
            when (e) {
                is ResponseException -> {
                    // Only statuses inside this range carry a parsable error body
                    val expectedCode =
                        e.response.status.value in HttpStatusCode.BadRequest.value until HttpStatusCode.InternalServerError.value
                    // The range is 400 to 499 inclusive: a 401 goes on to have its body parsed,
                    // while a 500 or a 302 is reported as SERVER_ERROR.
                    if (!expectedCode) {
                        val error =
                            AuthorizationException.wrap(GeneralErrors.SERVER_ERROR.exception, e)
                        notifyFailure(error)
                        return
                    }
                    val errorId = try {
                        // Only the error id is read here, not the description or URI; a body that
                        // is not JSON or lacks "error" ends up as a deserialization error.
                        JSONObject(String(e.response.readBytes())).getString("error")
                    } catch (jsonException: JSONException) {
                        notifyFailure(
                            AuthorizationException.wrap(
                                GeneralErrors.JSON_DESERIALIZATION_ERROR.exception, jsonException
                            )
                        )
                        return
                    }
                    // The token error template is wrapped with the HTTP exception as cause, so the
                    // status and response stay reachable.
                    notifyFailure(
                        AuthorizationException.wrap(
                            TokenRequestErrors.fromString(
                                errorId
                            ),
                            e
                        )
                    )
                }
                else -> {
                    // IOException is checked first and reported as a network failure.
                    if (e is IOException) {
                        notifyFailure(
                            AuthorizationException.wrap(GeneralErrors.NETWORK_ERROR.exception, e)
                        )
                    } else if (e is JSONException) {
                        notifyFailure(
                            AuthorizationException.wrap(
                                GeneralErrors.JSON_DESERIALIZATION_ERROR.exception, e
                            )
                        )
                    } else {
                        // Any other exception is reported as a server error.
                        notifyFailure(
                            AuthorizationException.wrap(GeneralErrors.SERVER_ERROR.exception, e)
                        )
                    }
                }
            }
        }
    }
}
