/*
 * Runs a client's sign-in sessions: it looks up stored sessions, refreshes them when they are due,
 * starts browser or silent authorization flows, and saves completed sessions. Each public entry
 * point first awaits the service configuration from a background fetcher, since later steps read
 * it through the throwing `serviceConfiguration` getter. A successful `authorize` hands its result
 * to `TokenRequestService` through a one-shot PendingIntent, and `completeSession` later turns the
 * resulting pending session into stored metadata and a `SessionImpl`. One key-value store, in
 * memory or encrypted depending on the presence policy, holds every session's tokens and metadata.
 */
package r10.one.auth

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.security.keystore.UserNotAuthenticatedException
import android.util.Log

import androidx.fragment.app.FragmentActivity

import io.ktor.client.HttpClient
import io.ktor.client.plugins.ResponseException
import io.ktor.client.request.get
import io.ktor.http.HttpHeaders
import io.ktor.http.isSuccess

import java.net.URISyntaxException
import java.security.UnrecoverableKeyException

import app.time.Clock

import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.Json

import r10.one.auth.idtoken.IDToken
import one.auth.internal.AndroidKeystore
import one.auth.internal.JsonKeys
import one.auth.internal.KeyProvider
import one.auth.internal.refreshIfNearExpiry
import r10.one.auth.internal.coroutines.BackgroundFetcher
import r10.one.auth.internal.coroutines.BackgroundScope
import r10.one.auth.internal.openid.authorization.AuthorizationException
import r10.one.auth.internal.openid.authorization.AuthorizationRequest
import r10.one.auth.internal.openid.authorization.AuthorizationResponse
import r10.one.auth.internal.openid.authorization.AuthorizationService
import r10.one.auth.internal.openid.authorization.SystemClock
import one.auth.internal.browser.BrowserFinder
import one.auth.internal.browser.CustomTabsBinder
import r10.one.auth.network.handleErrorResponse
import r10.one.auth.network.mapResponseError

/**
 * Implements `SessionClient` over one session store chosen at construction;
 * `storedSessionRefreshTtlPercentage` sets how far into a stored session's lifetime a refresh is
 * triggered.
 */
