/*
 * Wraps an identity SDK session in a process-wide singleton that restores the session at startup,
 * runs login and logout, and hands tokens, cookies and an OpenID to callers through callbacks.
 * initialize builds the instance. Its init creates the session container and four artifact
 * providers, then launches a restore that sets initialized, bumps sessionChanges and runs
 * onFinished on the main thread. Callback methods launch coroutines on the Default dispatcher
 * under a SupervisorJob, so one failing child does not cancel its siblings. Token and cookie reads
 * reuse a stored unexpired artifact and otherwise fetch a new one.
 */
package tv.tok.visselkobe.core.idsdk

import android.app.Application
import android.content.Intent
import androidx.core.util.Consumer
import androidx.fragment.app.FragmentActivity
import com.valvilio.tech.mobile.analytics.AnalyticsManager
import java.io.IOException
import java.net.HttpCookie
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import r10.one.auth.SessionRequestBuilder
import r10.one.auth.MediationRequiredError
import r10.one.auth.createClient
import r10.one.auth.Session
import one.auth.assertions.playintegrity.usePlayIntegrity
import r10.one.auth.idtoken.StandardClaim
import one.auth.providers.ArtifactTokenProvider
import one.auth.providers.CookieArtifactProvider
import one.auth.providers.artifacts
import one.auth.providers.extractCookie
import one.auth.providers.extractToken
import one.auth.providers.fetchCookie
import one.auth.providers.fetchToken
import one.auth.rae.createRaeProvider
import app.one.auth.session.SessionContainerFactory
import app.one.auth.session.SessionMediationOptions
import app.one.auth.session.SessionMediationOptionsBuilder
import app.one.auth.session.SessionProvider
import tv.tok.visselkobe.core.idsdk.extension.logMessage
import tv.tok.visselkobe.core.idsdk.extension.recordError
import tv.tok.visselkobe.core.idsdk.extension.toIdsdkError

/**
 * The constructor is private, so instances come only from initialize in the companion.
 */
