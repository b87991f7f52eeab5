/*
 * Exchanges an authorization code for tokens inside a started service and returns the outcome
 * through a PendingIntent carried in the start intent. onStartCommand reads the authorization
 * response, client id, ephemeral key id and serialized session request. It then launches a
 * coroutine that takes one of two paths. One path maps error JSON to a typed error. The other asks
 * an external service for a client assertion over a broadcast round trip and then posts a token
 * request. Both paths put either an "r10.error" or an "r10.pendingSession" extra on a fresh
 * intent, send it through "key_pending_intent" and stop the service.
 */
package r10.one.auth

import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.IBinder
import android.os.Parcelable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import r10.one.auth.idtoken.IDToken
import one.auth.internal.AndroidKeystore
import one.auth.internal.Ed25519KeyPair
import r10.one.auth.internal.openid.authorization.AuthorizationException
import r10.one.auth.internal.openid.authorization.AuthorizationResponse
import r10.one.auth.internal.openid.tokenrequest.TokenCallback
import r10.one.auth.internal.openid.tokenrequest.TokenResponse
import r10.one.auth.internal.openid.tokenrequest.TokenService
import java.io.Serializable
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Acts as its own CoroutineScope by delegating to scope, so launch in onStartCommand runs on
 * Dispatchers.Default and shares the job that onDestroy cancels.
 */
internal class TokenRequestService : Service(), CoroutineScope {

    private val scope = CoroutineScope(Dispatchers.Default)

    /**
     * Started only, never bound.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the job of scope, so a token request or assertion wait still running in a
        // launched coroutine stops when the service is destroyed.
        cancel()
    }

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    /**
     * Example: ("invalid_grant", null, "Invalid session") gives "invalid_grant: Invalid session",
     * and ("invalid_grant", "expired", …) gives "invalid_grant: expired".
     */
    private fun combineErrorMessage(error: String, description: String?, alternative: String): String =
        "$error: ${valueOrDefault(description, alternative)}"

    /**
     * Both null and "" count as missing and fall back to alternative.
     */
    private fun valueOrDefault(value: String?, alternative: String): String =
        if (!value.isNullOrEmpty()) { value } else { alternative }

    /**
     * Every error result is written under this one extra key, which the receiver of the
     * PendingIntent reads.
     */
    private fun putErrorExtra(target: Intent, error: Serializable?): Intent =
        target.putExtra("r10.error", error)

    /**
     * Suspends until the assertion provider replies by broadcast. It resumes with null when no
     * provider is configured, when the reply has no ClientAssertion under clientAssertionExtraKey,
     * or when startService throws.
     */
    private suspend fun requestClientAssertion(
        request: SessionRequest,
        hashedCode: String?
    ): ClientAssertion? {
        return suspendCoroutine { continuation ->
            request.clientAssertionProvider?.let { endpoint ->
                val intent = Intent(endpoint.reqKey)
                // The request intent uses reqKey as its action and targets the provider's package
                // and class explicitly.
                intent.component = ComponentName(endpoint.pkg, endpoint.cls)
                // Copied into a HashMap so the config can be stored as a Serializable extra.
                intent.putExtra(endpoint.configExtraKey, HashMap(endpoint.config) as Serializable)
                if (hashedCode != null) {
                    // The caller passes the authorization response's nonce, so the extra is
                    // omitted when that nonce is null.
                    intent.putExtra("nonce", hashedCode)
                }

                val broadcastReceiver = object: BroadcastReceiver() {
                    override fun onReceive(context: Context?, intent: Intent?) {
                        val assertion = intent?.let {
                            // API 33+ uses the typed lookup; older versions use the untyped one
                            // with a safe cast, so an extra of another type yields null.
                            if (android.os.Build.VERSION.SDK_INT >= 33) {
                                it.getParcelableExtra(endpoint.clientAssertionExtraKey, ClientAssertion::class.java)
                            }
                            else {
                                @Suppress("DEPRECATION") it.getParcelableExtra<Parcelable>(endpoint.clientAssertionExtraKey) as? ClientAssertion
                            }
                        }
                        continuation.resume(assertion)
                        // The receiver removes itself after the first reply, so one call resumes
                        // its continuation from one broadcast.
                        unregisterReceiver(this)
                    }
                }

                if (android.os.Build.VERSION.SDK_INT >= 33) {
                    // Registered before startService so a reply cannot arrive before anything
                    // listens on resKey.
                    registerReceiver(broadcastReceiver, IntentFilter(endpoint.resKey), RECEIVER_NOT_EXPORTED)
                }
                else {
                    @Suppress("UnspecifiedRegisterReceiverFlag") registerReceiver(broadcastReceiver, IntentFilter(endpoint.resKey))
                }

                try {
                    startService(intent)
                }
                catch (e: IllegalStateException) {
                    // startService throws IllegalStateException when the service may not be started;
                    // the request then continues without an assertion.
                    unregisterReceiver(broadcastReceiver)
                    continuation.resume(null)
                }
            } ?: continuation.resume(null)
        }
    }

