/*
 * Keeps a signed-in session's refresh token and Ed25519 key pair, and trades the refresh token for
 * artifacts at the service's batch endpoint. sendArtifactRequest is the central path: it checks
 * the session is usable, wraps the requested artifacts with a refresh-token grant, signs and posts
 * the body, then validates the response. refreshSession uses that path to get a new refresh token
 * and saves it. refreshInBackground retries refreshSession with backoff. The volatile refreshToken
 * and invalidated fields are shared by all of these, and a session stays unusable once invalidated
 * is set, since nothing here sets it back to false.
 */
package r10.one.auth

import android.content.Context
import android.util.Log
import io.ktor.client.HttpClient
import io.ktor.client.plugins.ResponseException
import io.ktor.client.request.forms.submitForm
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.parameters
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import r10.one.auth.idtoken.IDToken
import one.auth.internal.Ed25519KeyPair
import one.auth.internal.JsonKeys
import one.auth.internal.KeyProvider
import one.auth.internal.ServiceConfigurationDocumentModel
import one.auth.internal.internalRefreshTokenRequestTtl as refreshTokenArtifacts
import one.auth.internal.refreshToken
import one.auth.internal.secondsLeft
import one.auth.internal.ttlPercentageLeft
import r10.one.auth.internal.coroutines.BackgroundScope
import r10.one.auth.internal.coroutines.StopRetryException
import r10.one.auth.internal.coroutines.nullProvider
import r10.one.auth.internal.openid.authorization.AuthorizationMethod
import r10.one.auth.network.getBodyAsText
import r10.one.auth.network.mapResponseError

/**
 * The key pair is looked up once from keyStore using kid while the object is built. The artifact
 * endpoint is worked out again on each request from serviceConfiguration.
 */