public class DefaultClient(
	private val context: Context,
	internal val clientId: String,
	private val storedSessionRefreshTtlPercentage: Double,
	serviceConfigurationProvider: ServiceConfigurationProvider,
	public val securityPolicy: PresenceSettings,
	private val coroutineScope: CoroutineScope = BackgroundScope,
	private val httpClient: HttpClient,
	keyStore: KeyProvider = AndroidKeystore,
) : SessionClient {
	/**
	 * Loads the service configuration in the background on the client's coroutine scope; `invoke`
	 * suspends for the value, while `getCurrentValue` returns what has already loaded or null.
	 */
	private val serviceConfigurationFetcher = BackgroundFetcher(
		resourceName = "service configuration",
		coroutineScope = getScope(),
		provider = serviceConfigurationProvider::get,
	)

	/**
	 * When the presence policy is enabled, sessions live only in memory for this client instance;
	 * otherwise they persist encrypted with a key from the given keystore, using the policy's
	 * grace period and `isDisabled` flag.
	 */
	private val sessionStorage = if (securityPolicy.isEnabled) {
		MemoryKeyValueStore()
	} else {
		EncryptedKeyValueStore(
			context = context,
			keyProvider = KeyStoreTokenSource(
				context = context,
				keyStore = keyStore,
				gracePeriod = securityPolicy.gracePeriod,
				requireUserAuthentication = securityPolicy.isDisabled,
			),
		)
	}

	override fun getScope(): CoroutineScope {
		return coroutineScope
	}

	public val serviceConfiguration: ServiceConfiguration
		get() {
			// Never suspends, so it throws `ServiceDiscoveryError` unless the fetcher has already
			// produced a value; callers run `awaitServiceConfiguration` first.
			return serviceConfigurationFetcher.getCurrentValue()
				?: throw ServiceDiscoveryError(errorMessage = "", cause = null)
		}

	/**
	 * Turns a redirect URI from the silent flow into the same kind of result intent the browser
	 * flow would deliver.
	 */
	private fun buildResultIntent(responseUri: Uri, authRequest: AuthorizationRequest): Intent {
		if (responseUri.queryParameterNames.contains("error")) {
			return AuthorizationException
				.fromUri(responseUri)
				.toIntent()
		}

		val authResponse = AuthorizationResponse.Builder(authRequest).responseUri(responseUri).build()
		// State check: a response state with no request state, or a request state that differs
		// from the response state (including a missing one), both fail as a mismatch; only two
		// null states or two equal states pass.
		if (authRequest.state == null && authResponse.state != null || authRequest.state != null && authRequest.state != authResponse.state) {
			return AuthorizationException.AuthorizationRequestErrors.STATE_MISMATCH.exception.toIntent()
		}
		val resultIntent = authResponse.toIntent()
		// The raw redirect URI is attached as well as the parsed response extras.
		resultIntent.data = responseUri
		return resultIntent
	}

	private suspend fun refreshIfNeeded(session: Session) {
		// A failed refresh is reported as `MediationRequiredError`, so the caller runs interactive
		// authorization instead of getting a session error.
		if (session.isRefreshDue(storedSessionRefreshTtlPercentage)) {
			try {
				session.refreshIfNearExpiry()
			} catch (_: InvalidSessionError) {
				throw MediationRequiredError(errorMessage = "Stored app session cannot be refreshed")
			}
		}
	}

	/**
	 * Yields `name` only when `value` is null, so the sequence collects the names of missing
	 * values.
	 */
	private suspend fun <T> SequenceScope<String>.yieldIfNotNull(value: T, name: String) {
		if (value == null) {
			yield(name)
		}
	}

	override suspend fun requestSession(request: SessionRequest): Session {
		val serviceConfiguration = awaitServiceConfiguration()
		return try {
			val session = findSession(
				request = request,
				config = serviceConfiguration,
				sessionStore = sessionStorage,
				keyStore = AndroidKeystore,
			)
			refreshIfNeeded(session)
			session
		} catch (e: UserNotAuthenticatedException) {
			throw UserPresenceRequiredError(e)
		}
	}

	override suspend fun authorize(
		request: SessionRequest,
		activity: FragmentActivity,
		options: MediationOptions,
	) {
		// Only awaited here so that the `serviceConfiguration` getter used by
		// `startOpenIDConnectFlow` and its default arguments has a value.
		awaitServiceConfiguration()
		// With no usable browser the flow cannot start, so this fails before any key pair or
		// PendingIntent is made.
		val browser = BrowserFinder.findBrowser(context.packageManager) ?: throw BrowserNotFoundError()
		val authService = AuthorizationService(browser = browser)
		val customTabManager = CustomTabsBinder(activity, browser)

		startOpenIDConnectFlow(
			activity = activity,
			authService = authService,
			customTabManager = customTabManager,
			request = request,
			options = options,
		)
	}

	override suspend fun completeSession(pendingSession: PendingSession): Session {
		val androidKeystore = AndroidKeystore
		val metadata: SessionMetadata
		try {
			// Writes the new session's entries before the session object exists; a keystore key
			// that needs user authentication becomes `UserPresenceRequiredError`.
			metadata = createSessionMetadata(
				pendingSession = pendingSession,
				storage = sessionStorage,
				clock = SystemClock.instance(),
				keyStore = androidKeystore,
			)
		} catch (e: UserNotAuthenticatedException) {
			throw UserPresenceRequiredError(e)
		}

		val legacyCredential = pendingSession.request.legacyCredential
		// After a migrating legacy credential has been used, both legacy preference files are
		// emptied so the old login is not reused.
		if (legacyCredential != null && legacyCredential.isMigrating) {
			context.getSharedPreferences("jp.co.rakuten.sdtd.user.login_state", Context.MODE_PRIVATE)
				.edit().clear().apply()
			context.getSharedPreferences("user_legacy", Context.MODE_PRIVATE)
				.edit().clear().apply()
			if (Log.isLoggable("r10.auth.client", Log.INFO)) {
				Log.println(Log.INFO, "r10.auth.client", "Legacy credentials used to mediate, removed old credentials")
			}
		}

		val serviceConfig = awaitServiceConfiguration()
		return SessionImpl(
			context = context,
			serviceConfiguration = serviceConfig,
			request = pendingSession.request,
			refreshToken = pendingSession.refreshToken,
			idToken = IDToken(pendingSession.idToken),
			keyStore = androidKeystore,
			sessionStore = sessionStorage,
			clientId = clientId,
			kid = pendingSession.kid,
			sessionMetadata = metadata,
			coroutineScope = coroutineScope,
			httpClient = httpClient,
		)
	}

	internal suspend fun awaitServiceConfiguration(): ServiceConfiguration {
		return try {
			serviceConfigurationFetcher.invoke()
		} catch (error: Error) {
			throw ServiceDiscoveryError(errorMessage = "", cause = error)
		}
	}

	/**
	 * Returns the most recently mediated stored session whose metadata matches this client, the
	 * request and the keystore MAC key; any failure is reported as `MediationRequiredError`.
	 */
	internal fun findSession(
		request: SessionRequest,
		config: ServiceConfiguration,
		sessionStore: KeyValueStore,
		keyStore: KeyProvider,
	): Session {
		var session: Session? = null

		try {
			val metadata = sessionStore.fetchAllSessions()
				.filter {
					it.matches(
						clientId = clientId,
						request = request,
						macKey = keyStore.getMacKey(context),
					)
				}
				.maxByOrNull { it.mediatedAt }
			if (metadata != null) {
				val refreshToken = sessionStore[metadata.refreshTokenKey]
				val idToken = sessionStore[metadata.idTokenKey]
				val kid = sessionStore[metadata.kidKey]
				// Metadata can outlive its entries, so each of the three is checked.
				if (refreshToken == null || idToken == null || kid == null) {
					// Lists only the missing names in order; for example, with the refresh token
					// and kid absent the message ends in "refreshToken, kid".
					val errorMessage = kotlin.sequences.sequence {
						yieldIfNotNull(refreshToken, "refreshToken")
						yieldIfNotNull(idToken, "idToken")
						yieldIfNotNull(kid, "kid")
					}.joinToString(prefix = "Session could not be constructed. Values missing from session storage: ")

					throw MediationRequiredError(errorMessage)
				}

				session = SessionImpl(
					context = context,
					serviceConfiguration = config,
					request = request,
					refreshToken = JsonKeys.ignoreUnknownKeys.decodeFromString(Token.serializer(), refreshToken),
					idToken = IDToken(idToken),
					keyStore = keyStore,
					sessionStore = sessionStore,
					clientId = clientId,
					kid = kid,
					sessionMetadata = metadata,
					coroutineScope = coroutineScope,
					httpClient = httpClient,
				)
			}

			return session ?: throw MediationRequiredError(errorMessage = "Session object could not be constructed")
		} catch (exception: NullPointerException) {
			sessionStore.keys().forEach { key ->
				sessionStore.remove(key)
			}

			throw MediationRequiredError(
				errorMessage = "Unexpected error during session build: a variable returned null. Application's session storage cleared.",
				cause = exception,
			)
		} catch (exception: UnrecoverableKeyException) {
			keyStore.reset(context)
			sessionStore.keys().forEach { key ->
				sessionStore.remove(key)
			}

			throw MediationRequiredError(
				errorMessage = "Keys could not be retrieved from the device's keystore. Application's session storage cleared.",
				cause = exception,
			)
		}
	}

	/**
	 * Builds metadata whose claim identifiers are MAC-ed with the keystore key, so `findSession`
	 * can later match it against requests with the same key.
	 */
	internal fun createSessionMetadata(
		pendingSession: PendingSession,
		storage: KeyValueStore,
		clock: Clock,
		keyStore: KeyProvider,
	): SessionMetadata {
		val macKey = keyStore.getMacKey(context)
		val metadata = SessionMetadata(
			clientId = clientId,
			userId = pendingSession.request.userId,
			idTokenClaimsIdentifier = buildClaimsIdentifier(
				idToken = IDToken(raw = pendingSession.idToken),
				claims = SessionMetadata.claimsForIdToken(),
				macKey = macKey,
			),
			idTokenHintClaimsIdentifier = pendingSession.request.idToken?.let {
				buildClaimsIdentifier(
					idToken = it,
					claims = SessionMetadata.claimsForRequest(),
					macKey = macKey,
				)
			},
			mediatedAt = clock.getCurrentTimeMillis(),
		)

		// The four entries are stored under keys derived from the metadata; `findSession` reads
		// the first three back through the same metadata keys.
		storage.put(metadata.refreshTokenKey, JsonKeys.ignoreUnknownKeys.encodeToString(Token.serializer(), pendingSession.refreshToken))
		storage.put(metadata.idTokenKey, pendingSession.idToken)
		storage.put(metadata.kidKey, pendingSession.kid)
		storage.put(metadata.metadataKey, JsonKeys.ignoreUnknownKeys.encodeToString(SessionMetadata.serializer(), metadata))

		// Runs after the new entries are written, letting the store drop other sessions for this
		// client made idle by the new one.
		storage.invalidateIdleSessions(
			clientId = clientId,
			keyStore = keyStore,
			pendingSession = pendingSession,
			context = context,
		)

		return metadata
	}

	internal suspend fun startOpenIDConnectFlow(
		activity: FragmentActivity,
		authService: AuthorizationService,
		customTabManager: CustomTabsBinder,
		request: SessionRequest,
		options: MediationOptions,
		authHelper: AuthenticationHelper = AuthenticationHelper(),
		legacyCredentialEncryptionService: LegacyCredentialEncryptionService = LegacyCredentialEncryptionService(
			serviceConfiguration = serviceConfiguration,
			clientId = clientId,
			httpClient = httpClient,
		),
		androidKeystore: KeyProvider = AndroidKeystore,
	) {
		val tokenIntent = Intent(activity, TokenRequestService::class.java)
		// A new key pair is created for every flow; its kid goes to the token service and its keys
		// into the authorization request.
		val keyPair = androidKeystore.createKeyPair(context)
		tokenIntent.putExtras(
			Bundle().apply {
				putString("key_client_id", clientId)
				putString("key_ephemeral_kid", keyPair.kid)
				putParcelable("key_pending_intent", options.complete)
				putString("json", Json.encodeToString(SessionRequest.serializer(), request))
			},
		)
		// Request code 0 with `FLAG_ONE_SHOT` means the intent can fire once; the same intent is
		// used below for both completion and cancellation, and `FLAG_MUTABLE` lets the sender add
		// result extras.
		@Suppress("DEPRECATION")
		val completionIntent = PendingIntent.getService(
			activity,
			0,
			tokenIntent,
			PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_ONE_SHOT,
		)

		val authRequest = authHelper.buildAuthorizationRequest(
			clientId = clientId,
			serviceConfiguration = serviceConfiguration,
			request = request,
			activity = activity,
			options = options,
			legacyCredentialEncryptionService = legacyCredentialEncryptionService,
			ed25519KeyPair = keyPair,
		)

		// Unless `Prompt.NONE` is required, the user goes through a custom tab; with it, the
		// authorization URI is fetched directly and the redirect is handled without any UI.
		if (!options.requiredPrompts.contains(Prompt.NONE)) {
			val uriString = authRequest.authorizationUri
			val session = customTabManager.prepareSession(uriString)
				.setToolbarColor(Color.BLACK)
				.build()
			// Names this app as the referrer of the custom tab launch.
			session.intent.putExtra(
				Intent.EXTRA_REFERRER,
				Uri.parse("android-app://" + context.applicationContext.packageName),
			)
			authService.launch(
				session = session,
				request = authRequest,
				activity = activity,
				completeIntent = completionIntent,
				cancelIntent = completionIntent,
			)
		} else {
			try {
				val response = httpClient.get(authRequest.authorizationUri.toString())
				// A 302 is accepted alongside 2xx because the authorization result arrives in the
				// `Location` header of the redirect.
				if (response.status.isSuccess() || response.status.value == 302) {
					val locationString = response.headers[HttpHeaders.Location] ?: throw InvalidServerResponseError(errorMessage = "Missing location header in server response")
					val locationUri = try {
						Uri.parse(locationString)
					} catch (exception: URISyntaxException) {
						throw InvalidServerResponseError(
							errorMessage = "Location Header URI could not be parsed",
							cause = exception,
						)
					}

					val resultIntent: Intent = buildResultIntent(locationUri, authRequest)

					authHelper.sendSdkCompletion(completionIntent, activity, resultIntent)
				} else {
					// Any other status goes to the shared error handler.
					handleErrorResponse(response)
				}
			} catch (error: Exception) {
				// Every exception is rethrown: a `ResponseException` carrying a 302 is passed on
				// unchanged, other `ResponseException`s are mapped to client errors, and any other
				// exception, including the `InvalidServerResponseError`s thrown above, propagates
				// as is.
				if (error is ResponseException) {
					if (error.response.status.value == 302) {
						throw error
					} else {
						throw mapResponseError(error)
					}
				}
				throw error
			}
		}
	}
}