class IdsdkTool private constructor(
    private val application: Application,
    private val httpClient: OkHttpClient,
    private val userAgent: String,
    onFinished: Runnable
) : CoroutineScope {

    /**
     * Callbacks from launched blocks run on Default threads unless a block switches to Main, as
     * the restore and fetchExchangeToken do.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Default + SupervisorJob()

    private val config = IdsdkConfig(application)

    /**
     * Becomes true once the startup restore attempt ends, whether it succeeded or failed.
     */
    private val initialized = MutableStateFlow(false)
    /**
     * Assigned once in init, and only a read-only view is kept, so the container never changes
     * after construction.
     */
    private val sessionState: StateFlow<SessionProvider>

    /** Counts the ends of session restores, logins and logouts, so observers read the login state again. */
    private val sessionChanges = MutableStateFlow(0)

    private val currentSession
        get() = sessionState.value

    private val currentUser: Session?
        get() = currentSession.session

    /**
     * All four providers come from the same container's artifacts, so they follow its signed-in
     * user.
     */
    private val exchangeTokenProvider: ArtifactTokenProvider
    private val raeAccessTokenProvider: ArtifactTokenProvider
    private val deviceProvider: CookieArtifactProvider
    private val defaultProvider: CookieArtifactProvider

    /**
     * Null when nobody is signed in or when the subject claim is not a String.
     */
    val subject: String?
        get() = currentUser?.idToken?.payload?.get(StandardClaim.SUBJECT.toString()) as? String

    /**
     * If logoutSession throws, the method returns early and skips removing the analytics
     * identifier. The error is swallowed, so the caller still proceeds as if logout finished.
     */
    private suspend fun logoutInternal() {
        try {
            currentUser?.logoutSession()
        } catch (e: Exception) {
            return
        }
        try {
            AnalyticsManager.instance()?.removeMemberIdentifier()
        } catch (e: Exception) {
        }
    }

    /**
     * Prefixes the mapped error code to the original message and keeps the original throwable as
     * the cause.
     */
    private fun logErrorInternal(error: Throwable, message: () -> String) {
        val packaged = error.toIdsdkError()
        recordError(
            Exception("${packaged.code} + ${error.message}", error),
            message
        )
    }

    /**
     * Both cookies are always built and passed on. If a fetch fails, getOrNull yields null and
     * that cookie's value is null. The callback runs on a Default thread.
     */
    fun fetchCookies(domain: String, callback: CookieCallback) = launchInScope {
        // A stored cookie is reused until it expires, otherwise a new one is fetched
        val deviceCookie =
            deviceProvider.extractCookie()?.takeUnless { it.isExpired() }
                ?: deviceProvider.fetchCookie(SessionMediationOptions.default).getOrNull()
        // Ra takes the service-scoped cookie, and Rz below takes the provider's default cookie.
        // Both are set to the caller's domain.
        val ra = HttpCookie("Ra", deviceCookie?.value).apply { this.domain = domain }
        val defaultCookie =
            defaultProvider.extractCookie()?.takeUnless { it.isExpired() }
                ?: defaultProvider.fetchCookie(SessionMediationOptions.default).getOrNull()
        val rz = HttpCookie("Rz", defaultCookie?.value).apply { this.domain = domain }

        callback.onCookies(ra, rz)
    }

    /**
     * Fire-and-forget: the Job is dropped, so public callers cannot cancel or join the work.
     */
    private fun launchInScope(block: suspend CoroutineScope.() -> Unit) {
        launch(block = block)
    }

    /**
     * The flag check skips suspending when already set. Otherwise first suspends until the restore
     * sets it to true.
     */
    private suspend fun awaitInitialized() {
        if (initialized.value) {
            return
        }
        initialized.first { it }
    }

    /**
     * Returns null when the fetch fails, rather than throwing.
     */
    suspend fun fetchExchangeToken(): String? = withContext(Dispatchers.Main) {
        exchangeTokenProvider.extractToken()?.takeUnless { it.isExpired() }?.value
            ?: exchangeTokenProvider.fetchToken(SessionMediationOptions.default).getOrNull()?.value
    }

    /**
     * Unlike the exchange token, a failed fetch throws IllegalStateException here instead of
     * yielding null.
     */
    suspend fun readRaeAccessToken(): String? {
        return raeAccessTokenProvider.extractToken()?.takeUnless { it.isExpired() }?.value ?: run {
            (raeAccessTokenProvider.fetchToken(SessionMediationOptions.default).getOrNull()
                ?: throw IllegalStateException("RAE access token is null.")).value
        }
    }

    /**
     * Returns null without a request when the base URL and path do not form a valid HTTP URL.
     */
    private suspend fun requestOpenId(accessToken: String): String? {
        val url = "${config.memberInfoBaseUrl}/engine/api/MemberInformation/GetUserInfoSafe/20170926"
            .toHttpUrlOrNull() ?: return null
        val formBody = FormBody.Builder()
            .add("access_token", accessToken)
            .build()
        val request = Request.Builder()
            .url(url)
            .addHeader("Content-Type", "application/x-www-form-urlencoded")
            .addHeader("User-Agent", userAgent)
            .post(formBody)
            .build()

        // Bridges OkHttp's async callback into a suspension. Cancelling the coroutine cancels the
        // HTTP call.
        return suspendCancellableCoroutine<String?> { continuation ->
            val call = httpClient.newCall(request)
            continuation.invokeOnCancellation { call.cancel() }
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    continuation.resumeWithException(e)
                }

                override fun onResponse(call: Call, response: Response) {
                    val body = response.body
                    // A non-2xx status or a missing body both resume with an exception.
                    if (!response.isSuccessful || body == null) {
                        continuation.resumeWithException(
                            buildException { "OpenId request failed." }
                        )
                        return
                    }
                    try {
                        // optString gives an empty string, not null, when the openId key is absent
                        // or the body has no such field.
                        val openId = JSONObject(body.string()).optString("openId")
                        continuation.resume(openId)
                    } catch (ex: Exception) {
                        continuation.resumeWithException(ex)
                    }
                }
            })
        }
    }

    /** The member's OpenID, bought with the RAE access token. */
    suspend fun requestOpenId(): String? =
        requestOpenId(readRaeAccessToken() ?: throw IllegalStateException("RAE access token is null."))

    /**
     * When no token is available, the consumer is simply not called and no error is reported.
     */
    fun requestExchangeToken(consumer: Consumer<String>) = launchInScope {
        fetchExchangeToken()?.let { consumer.accept(it) }
    }

    /**
     * Completes the session with default mediation options. The outcome goes to onSuccess or
     * onFailure on a Default thread.
     */
    fun handleNewIntent(intent: Intent?, onSuccess: Runnable, onFailure: Consumer<Throwable?>) =
        launchInScope {
            try {
                currentSession.obtainSession(SessionMediationOptions.default)
                onSuccess.run()
            } catch (error: Throwable) {
                onFailure.accept(error)
            }
        }

    /**
     * Failures from the token read or the HTTP request all reach onError.
     */
    fun loadOpenId(onSuccess: Consumer<String?>, onError: Consumer<Throwable?>) = launchInScope {
        try {
            val accessToken = readRaeAccessToken()
                ?: throw IllegalStateException("RAE access token is null.")
            onSuccess.accept(requestOpenId(accessToken))
        } catch (error: Throwable) {
            onError.accept(error)
        }
    }

    /**
     * Read live from the container on every call rather than cached.
     */
    val isLoggedIn: Boolean get() = currentUser != null

    /**
     * Guest login is allowed. sessionChanges is bumped only when obtainSession returns. A failure
     * is logged and then passed to onError.
     */
    fun login(activity: FragmentActivity, onError: Consumer<Throwable?>) = launchInScope {
        try {
            val builder = SessionMediationOptionsBuilder(activity)
            builder.allowGuestLogin()
            currentSession.obtainSession(builder.build())
            sessionChanges.value++
        } catch (error: Throwable) {
            logErrorInternal(error) { "Login failed." }
            onError.accept(error)
        }
    }

    /**
     * sessionChanges is bumped and onLogoutFinished runs even when logoutInternal bailed out
     * early.
     */
    fun logout(onLogoutFinished: Runnable) = launchInScope {
        logoutInternal()
        sessionChanges.value++
        onLogoutFinished.run()
    }

    fun observeLoginStatus(collector: FlowCollector<Boolean>) = launchInScope {
        // Each counter change re-reads isLoggedIn, and distinctUntilChanged drops repeats. For
        // example, a counter going 0→1→2 while signed out emits false once. StateFlow replays its
        // current value, so the collector gets the state at once, and collection never completes
        // on its own.
        sessionChanges.map { isLoggedIn }.distinctUntilChanged().collect(collector)
    }

    fun requestRaeToken(consumer: Consumer<String>, onError: Consumer<Throwable?>) =
        launchInScope {
            try {
                consumer.accept(
                    readRaeAccessToken() ?: throw IllegalStateException("RAE access token is null.")
                )
            } catch (error: Throwable) {
                onError.accept(error)
            }
        }

    /**
     * Prefixes the RAE token for an authorization header; for example, token abc becomes "OAuth2
     * abc".
     */
    fun requestBearerToken(consumer: Consumer<String>, onError: Consumer<Throwable?>) {
        val wrapper = Consumer<String> { token ->
            consumer.accept("OAuth2 $token")
        }
        requestRaeToken(wrapper, onError)
    }

    /**
     * If already initialized, onInitialized runs almost at once, on a Default thread.
     */
    fun waitForInitialization(onInitialized: Runnable) = launchInScope {
        awaitInitialized()
        onInitialized.run()
    }

    interface CookieCallback {
        fun onCookies(ra: HttpCookie, rz: HttpCookie)
    }

    init {
        // Sign-in service URL, client id and security policy all come from IdsdkConfig.
        val sessionClient = createClient(application) {
            setServiceUrl(config.signInServiceUrl)
            clientId = config.appId
            configure(SecurityPolicyInit)
        }
        val requestBuilder = SessionRequestBuilder().apply {
            // Attaches a Play Integrity assertion bound to this app's package name.
            usePlayIntegrity(application.packageName, null)
        }
        val container = SessionContainerFactory.createSessionContainer(
            sessionClient,
            requestBuilder.build()
        )
        sessionState = MutableStateFlow(container).asStateFlow()

        // Must come after sessionState is assigned, because currentSession reads it.
        exchangeTokenProvider = currentSession.artifacts()
            .createTokenFactory {
                audience = config.baseUrl
                scope = config.exchangeTokenScopes
            }
            .build()

        raeAccessTokenProvider = currentSession.artifacts().createRaeProvider {
            setEnv(config.raeEnvironmentUrl)
            setService(config.serviceId)
            setScopes(config.raeScopes)
            setBaseUrl(config.raeAudience)
        }.build()

        deviceProvider = currentSession.artifacts()
            .createCookieProvider(config.serviceId)
            .build()

        defaultProvider = currentSession.artifacts()
            .cookieProvider
            .build()

        logMessage { "IdsdkTool created." }

        // The restore uses obtainSession without options. MediationRequiredError means no stored
        // user, so it is not logged.
        launchInScope {
            logMessage { "Restoring session." }
            try {
                currentSession.obtainSession()
            } catch (error: Throwable) {
                // Mediation is expected when no user is signed in
                if (error !is MediationRequiredError) {
                    logErrorInternal(error) { "Session restore failed." }
                }
            }
            // Set after the try block, so waiters are released even when the restore fails.
            initialized.value = true
            sessionChanges.value++
            withContext(Dispatchers.Main) {
                onFinished.run()
            }
        }
    }

    companion object {
        /**
         * Each initialize call replaces this, and the earlier instance's scope is not cancelled.
         */
        private var created: IdsdkTool? = null

        /**
         * Throws until initialize has run.
         */
        @JvmStatic
        fun getInstance(): IdsdkTool =
            created ?: throw buildException { "IdsdkTool is not initialized." }

        /** getInstance() for Kotlin callers. */
        val instance: IdsdkTool
            /**
             * Without the rename, the property's JVM getter getInstance() would clash with the
             * function of the same signature.
             */
            @JvmName("instanceOrThrow") get() = getInstance()

        @JvmStatic
        fun initialize(
            application: Application,
            httpClient: OkHttpClient,
            userAgent: String,
            onFinished: Runnable
        ) {
            created = IdsdkTool(application, httpClient, userAgent, onFinished)
        }

        /**
         * Evaluates the lambda at once and wraps the text in a plain Exception.
         */
        private fun buildException(message: () -> String): Throwable = Exception(message())
    }
}
