/*
 * Obtains an access token in two steps: it exchanges the current session, via its RA cookie for
 * the configured service, for an exchange token aimed at the configured audience. It then sends
 * that token as bearer to the access_token endpoint and turns the OAuth2 response into a Token.
 * Unauthorized maps to an invalid session, bad request to an invalid parameter, and other HTTP or
 * JSON failures to an invalid server response.
 */
package r10.one.auth.rae

import io.ktor.client.plugins.ResponseException
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import r10.one.auth.InvalidParameterError
import r10.one.auth.InvalidServerResponseError
import r10.one.auth.InvalidSessionError
import r10.one.auth.Token
import r10.one.auth.artifacts
import r10.one.auth.exchangeToken
import r10.one.auth.findExchangeToken
import r10.one.auth.raCookie
import one.auth.internal.appendPath
import r10.one.auth.internal.oauth2.OAuth2TokenResponse
import r10.one.auth.network.validateResponse

internal suspend fun CoroutineScope.getToken(configuration: RaeConfiguration): Token {
    val tokenServiceAudience = configuration.audience
    val raeTokenEndpoint = configuration.baseUrl.appendPath("apic/access_token").toString()

    // Adds the configured scopes under both the Access and Refresh names before the session
    // exchange is requested.
    addScope("Access", configuration.scopes)
    addScope("Refresh", configuration.scopes)

    // Set only after the exchange succeeds, just before the HTTP call, and then passed to toToken.
    var startMark = 0L

    return try {
        val artifact =
            getSession().artifacts {
                exchangeToken {
                    raCookie {
                        service(configuration.serviceName)
                    }
                    audience(tokenServiceAudience)
                    scopes(configuration.scopes.withExpiry(configuration.expiry))
                    claims(
                        buildJsonObject {
                            put("jsid", configuration.serviceName)
                            put("jrac", getAudience())
                        }
                    )
                }
            }
        // If the exchange yields no token for this audience, that counts as a bad server response
        // with an empty message.
        val token = artifact.findExchangeToken(tokenServiceAudience) ?: throw InvalidServerResponseError("")

        startMark = System.currentTimeMillis()

        getHttpClient().get(raeTokenEndpoint) {
            contentType(ContentType.Application.Json)
            bearerAuth(token.value)
        }.let(::validateResponse).bodyAsText().let(OAuth2TokenResponse.Companion::parse)?.apply {
            applyScope(configuration.scopes)
        }?.toToken(startMark) ?: throw InvalidServerResponseError("")

    } catch (ex: Exception) {
        // Exceptions other than ResponseException pass through unchanged, except JSON failures,
        // which are wrapped, so the status checks below only see HTTP errors.
        if (ex !is ResponseException) {
            if (ex is SerializationException) {
                throw InvalidServerResponseError("JSON deserialization error", ex)
            } else throw ex
        }

        if (ex.response.status == HttpStatusCode.Unauthorized) {
            // Authentication failed
            throw InvalidSessionError(
                "RAE authentication failed while trying to retrieve access token. Please obtain a new session.",
                ex
            )
        } else if (ex.response.status == HttpStatusCode.BadRequest) {
            // The server's body text becomes the message, and the original exception is not
            // attached to this error.
            throw InvalidParameterError(
                ex.response.bodyAsText()
            )
        } else {
            throw InvalidServerResponseError(ex.response.bodyAsText(), ex)
        }
    }
}
