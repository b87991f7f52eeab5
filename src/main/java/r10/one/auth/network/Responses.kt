/*
 * Turns non-2xx Ktor responses into ResponseException, maps those and other failures to the SDK's
 * Error subtypes, and installs timeout and retry plugins on a client config. ensureSuccess is the
 * single check behind validateResponse, checkResponse and getBodyAsText. The mappers run only
 * after a request has failed.
 */
package r10.one.auth.network

import io.ktor.client.HttpClientConfig
import io.ktor.client.plugins.HttpRequestRetry
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.ResponseException
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.isSuccess
import kotlinx.serialization.SerializationException
import r10.one.auth.InvalidClientError
import r10.one.auth.InvalidParameterError
import r10.one.auth.InvalidServerResponseError
import r10.one.auth.InvalidSessionError
import r10.one.auth.NetworkError
import r10.one.auth.RequestDeniedError
import r10.one.auth.ServerError
import r10.one.auth.ServiceDiscoveryError
import r10.one.auth.TimeoutError
import r10.one.auth.TooManyAttemptsError

/** Returns the response when its status is 2xx, else throws a [ResponseException] carrying its body. */
suspend fun HttpResponse.ensureSuccess(): HttpResponse {
    // Reading the body can itself fail; that failure is swallowed and an empty text is used, so
    // the status error stays the one thrown.
    if (!status.isSuccess()) throw ResponseException(this, runCatching { bodyAsText() }.getOrDefault(""))
    return this
}

/**
 * The JVM name keeps this Java-facing function apart from the extension above, which compiles to a
 * static method with the same parameters; the other *Of functions below exist for the same reason.
 */
@JvmName("ensureSuccessOf")
suspend fun ensureSuccess(response: HttpResponse): HttpResponse = response.ensureSuccess()

suspend fun HttpResponse.validateResponse(): HttpResponse = ensureSuccess()

@JvmName("validateResponseOf")
suspend fun validateResponse(response: HttpResponse): HttpResponse = response.ensureSuccess()

suspend fun HttpResponse.checkResponse(): HttpResponse = ensureSuccess()

suspend fun HttpResponse.getBodyAsText(): HttpResponse = ensureSuccess()

/** Throws the error that a failed response stands for. */
suspend fun handleErrorResponse(response: HttpResponse): Nothing =
    throw mapResponseError(ResponseException(response, runCatching { response.bodyAsText() }.getOrDefault("")))

/** Maps an HTTP failure to the SDK's error types by status code. */
fun ResponseException.mapResponseError(): r10.one.auth.Error {
    val code = response.status.value
    // The error codes are looked for in the message text, so with a null message only the plain
    // status branches can match.
    val text = message ?: ""
    // Branches are tried in order. A 400 naming invalid_client gives InvalidClientError, one
    // naming invalid_grant gives InvalidSessionError, and any other 400 gives
    // InvalidParameterError; a 503, for example, falls through to ServerError(503).
    return when {
        code == 400 && text.contains("invalid_client") -> InvalidClientError(text, this)
        code == 400 && text.contains("invalid_grant") -> InvalidSessionError(text, this)
        code == 400 -> InvalidParameterError(text, this)
        code == 401 -> InvalidSessionError(text, this)
        code == 403 -> RequestDeniedError(text, this)
        code == 408 -> TimeoutError(cause = this)
        code == 429 -> TooManyAttemptsError(cause = this)
        else -> ServerError(code, this)
    }
}

@JvmName("mapResponseErrorOf")
fun mapResponseError(error: ResponseException): r10.one.auth.Error = error.mapResponseError()

/** Maps a failure while discovering the service at [baseUrl]. */
fun Throwable.mapError(baseUrl: String): r10.one.auth.Error = when (this) {
    is r10.one.auth.Error -> if (this is NetworkError) ServiceDiscoveryError("Service discovery failed for $baseUrl", this) else this
    is ResponseException -> ServiceDiscoveryError("Service discovery failed for $baseUrl", mapResponseError())
    is SerializationException, is IllegalArgumentException ->
        InvalidServerResponseError("Invalid service configuration from $baseUrl", this)
    else -> ServiceDiscoveryError("Service discovery failed for $baseUrl", this)
}

/**
 * An SDK Error passes through unless it is a NetworkError, which is wrapped as a discovery
 * failure; an HTTP failure is first mapped by its status.
 */
@JvmName("mapErrorOf")
fun mapError(cause: Throwable, baseUrl: String): r10.one.auth.Error = cause.mapError(baseUrl)

fun HttpClientConfig<*>.configureTimeouts() {
    install(HttpTimeout) {
        // Connection setup may take 15 seconds; a whole request, or the gap between two socket
        // packets, may take 30 seconds.
        connectTimeoutMillis = 15_000
        requestTimeoutMillis = 30_000
        socketTimeoutMillis = 30_000
    }
}

/** Retries failed requests (IO failures and 5xx) [retries] times. */
fun HttpClientConfig<*>.configureRetries(retries: Int) {
    // maxRetries counts extra attempts, so retries = 2 allows up to three tries with growing
    // delays; timeouts count as retryable exceptions.
    install(HttpRequestRetry) {
        retryOnServerErrors(maxRetries = retries)
        retryOnException(maxRetries = retries, retryOnTimeout = true)
        exponentialDelay()
    }
}