internal class SessionImpl(
    private val context: Context,
    private val serviceConfiguration: ServiceConfiguration,
    override val request: SessionRequest,
    @Volatile
    private var refreshToken: Token,
    override val idToken: IDToken,
    private val keyStore: KeyProvider,
    private val sessionStore: KeyValueStore,
    private val clientId: String,
    @Volatile
    private var invalidated: Boolean = false,
    kid: String,
    private val sessionMetadata: SessionMetadata,
    private val coroutineScope: CoroutineScope = BackgroundScope,
    private val httpClient: HttpClient
) : Session {

    override val isActive: Boolean get() = !invalidated

    /**
     * True only while the session is not invalidated and the refresh token has not expired;
     * sendArtifactRequest refuses to run when this is false.
     */
    override val isMediated: Boolean get() = !invalidated && !refreshToken.isExpired()

    /**
     * Compares whole seconds left on the refresh token, so with 120 seconds left,
     * isMediatedWithin(60) is true and isMediatedWithin(300) is false.
     */
    override fun isMediatedWithin(seconds: Long): Boolean = !invalidated && refreshToken.secondsLeft() >= seconds

    /**
     * A percentage of 100 or more always yields false. Otherwise this is true once the remaining
     * TTL percentage is below the given value.
     */
    override fun isRefreshDue(percentage: Double): Boolean = !invalidated && percentage < 100.0 && refreshToken.ttlPercentageLeft() < percentage

    /**
     * A ServiceConfigurationDocumentModel must supply catConfiguration.batchEndpoint, or
     * NotImplementedError is thrown. Any other configuration appends the fixed path to the
     * receiver, so a configUrl of base gives base/api/v1/multi.
     */
    private fun String?.resolveArtifactEndpoint(): String = when (val conf = serviceConfiguration) {
        is ServiceConfigurationDocumentModel ->
            conf.catConfiguration?.batchEndpoint ?: throw NotImplementedError("The service doesn't implement an artifact endpoint")

        else -> this + "/" + "api/v1/multi"
    }

    /**
     * The receiver is the request's artifact object. Each returned exchange token is either a
     * rejection, whose required claims are collected, or must carry both token and expire_at.
     * Serialization failures become InvalidSessionError, and other errors pass through unchanged.
     * A missing field throws at once, even if earlier entries were rejections.
     */
    private fun JsonObject.checkArtifactResponse(r: ArtifactResponse) {
        val registerClaims = mutableSetOf<String>()
        var rejection = false
        try {
            r.artifacts["tokens::exchange"]?.let { jsonToken ->
                jsonToken.jsonArray.forEach {
                    val token = JsonKeys.ignoreUnknownKeys.decodeFromJsonElement(ExchangeToken.serializer(), it)
                    token.rejection?.let { r ->
                        rejection = true
                        r.requires?.let { requires ->
                            requires.forEach { require ->
                                require.claims?.let { registerClaims.addAll(it) }
                            }
                        }
                        // Returning Unit keeps the let result non-null, so the missing-field check
                        // below never runs for a rejected token, even when requires is null.
                        Unit
                    } ?: run {
                        if (token.token == null || token.expire_at == null) {
                            throw InvalidServerResponseError("Exchange token or expiration info is missing")
                        }
                    }
                }
            }
        } catch (e: Exception) {
            when (e) {
                is SerializationException -> throw InvalidSessionError("JSON serialization failed", cause = e)
                else -> throw e
            }
        }
        val requestBody = this
        val responseBody = r.artifacts
        requestBody["tokens::exchange"]?.let { requestToken ->
            val serverToken = responseBody["tokens::exchange"]
            // The count check runs only when both sides are arrays, so a missing or non-array
            // response entry skips it.
            if (requestToken is JsonArray && serverToken is JsonArray) {
                if (requestToken.size != serverToken.size) {
                    throw InvalidServerResponseError("Mismatch between the request and response artifact count")
                }
            }
        }
        // A rejection must name at least one claim. Otherwise the response is malformed; if it
        // names claims, the caller must register them.
        if (rejection && registerClaims.isEmpty()) {
            throw InvalidServerResponseError("Rejection with empty claims")
        }
        if (rejection) throw UserInfoRegistrationRequiredError(registerClaims)
    }

    override val lastMediatedAt: Long? get() = sessionMetadata.mediatedAt

    override suspend fun refreshSession() {
        withContext(Dispatchers.IO) {
            // This collector is the only one allowed to ask for token::refresh in
            // sendArtifactRequest.
            val request = refreshTokenArtifacts
            val newToken = sendArtifactRequest(request).refreshToken()
                ?: throw InvalidSessionError("Invalid artifact response (missing field: refresh token)")
            // The token swap and both store writes run under the mutex so concurrent refreshes
            // cannot interleave metadata and token writes. The network call stays outside the
            // lock.
            mutex.withLock {
                refreshToken = newToken
                sessionMetadata.updateAuthorization(AuthorizationMethod.RefreshToken)
                sessionStore.put(sessionMetadata.metadataKey, JsonKeys.ignoreUnknownKeys.encodeToString(SessionMetadata.serializer(), sessionMetadata))
                sessionStore.put(sessionMetadata.refreshTokenKey, JsonKeys.ignoreUnknownKeys.encodeToString(Token.serializer(), newToken))
            }
        }
    }

    /**
     * Marks the session invalid before wiping storage, on the caller's thread. invalidate does the
     * same on the IO dispatcher.
     */
    override fun clearSession() {
        invalidated = true
        sessionStore.clearAll(keyStore, context)
    }

    override suspend fun revoke() = logoutSession()

    suspend fun invalidate() {
        withContext(Dispatchers.IO) {
            this@SessionImpl.invalidated = true
            sessionStore.clearAll(keyStore, context)
        }
    }

    /**
     * Synchronized so two callers cannot both see no active job and launch two refresh loops. A
     * running job makes later calls return without doing anything.
     */
    @Synchronized
    fun refreshInBackground() {
        refreshJob?.let {
            if (it.isActive) return
        }
        refreshJob = coroutineScope.launch {
            // Waits 500, 1000, 2000 and 4000 ms after failed attempts 1 to 4, up to 7500 ms in
            // all. The fifth failure is rethrown without a wait, and a success breaks out before
            // any delay.
            var currentDelay = 500L
            for (count in 1..5) {
                nullProvider()
                try {
                    refreshSession()
                    break
                } catch (e: StopRetryException) {
                    Log.w("r10.auth.ssn", "Failed refreshing session in background on attempt $count", e)
                    throw e.wrapped
                } catch (e: GuestLoginError) {
                    Log.w("r10.auth.ssn", "Failed refreshing session in background on attempt $count", e)
                    throw e
                } catch (e: UserCancelledError) {
                    Log.w("r10.auth.ssn", "Failed refreshing session in background on attempt $count", e)
                    throw e
                } catch (e: Exception) {
                    Log.w("r10.auth.ssn", "Failed refreshing session in background on attempt $count", e)
                    if (count == 5) throw e
                }
                delay(currentDelay)
                currentDelay *= 2
            }
        }
    }

    override suspend fun sendArtifactRequest(request: ArtifactCollector): ArtifactResponse {
        return withContext(Dispatchers.IO) {
            // The when picks the most specific message in order: invalidated first, then expiry,
            // and otherwise a missing key pair.
            if (!isMediated || ed25519KeyPair == null) {
                when {
                    invalidated -> throw InvalidSessionError("Session was already invalidated")
                    refreshToken.isExpired() -> throw InvalidSessionError("Session has expired, the session has not been refreshed for too long")
                    else -> throw InvalidSessionError("Session keys are missing, the local session storage might be corrupt")
                }
            }
            try {
                val jsonArtifactRequest = request.toJsonObject()

                // require throws IllegalArgumentException, which the catch below rethrows
                // unchanged.
                require("token::master" !in jsonArtifactRequest.keys) {
                    "Apps are not allowed to request master tokens"
                }
                // tokens::refresh is always refused. token::refresh is allowed only when the
                // request equals refreshTokenArtifacts.
                require("tokens::refresh" !in jsonArtifactRequest.keys &&
                        (request == refreshTokenArtifacts || "token::refresh" !in jsonArtifactRequest.keys)) {
                    "Apps are not allowed to request refresh tokens"
                }

                // Builds a body of the form {"artifacts": request, "grant": {"type":
                // "token::refresh", "value": refresh token}}.
                val httpRequestBody = buildJsonObject {
                    put("artifacts", jsonArtifactRequest)
                    putJsonObject("grant") {
                        put("type", "token::refresh")
                        put("value", refreshToken.value)
                    }
                }.toString()

                val contentType = ContentType.Application.Json

                // Sign the request body with the session key
                val signer = RequestSigner(ed25519KeyPair)
                // The signature covers this exact body string and endpoint. The same string is
                // passed to setBody, so what is signed and what is sent come from one
                // serialization.
                val signedData = signer.signRequest(
                    clientId,
                    contentType.toString(),
                    httpRequestBody,
                    serviceConfiguration.configUrl.resolveArtifactEndpoint()
                )

                val httpResponse = httpClient.post {
                    url(serviceConfiguration.configUrl.resolveArtifactEndpoint())
                    header(HttpHeaders.Authorization, signedData)
                    contentType(contentType)
                    setBody(httpRequestBody)
                }
                val jsonResponse = httpResponse.getBodyAsText().bodyAsText()
                val artifactResponse = ArtifactResponse.fromJson(jsonResponse, request)

                // Any requested key the server did not return is reported. For example, requesting
                // a and b and getting only a throws with {b}. Extra keys in the response are
                // ignored.
                val diff = jsonArtifactRequest.keys - artifactResponse.artifacts.keys
                if (diff.isNotEmpty()) {
                    throw UnsupportedArtifactTypeError(diff)
                }

                // Check exchange tokens for rejections and missing data
                jsonArtifactRequest.checkArtifactResponse(artifactResponse)
                artifactResponse
            } catch (e: Exception) {
                // Maps HTTP failures to session errors. Errors raised inside the try, such as the
                // checks above, fall to the last branch and are rethrown as they are.
                when (e) {
                    is ResponseException -> when (e.response.status) {
                        // A 401 wipes local session storage before throwing, so later calls fail
                        // as invalidated.
                        HttpStatusCode.Unauthorized -> {
                            invalidate()
                            throw InvalidSessionError("User may have been logged out. Please obtain a new session.", e)
                        }

                        HttpStatusCode.Forbidden -> throw InvalidParameterError(
                            e.message ?: "Access denied for requested artifacts, Please verify client configuration in CAT or Omni"
                        )

                        HttpStatusCode.RequestTimeout -> throw TimeoutError(cause = e)
                        HttpStatusCode.TooManyRequests -> throw TooManyAttemptsError(cause = e)
                        else -> throw ServerError(e.response.status.value, e.cause)
                    }

                    is SerializationException -> throw InvalidServerResponseError("$e", cause = e)
                    else -> throw e
                }
            }
        }
    }

    /**
     * Sends the refresh token to the revocation endpoint as a form. Local data is cleared only
     * after the server call succeeds; on failure the session stays active.
     */
    override suspend fun logoutSession() {
        withContext(Dispatchers.IO) {
            if (invalidated) {
                throw InvalidSessionError("Cannot log out: session is already invalidated")
            }
            try {
                async {
                    httpClient.submitForm(
                        serviceConfiguration.revocationUrl,
                        parameters {
                            append("token", refreshToken.value)
                            append("token_type_hint", "central_refresh_token")
                            append("client_id", clientId)
                        }
                    ).getBodyAsText()
                }.await()
            } catch (e: Exception) {
                if (e is ResponseException) throw e.mapResponseError()
                else throw e
            }
            invalidate()
        }
    }

    /**
     * Volatile so a job written inside the synchronized method is seen by any thread that reads
     * it.
     */
    @Volatile
    private var refreshJob: Job? = null
    private var keyId: String = kid
    /**
     * When no key pair is found, every sendArtifactRequest fails with the missing-keys error.
     */
    private val ed25519KeyPair: Ed25519KeyPair? = keyStore.findKeyPair(keyId, context)
    private val mutex = Mutex()
}