    /**
     * Missing "json" throws at once through !!. START_REDELIVER_INTENT makes the system redeliver
     * this same intent if the process is killed before stopSelf.
     */
    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        val authorizationResponse = AuthorizationResponse.fromIntent(intent)
        val clientId = intent.getStringExtra("key_client_id")
        val ephemeralKid = intent.getStringExtra("key_ephemeral_kid")
        val sessionRequestJson = intent.getStringExtra("json")!!
        // Present when the authorization step failed; its JSON is mapped to a typed error below.
        val errorJson = intent.extras?.getString("r10.one.auth.internal.openid.authorization.AuthorizationException")
        val sessionRequest = Json.decodeFromString<SessionRequest>(sessionRequestJson)
        // Null when no kid was passed or the keystore lookup finds nothing. Either case sends the
        // flow down the error branch.
        val ephemeralKeyPair = ephemeralKid?.let {
            AndroidKeystore.findKeyPair(it, applicationContext)
        }

        launch {
            when {
                // Without an error extra (no code, client id or key pair) the caller still gets an
                // error, so it doesn't wait for a result that never comes.
                authorizationResponse == null || authorizationResponse.authorizationCode == null || clientId == null || ephemeralKeyPair == null -> (errorJson ?: INCOMPLETE_RESPONSE).let { errorJson ->
                    val error = Json.parseToJsonElement(errorJson)
                    val errorDescription = error.jsonObject["errorDescription"]?.jsonPrimitive?.content ?: "Unknown Description"
                    val errorCode = error.jsonObject["error"]?.jsonPrimitive?.content ?: "Unknown Error"
                    // Missing fields fall back to defaults. For INCOMPLETE_RESPONSE, "code" is
                    // absent, so the value is -1, and "invalid_request" then matches the invalid_
                    // prefix, giving InvalidParameterError("invalid_request: Incomplete
                    // authorization response").
                    val errorCodeInt = error.jsonObject["code"]?.jsonPrimitive?.int ?: -1

                    val result = Intent()

                    // The numeric code is checked before any error string, so a user cancel wins
                    // whatever "error" says.
                    if (errorCodeInt == AuthorizationException.GeneralErrors.USER_CANCELED_AUTH_FLOW.exception.code) {
                        putErrorExtra(result, UserCancelledError(errorDescription))
                    }
                    else if (errorCode == "server_error") {
                        // server_error and temporarily_unavailable become ServerError with status
                        // 500 and 503 respectively.
                        putErrorExtra(result, ServerError(500, null, "$errorCode: $errorDescription", null))
                    }
                    else if (errorCode == "temporarily_unavailable") {
                        putErrorExtra(result, ServerError(503, null, "$errorCode: $errorDescription", null))
                    }
                    else if (errorCode == "access_denied") {
                        putErrorExtra(result, RequestDeniedError("$errorCode: $errorDescription"))
                    }
                    else if (errorCode == "login_required" || errorCode == "interaction_required" || errorCode == "consent_required" || errorCode == "account_selection_required") {
                        putErrorExtra(result, MediationRequiredError("$errorCode: $errorDescription"))
                    }
                    else if (errorCode.startsWith("invalid_") || errorCode.endsWith("_not_supported") || errorCode.startsWith("unsupported_")) {
                        putErrorExtra(result, InvalidParameterError("$errorCode: $errorDescription"))
                    }
                    else if (errorCode == "guest_login") {
                        putErrorExtra(result, GuestLoginError("$errorCode: $errorDescription"))
                    }
                    else {
                        // Any unrecognized error string is treated as a malformed server response.
                        putErrorExtra(result, InvalidServerResponseError("$errorCode: $errorDescription"))
                    }

                    // result is sent as the fill-in intent of the caller's PendingIntent. If there
                    // are no extras or no PendingIntent, nothing is delivered, yet the service
                    // still stops.
                    intent.extras?.let { bundle ->
                        if (android.os.Build.VERSION.SDK_INT >= 33) {
                            bundle.getParcelable("key_pending_intent", PendingIntent::class.java)
                        }
                        else {
                            @Suppress("DEPRECATION") bundle.getParcelable<Parcelable>("key_pending_intent") as? PendingIntent
                        }?.send(this@TokenRequestService, 0, result)
                    }

                    stopSelf()
                }
                else -> {
                    // Hash of the ephemeral public key, sent as r10_cepk so the token request is
                    // tied to this key pair.
                    val cepk = ephemeralKeyPair.computeKeyHash()
                    val clientAssertion = requestClientAssertion(sessionRequest, authorizationResponse.nonce)
                    // With an assertion, the request carries its type and value plus r10_cepk;
                    // without one, only r10_cepk.
                    val tokenRequest = clientAssertion?.let {
                            authorizationResponse.buildTokenRequest(
                                mapOf(
                                    "client_assertion_type" to clientAssertion.type,
                                    "client_assertion" to clientAssertion.value,
                                    "r10_cepk" to cepk
                                )
                            )
                    } ?: authorizationResponse.buildTokenRequest(mapOf("r10_cepk" to cepk))
                    // The callback builds the result, delivers it and stops the service; nothing
                    // after performTokenRequest does.
                    val service = TokenService(tokenRequest, object: TokenCallback {

                        override fun onTokenResponse(
                            tokenResponse: TokenResponse?,
                            cause: AuthorizationException?
                        ) {
                            val result = Intent()
                            val error = cause?.error

                            when {
                                // A cause whose error is null skips this branch and is judged by
                                // the token response alone.
                                cause != null && error != null -> {
                                    when {
                                        // Both client errors map to InvalidClientError, using
                                        // "Invalid client" when the description is empty.
                                        error == "invalid_client" || error == "unauthorized_client" -> putErrorExtra(result, InvalidClientError(combineErrorMessage(error, cause.errorDescription, "Invalid client")))
                                        error == "invalid_grant" -> putErrorExtra(result, InvalidSessionError(combineErrorMessage(error, cause.errorDescription, "Invalid session")))
                                        else -> putErrorExtra(result, InvalidServerResponseError(combineErrorMessage(error, cause.errorDescription, "Invalid server response")))
                                    }
                                }
                                // Success is decided by idToken alone, and accessToken and
                                // expiresIn are then asserted non-null.
                                tokenResponse?.idToken != null -> {
                                    val idToken = IDToken(tokenResponse.idToken!!)
                                    // expiresIn is in seconds: with 3600 and a clock of T ms, the
                                    // expiry is T + 3,600,000 ms.
                                    val token = Token(tokenResponse.accessToken!!, System.currentTimeMillis() + tokenResponse.expiresIn!! * 1000)
                                    // Stores the raw ID token and the key id, so the session can
                                    // later find the same keystore key pair.
                                    result.putExtra("r10.pendingSession", PendingSession(sessionRequest, token, idToken.raw, ephemeralKeyPair.kid))
                                }
                                else -> result.putExtra("r10.error", InvalidServerResponseError("Server couldn't respond with an access token"))
                            }

                                intent.extras?.let { bundle ->
                                    if (android.os.Build.VERSION.SDK_INT >= 33) {
                                        bundle.getParcelable("key_pending_intent", PendingIntent::class.java)
                                    }
                                    else {
                                        @Suppress("DEPRECATION") bundle.getParcelable<Parcelable>("key_pending_intent") as? PendingIntent
                                    }?.send(this@TokenRequestService, 0, result)
                                }

                                stopSelf()
                            }
                    })

                    // Completion, success or failure, arrives only through onTokenResponse.
                    service.performTokenRequest()
                }
            }
        }

        return START_REDELIVER_INTENT
    }

    companion object {
        /**
         * Error used when the response is incomplete but no error extra was passed.
         */
        private const val INCOMPLETE_RESPONSE = """{"error":"invalid_request","errorDescription":"Incomplete authorization response"}"""
    }
}
