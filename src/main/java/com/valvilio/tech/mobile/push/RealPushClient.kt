package com.valvilio.tech.mobile.push

import android.content.Context
import android.text.TextUtils
import android.util.Base64
import com.google.firebase.messaging.FirebaseMessaging
import com.valvilio.tech.mobile.push.api.PnpClient
import com.valvilio.tech.mobile.push.api.requester.TokenRequester
import com.valvilio.tech.mobile.push.model.FilterType
import com.valvilio.tech.mobile.push.model.GetPushedHistoryParam
import com.valvilio.tech.mobile.push.model.HistoryData
import com.valvilio.tech.mobile.push.model.MemberType
import com.valvilio.tech.mobile.push.model.PushAPIParameters
import com.valvilio.tech.mobile.push.model.RegisterDeviceParam
import com.valvilio.tech.mobile.push.model.RegistrationModel
import com.valvilio.tech.mobile.sdkutils.StringExtension
import okhttp3.OkHttpClient
import java.util.Date
import java.util.concurrent.Future

/**
 * Performs push operations against PNP.
 */
class RealPushClient : PushClientBase {

    private val context: Context
    /**
     * Set while a register call is running.
     */
    internal var isRegisterInProgress: Boolean = false
    /**
     * Set while an unregister call is running.
     */
    internal var isUnregisterInProgress: Boolean = false
    private var exchangeToken: String? = null

    /**
     * Member when an exchange token was supplied, otherwise non-member.
     */
    private var memberType: MemberType = MemberType.NON_MEMBER

    /**
     * Select the client type based on the clientType key.
     * The default value here is RAE.
     */
    internal var selectedClient: String = "rae"

    /**
     * The client ID never changes, while the secret and domains are vars so
     * reInitializePnpCredentials can replace them.
     */
    private val pnpClientId: String
    private var pnpClientSecret: String
    private var raeDomain: String
    private var apicDomain: String
    private val pushDeviceTarget: PushDeviceTarget
    private val okHttpClient: OkHttpClient

    /**
     * Constructor.
     */
    internal constructor(
        context: Context,
        firebaseMessaging: FirebaseMessaging,
        pnpClientId: String,
        pnpClientSecret: String,
        raeDomain: String,
        apicDomain: String,
        gcmSenderId: String,
        pushDeviceTarget: PushDeviceTarget,
        okHttpClient: OkHttpClient
    ) {
        this.context = context
        // The base class is initialized before the FCM token fetch and before the "client_type"
        // cache read below.
        super.initialize(context, firebaseMessaging, gcmSenderId, pnpClientId)
        super.fetchFcmToken()
        this.pnpClientId = pnpClientId
        this.pnpClientSecret = pnpClientSecret
        this.raeDomain = raeDomain
        this.apicDomain = apicDomain
        this.pushDeviceTarget = pushDeviceTarget
        this.okHttpClient = okHttpClient

        // used for checking client selected by SDK users.
        if (isCacheExist("client_type")) {
            val clientSelection: String? = getString("client_type")
            if (!clientSelection.isNullOrBlank()) {
                selectedClient = clientSelection
            }
        }

        fetchRpCookies(pushDeviceTarget)

        log.debug("Instantiated")
    }

    /**
     * Same as the primary constructor, only with the FCM instance parameter in a different
     * position.
     */
    internal constructor(
        context: Context,
        pnpClientId: String,
        pnpClientSecret: String,
        raeDomain: String,
        apicDomain: String,
        gcmSenderId: String,
        firebaseInstanceId: FirebaseMessaging,
        pushDeviceTarget: PushDeviceTarget,
        okHttpClient: OkHttpClient
    ) : this(
        context = context,
        firebaseMessaging = firebaseInstanceId,
        pnpClientId = pnpClientId,
        pnpClientSecret = pnpClientSecret,
        raeDomain = raeDomain,
        apicDomain = apicDomain,
        gcmSenderId = gcmSenderId,
        pushDeviceTarget = pushDeviceTarget,
        okHttpClient = okHttpClient
    )

    /**
     * Registration is judged only by the stored token hash, which onUnregisterSuccess clears to
     * null.
     */
    override fun isDeviceRegistered(): Boolean {
        val lastRegisteredToken = getString("fcm.last_registered_token")
        return !lastRegisteredToken.isNullOrBlank()
    }

    /**
     * Checks whether register params exists or not in cache.
     *
     * @return true if not null otherwise false.
     */
    private fun areRegisterParamsInCache(): Boolean {
        log.debug("${Thread.currentThread()} : RegisterParamsInCache: $registrationModel")

        // Reads from the cache only when there is no copy in memory. The result is false when both
        // are empty.
        if (registrationModel == null) {
            registrationModel = CacheStore.readRegisterParamsFromCache(context = context)
        }

        log.debug("${Thread.currentThread()} : RegisterParamsInCache: $registrationModel")

        return registrationModel != null
    }

    /**
     * Saves requests for auto register and auto unregister.
     */
    private fun cacheRequest(accessToken: String, userId: String?, options: Map<String, Any?>?) {
        log.debug(
            "${Thread.currentThread()} : cacheRequest() called with: " +
                    "accessToken = ***, userId = $userId, options = $options "
        )
        log.debug("registrationModel = $registrationModel")

        // Each call replaces the model and captures the current FCM token and client secret. A
        // later reInitializePnpCredentials does not update the cached secret.
        registrationModel = RegistrationModel(
            accessToken = accessToken,
            pnpClientIdentifier = pnpClientId,
            pnpClientSecret = pnpClientSecret,
            userIdentifier = userId,
            deviceToken = fcmToken,
            options = options
        )

        log.debug("registrationModel = $registrationModel")

        registrationModel?.let { CacheStore.writeRegisterParamsIntoCache(context = context, registrationModel = it) }
    }

    /**
     * To Create different type of client according to the selected client domain.
     *
     * @param okHttpClient okhttp client to be passed to PnpClient.
     * @param firebaseInstanceId device ID (the current FCM token).
     * @param accessToken user access token that will be passed to the PNP.
     * @param userIdentifier represent the current user ID.
     */
    private fun createClient(
        okHttpClient: OkHttpClient,
        firebaseInstanceId: String?,
        accessToken: String?,
        userIdentifier: String?
    ): PnpClient {
        // Any value other than "rae", including an unknown one, selects the apic domain. Only that
        // branch sends memberType.
        if (selectedClient == "rae") {
            return PnpClient.builder()
                .okHttpClient(okHttpClient)
                .domain(raeDomain)
                .clientId(pnpClientId)
                .clientSecret(pnpClientSecret)
                .deviceId(firebaseInstanceId)
                .accessToken(accessToken)
                .userId(userIdentifier)
                .clientType("rae")
                .build()
        } else {
            return PnpClient.builder()
                .okHttpClient(okHttpClient)
                .domain(apicDomain)
                .clientId(pnpClientId)
                .clientSecret(pnpClientSecret)
                .deviceId(firebaseInstanceId)
                .accessToken(accessToken)
                .userId(userIdentifier)
                .clientType("apic")
                .memberType(memberType)
                .build()
        }
    }

    /**
     * The token requester always uses apicDomain, whatever selectedClient is.
     */
    private fun createRequester(exchangeToken: String?, memberType: MemberType): TokenRequester {
        return TokenRequester.builder()
            .okHttpClient(okHttpClient)
            .domain(apicDomain)
            .exchangeToken(exchangeToken)
            .memberType(memberType).build()
    }

    /**
     * Encodes "clientId:clientSecret" as URL-safe Base64 without padding or line breaks. For
     * example, "a:b" is the bytes 0x61 0x3A 0x62, which encode to "YTpi".
     */
    private fun getAnonymousExchangeToken(clientId: String?, clientSecret: String?): String {
        val source = "$clientId:$clientSecret"
        return Base64.encodeToString(
            StringExtension.getUTF8ByteArray(source),
            (Base64.NO_PADDING or Base64.NO_WRAP or Base64.URL_SAFE)
        )
    }

    /**
     * Only the SHA-256 hash of the token is stored, so any later comparison must hash the current
     * token first, as unregisterCall does with getHash.
     */
    private fun onRegisterSuccess(token: String, userIdentifier: String?) {
        // cache hash of last registered token
        putString("fcm.last_registered_token", StringExtension.getSha256HashData(token))
        // cache previous device ID
        putString("fcm.previous_device_id", previousDeviceId(token))
        // stored token is hashed
        putBoolean("rat.is_hash_enabled", true)
        // cache last registered userIdentifier
        putString("fcm.last_registered_user_id", userIdentifier)
    }

    /**
     * The "yes" string stops unregisterCall from forcing an unregister on later calls, because
     * forcing happens only when this flag is missing or false.
     */
    private fun onUnregisterSuccess() {
        // clear last registered token
        putString("fcm.last_registered_token", null)
        // clear last registered userIdentifier
        putString("fcm.last_registered_user_id", null)
        // clear previous token
        putString("fcm.previous_device_id", null)
        // stored token is hashed
        putBoolean("rat.is_hash_enabled", true)
        // store unregistration
        putString("fcm.did_unregister_once", "yes")
    }

    /**
     * register call.
     */
    private fun registerCall(
        accessToken: String,
        userIdentifier: String?,
        options: Map<String, Any?>?,
        isAutoRegister: Boolean = false
    ): String {
        val currentToken = fcmToken
        val lastRegisteredToken = getString("fcm.last_registered_token")
        // When notifications are blocked, registration always fails with this exception. If a
        // registration exists, an auto unregister is started first.
        if (!areAppNotificationsEnabled()) {
            // Unregister using the cached registration params
            if (isDeviceRegistered(userIdentifier, currentToken, lastRegisteredToken)) {
                // tryToUnregister runs asynchronously and is not awaited, so the exception below
                // is thrown before the unregister finishes.
                tryToUnregister()
            }
            throw IllegalStateException(
                "App Notifications are blocked from Settings."
            )
        }
        // An already registered device makes no network call. The same token is still returned, so
        // the success path rewrites the registration cache.
        if (isDeviceRegistered(userIdentifier, currentToken, lastRegisteredToken)) {
            log.debug("${Thread.currentThread()} : Device is already registered, so no further action is required")
            return currentToken
        }
        // perform a normal registration
        val paramsBuilder = RegisterDeviceParam.builder()

        val jsonString = pushDeviceTarget.getJsonStringFromOptions(options, getString("rat.last_registered_rp_cookie"))
        paramsBuilder.options(jsonString)
        // If lastRegisteredToken is set, pass the previous device ID to the API call
        if (lastRegisteredToken != null) {
            paramsBuilder.previousDeviceId(getPreviousId(lastRegisteredToken))
        }
        val pnpClient: PnpClient = createClient(
            okHttpClient = okHttpClient,
            firebaseInstanceId = currentToken,
            accessToken = accessToken,
            userIdentifier = userIdentifier
        )
        pnpClient.registerDevice(paramsBuilder.build())
        log.debug("Proceed to call register API...")

        // Tracking happens only after registerDevice returns, so a failed call is never tracked as
        // an auto register.
        if (isAutoRegister) {
            PushAnalytics.trackDeviceOptInOutEvent(PushAnalytics.PUSH_AUTO_REGISTER, currentToken, pnpClientId)
        }
        return currentToken
    }

    private fun unregisterCall(accessToken: String, isAutoUnregister: Boolean = false): Void? {
        val currentToken: String = fcmToken
        var lastRegisteredToken: String? = getString("fcm.last_registered_token")

        // The did-unregister flag may be missing or stored as a boolean. When the registration
        // state is unknown, force un-registration.
        var forceUnregister = false
        try {
            try {
                // getString throws ClassCastException when the did-unregister flag was stored as a
                // boolean, so the catch below rereads it with getBoolean. Only a missing value
                // triggers forcing here; any stored string such as "yes" leaves forceUnregister
                // false.
                when (getString("fcm.did_unregister_once")) {
                    null -> forceUnregister = lastRegisteredToken == null
                }
            } catch (e: ClassCastException) {
                forceUnregister = !getBoolean("fcm.did_unregister_once") && lastRegisteredToken == null
            }
        } catch (e: Throwable) {
            if (lastRegisteredToken == null) {
                log.debug("Current registration state is unknown: forcing un-registration")
                getHash(currentToken)
            }
            throw e
        }
        // Setting lastRegisteredToken to the current token's hash makes the equality check below
        // pass, so the unregister request is sent even though no registration was recorded.
        if (forceUnregister) {
            log.debug("Current registration state is unknown: forcing un-registration")
            // try hard to un-register
            lastRegisteredToken = getHash(currentToken)
        }

        // TextUtils.equals is null-safe. With no stored hash and no forcing, this takes the "Not
        // registered" branch and still returns normally, so callers treat it as a successful
        // unregister.
        if (TextUtils.equals(getHash(currentToken), lastRegisteredToken)) {
            log.debug("Unregistering FCM token $currentToken")

            val pnpClient: PnpClient = createClient(
                okHttpClient = okHttpClient,
                firebaseInstanceId = currentToken,
                accessToken = accessToken,
                userIdentifier = null
            )
            pnpClient.unregisterDevice()

            log.debug("Proceed to call unregister API...")
            if (isAutoUnregister) {
                PushAnalytics.trackDeviceOptInOutEvent(PushAnalytics.PUSH_AUTO_UN_REGISTER, currentToken, pnpClientId)
            }
        } else {
            log.debug("Not registered")
        }
        // Returns null to satisfy the Future<Void> result type.
        return null
    }

    /**
     * Fetches an access token, using an anonymous Basic exchange token when none is given.
     */
    internal fun fetchAccessToken(
        pushAPIParameters: PushAPIParameters,
        listener: ((String) -> Unit)?,
        errorListener: ((Exception) -> Unit)?
    ): Future<String> {
        // memberType set here also decides the member type that createClient sends on the apic
        // path.
        exchangeToken = pushAPIParameters.exchangeToken
        if (exchangeToken == null) {
            memberType = MemberType.NON_MEMBER
            // Non-members get an anonymous token built from the client credentials. For clientId
            // "a" and clientSecret "b" this is "Basic YTpi".
            exchangeToken = "Basic ${
                getAnonymousExchangeToken(
                    pushAPIParameters.clientId,
                    pushAPIParameters.clientSecret
                )
            }"
        } else {
            memberType = MemberType.MEMBER
        }
        val requestExchangeToken = exchangeToken
        val requestMemberType = memberType

        return PushUtil.executeTask({
            run {
                // The task uses the exchangeToken and memberType values captured when
                // fetchAccessToken was called, so a later call before it runs does not change
                // what is sent.
                val accessToken = createRequester(requestExchangeToken, requestMemberType).getAccessToken()
                // Only non-member tokens get the "Bearer " prefix. Member tokens are returned
                // exactly as the requester gives them.
                return@run if (requestMemberType != MemberType.MEMBER) "Bearer $accessToken" else accessToken
            }
        }, { result ->
            run {
                log.debug("Successfully fetch access token.")
                listener?.invoke(result)
            }
        }, { exception ->
            run {
                log.error(exception, "Failed to fetch access token.")
                errorListener?.invoke(exception)
            }
        })
    }

    override fun setRegistrationRequestsOptimization(optimizeRegistrationRequests: Boolean) {
        isOptimizeRegistrationRequests = optimizeRegistrationRequests
        // Kept both in memory and in the cache.
        putBoolean("is_optimize_reg_requests", optimizeRegistrationRequests)
    }

    /**
     * Set the selected client type.
     *
     * @param client client type to use.
     */
    fun setSelectedClient(client: String) {
        // Persisted under "client_type" so that the constructor restores the choice on the next
        // start.
        selectedClient = client
        putString("client_type", client)
    }

    /**
     * Update new client credentials.
     *
     * @param pnpClientSecret client secret for PNP
     * @param domain host server for PNP
     */
    override fun reInitializePnpCredentials(pnpClientSecret: String, domain: String) {
        // Only the domain of the currently selected client changes. To change the other client's
        // domain, call setSelectedClient first. The secret is shared by both.
        this.pnpClientSecret = pnpClientSecret

        if (selectedClient == "rae") {
            raeDomain = domain
        } else {
            apicDomain = domain
        }
    }

    /**
     * Registers the device at PNP.
     *
     * @param token access token.
     * @param listener success callback.
     * @param errorListener error callback.
     */
    override fun register(
        token: String,
        listener: ((String) -> Unit)?,
        errorListener: ((Exception) -> Unit)?
    ): Future<String> {
        return register(
            token = token,
            userId = null,
            options = null,
            listener = listener,
            errorListener = errorListener
        )
    }

    /**
     * Registers the device at PNP.
     *
     * @param token access token.
     * @param options optional parameters to send.
     * @param listener success callback.
     * @param errorListener error callback.
     */
    override fun register(
        token: String,
        options: Map<String, Any?>?,
        listener: ((String) -> Unit)?,
        errorListener: ((Exception) -> Unit)?
    ): Future<String> {
        return register(
            token = token,
            userId = null,
            options = options,
            listener = listener,
            errorListener = errorListener
        )
    }

    override fun register(
        token: String,
        userId: String?,
        options: Map<String, Any?>?,
        listener: ((String) -> Unit)?,
        errorListener: ((Exception) -> Unit)?
    ): Future<String> {
        log.debug("${Thread.currentThread()} : Registering device at PNP...")
        // This flag is cleared in both the success and the error callback, never elsewhere.
        isRegisterInProgress = true

        return PushUtil.executeTask({
            run {
                // Always cache the latest use case
                cacheRequest(token, userId, options)
                registerCall(
                    accessToken = token,
                    userIdentifier = userId,
                    options = options
                )
            }
        }, { fcmToken ->
            run {
                // The cache is updated before the flag is cleared and the listener runs, so the
                // listener sees the device as registered.
                onRegisterSuccess(fcmToken, userId)

                log.debug("${Thread.currentThread()} : Device has registered at PNP.")
                isRegisterInProgress = false

                listener?.invoke(fcmToken)
            }
        }, { exception ->
            run {
                log.error(exception, "Failed to register device at PNP.")
                PushManager.errorCallback?.invoke(
                    PushManager.PnpException("Failed to register device at PNP", exception)
                )

                isRegisterInProgress = false

                errorListener?.invoke(exception)

                // A new FCM token is fetched only when none is cached.
                val cachedToken = getString("fcm.current_token")
                if (cachedToken.isNullOrBlank()) {
                    fetchFcmToken()
                }
            }
        })
    }

    /**
     * Sets the specified states denying push filter types.
     *
     * @param token access token.
     * @param pushFilter A map of pushType & pushStatus constructed from a valid set of [FilterType].
     * @param listener success callback.
     * @param errorListener error callback.
     */
    override fun setDenyType(
        token: String,
        pushFilter: Map<String, FilterType>,
        listener: (() -> Unit)?,
        errorListener: ((Exception) -> Unit)?
    ): Future<Void?> {
        return PushUtil.executeTask({
            run {
                log.debug("Setting deny types.")
                createClient(
                    okHttpClient = okHttpClient,
                    firebaseInstanceId = fcmToken,
                    accessToken = token,
                    userIdentifier = getString("fcm.last_registered_user_id")
                ).setDenyType(pushFilter)
                // Returns null to satisfy the Future<Void> result type.
                null
            }
        }, { _ ->
            run {
                log.debug("Successfully set deny types.")
                listener?.invoke()
            }
        }, { exception ->
            run {
                log.error(exception, "Failed to set deny types.")
                PushManager.errorCallback?.invoke(PushManager.PnpException("Failed to set deny types", exception))
                errorListener?.invoke(exception)
            }
        })
    }

    /**
     * To Get the specified states denying push filter types.
     *
     * @param token access token.
     * @param listener receives a Map of pushType & pushStatus constructed from a valid set of [FilterType].
     * @param errorListener error callback.
     */
    override fun getDenyType(
        token: String,
        listener: ((Map<String, FilterType>) -> Unit)?,
        errorListener: ((Exception) -> Unit)?
    ): Future<Map<String, FilterType>> {
        return PushUtil.executeTask({
            run {
                log.debug("Getting deny types.")
                createClient(
                    okHttpClient = okHttpClient,
                    firebaseInstanceId = fcmToken,
                    accessToken = token,
                    userIdentifier = getString("fcm.last_registered_user_id")
                ).getDenyType().pushTypes
            }
        }, { result ->
            run {
                log.debug("Successfully get push types.")
                listener?.invoke(result)
            }
        }, { exception ->
            run {
                log.error(exception, "Failed to get push types.")
                PushManager.errorCallback?.invoke(PushManager.PnpException("Failed to get deny types", exception))
                errorListener?.invoke(exception)
            }
        })
    }

    override fun unregister(
        token: String,
        listener: (() -> Unit)?,
        errorListener: ((Exception) -> Unit)?
    ): Future<Void?> {
        log.debug("${Thread.currentThread()} : Unregistering device from PNP...")
        isUnregisterInProgress = true

        return PushUtil.executeTask({
            run {
                // The cached params are deleted before the network call, so they are gone even if
                // unregistering fails. The in-memory registrationModel is cleared only on success,
                // so after a failure tryToRegister can still use it.
                CacheStore.deleteRegisterParamsFromCache(context)
                unregisterCall(accessToken = token)
            }
        }, {
            run {
                onUnregisterSuccess()
                // Clearing this makes the next areRegisterParamsInCache read the cache, which was
                // emptied above.
                registrationModel = null

                log.debug("${Thread.currentThread()} : Unregistered from PNP.")

                isUnregisterInProgress = false
                listener?.invoke()
            }
        }, { exception ->
            run {
                log.error(exception, "Failed to unregister from PNP.")
                PushManager.errorCallback?.invoke(
                    PushManager.PnpException("Failed to unregister from PNP", exception)
                )

                isUnregisterInProgress = false

                errorListener?.invoke(exception)
            }
        })
    }

    /**
     * Gets an Future object for later handling for pushed history.
     *
     * @param token access token.
     * @param listener success callback.
     * @param errorListener error callback.
     */
    override fun getPushedHistory(
        token: String,
        listener: ((List<HistoryData>) -> Unit)?,
        errorListener: ((Exception) -> Unit)?
    ): Future<List<HistoryData>> {
        return getPushedHistory(
            token = token,
            limit = null,
            page = null,
            pushType = null,
            registerDateStart = null,
            registerDateEnd = null,
            listener = listener,
            errorListener = errorListener
        )
    }

    /**
     * gets an Future object for later handling that returns pushed history for get all method.
     *
     * @param token access token.
     * @param limit number of records per page.
     * @param page page to fetch.
     * @param pushType Filter for push type that need to be fetched.
     * @param registerDateStart Filter for the start of the register date range.
     * @param registerDateEnd Filter for the end of the register date range.
     * @param listener success callback.
     * @param errorListener error callback.
     */
    @Suppress("LongParameterList")
    override fun getPushedHistory(
        token: String,
        limit: Int?,
        page: Int?,
        pushType: String?,
        registerDateStart: Date?,
        registerDateEnd: Date?,
        listener: ((List<HistoryData>) -> Unit)?,
        errorListener: ((Exception) -> Unit)?
    ): Future<List<HistoryData>> {
        return PushUtil.executeTask({
            run {
                log.debug("Fetching pushed history.")
                createClient(
                    okHttpClient = okHttpClient,
                    firebaseInstanceId = fcmToken,
                    accessToken = token,
                    userIdentifier = getString("fcm.last_registered_user_id")
                ).getPushedHistory(
                    GetPushedHistoryParam.builder().limit(limit).page(page).pushType(pushType)
                        .registerDateStart(registerDateStart).registerDateEnd(registerDateEnd).build()
                ).getHistoryData()
            }
        }, { result ->
            run {
                log.debug("Successfully fetched pushed history.")
                listener?.invoke(result)
            }
        }, { exception ->
            run {
                log.error(exception, "Failed to fetch pushed history.")
                PushManager.errorCallback?.invoke(
                    PushManager.PnpException("Failed to fetch pushed history", exception)
                )
                errorListener?.invoke(exception)
            }
        })
    }

    /**
     * Fetches unread number of records from history records.
     *
     * @param token access token.
     * @param listener success callback.
     * @param errorListener error callback.
     */
    override fun getUnreadCount(
        token: String,
        listener: ((Int) -> Unit)?,
        errorListener: ((Exception) -> Unit)?
    ): Future<Int> {
        return getUnreadCount(
            token = token,
            pushType = null,
            listener = listener,
            errorListener = errorListener
        )
    }

    /**
     * Fetches unread number of records from history records.
     *
     * @param token access token.
     * @param pushType Filter for push type to fetch unread count.
     * @param listener success callback.
     * @param errorListener error callback.
     */
    override fun getUnreadCount(
        token: String,
        pushType: String?,
        listener: ((Int) -> Unit)?,
        errorListener: ((Exception) -> Unit)?
    ): Future<Int> {
        return PushUtil.executeTask({
            log.debug("Fetching unread count.")
            createClient(
                okHttpClient = okHttpClient,
                firebaseInstanceId = fcmToken,
                accessToken = token,
                userIdentifier = getString("fcm.last_registered_user_id")
            ).unreadCount(pushType).getUnreadCount()
        }, { result ->
            run {
                log.debug("Successfully fetched unread count.")
                listener?.invoke(result)
            }
        }, { exception ->
            run {
                log.error(exception, "Failed to fetch unread count.")
                PushManager.errorCallback?.invoke(
                    PushManager.PnpException("Failed to fetch unread count", exception)
                )
                errorListener?.invoke(exception)
            }
        })
    }

    /**
     * Sets status read of a specified request ID or a range of register dates to read.
     *
     * @param token access token.
     * @param requestId Request ID that wish to be set to read.
     * @param pushType Filter for push type.
     * @param registerDateStart Filter for the start of the register date range.
     * @param registerDateEnd Filter for the end of the register date range.
     * @param listener success callback.
     * @param errorListener error callback.
     */
    override fun setRead(
        token: String,
        requestId: String?,
        pushType: String?,
        registerDateStart: Date?,
        registerDateEnd: Date?,
        listener: (() -> Unit)?,
        errorListener: ((Exception) -> Unit)?
    ): Future<Void?> {
        return setReadStatus(
            accessToken = token,
            regId = requestId,
            isRead = true,
            pushType = pushType,
            registerDateStart = registerDateStart,
            registerDateEnd = registerDateEnd,
            PushCallback(listener, errorListener)
        )
    }

    /**
     * Sets status unread of a specified request ID or a range of register dates to unread.
     *
     * @param token access token.
     * @param requestId Request ID that wish to be set to unread.
     * @param pushType Filter for push type.
     * @param registerDateStart Filter for the start of the register date range.
     * @param registerDateEnd Filter for the end of the register date range.
     * @param listener success callback.
     * @param errorListener error callback.
     */
    override fun setUnread(
        token: String,
        requestId: String?,
        pushType: String?,
        registerDateStart: Date?,
        registerDateEnd: Date?,
        listener: (() -> Unit)?,
        errorListener: ((Exception) -> Unit)?
    ): Future<Void?> {
        return setReadStatus(
            accessToken = token,
            regId = requestId,
            isRead = false,
            pushType = pushType,
            registerDateStart = registerDateStart,
            registerDateEnd = registerDateEnd,
            PushCallback(listener, errorListener)
        )
    }

    /**
     * Sets status read/unread of a specified request ID or a range of register dates to read/unread.
     *
     * @param accessToken access token.
     * @param regId Request ID that wish to be set to read/unread.
     * @param isRead true read/false to unread.
     * @param pushType Filter for push type.
     * @param registerDateStart Filter for the start of the register date range.
     * @param registerDateEnd Filter for the end of the register date range.
     * @param callback success and error callbacks.
     */
    private fun setReadStatus(
        accessToken: String,
        regId: String?,
        isRead: Boolean,
        pushType: String?,
        registerDateStart: Date?,
        registerDateEnd: Date?,
        callback: PushCallback
    ): Future<Void?> {
        return PushUtil.executeTask({
            run {
                log.debug("Setting history status for $regId to ${if (isRead) "read" else "unread"}")
                val client = createClient(
                    okHttpClient = okHttpClient,
                    firebaseInstanceId = fcmToken,
                    accessToken = accessToken,
                    userIdentifier = getString("fcm.last_registered_user_id")
                )
                if (isRead) {
                    client.setHistoryStatusRead(
                        regId, pushType, registerDateStart, registerDateEnd
                    )
                } else {
                    client.setHistoryStatusUnread(
                        regId, pushType, registerDateStart, registerDateEnd
                    )
                }
                // Returns null to satisfy the Future<Void> result type.
                null
            }
        }, {
            run {
                log.debug("Successfully set history status.")
                callback.successListener?.invoke()
            }
        }, { exception ->
            run {
                log.error(exception, "Failed to set history status.")
                PushManager.errorCallback?.invoke(
                    PushManager.PnpException("Failed to set history status", exception)
                )
                callback.errorListener?.invoke(exception)
            }
        })
    }

    /**
     * Without cached params this does nothing and never calls the listener.
     */
    internal fun tryToRegister(listener: (Boolean, Exception?) -> Unit) {
        val hasCacheParams = areRegisterParamsInCache()

        if (hasCacheParams) {
            registrationModel?.let {
                log.debug("${Thread.currentThread()} : Trying to Auto Register...")

                PushUtil.executeTask(
                    {
                        // It uses the access token from the cached params, which
                        // updateRegisterParamsInCache can replace.
                        registerCall(
                            accessToken = it.accessToken,
                            userIdentifier = it.userIdentifier,
                            options = it.options,
                            isAutoRegister = true
                        )
                    }, { fcmToken ->
                        onRegisterSuccess(fcmToken, it.userIdentifier)
                        // Unlike register, this leaves isRegisterInProgress alone and does not
                        // report to PushManager.errorCallback on failure.
                        listener(true, null)
                    }, { exception ->
                        log.error(exception, "Auto register failed.")

                        val cachedToken = getString("fcm.current_token")
                        if (cachedToken.isNullOrBlank()) {
                            fetchFcmToken()
                        }

                        listener(false, exception)
                    }
                )
            }
        }
    }

    /**
     * Without cached params this does nothing and never calls the listener.
     */
    internal fun tryToUnregister(listener: ((Boolean, Exception?) -> Unit)? = null) {
        val hasCacheParams = areRegisterParamsInCache()

        if (hasCacheParams) {
            registrationModel?.let {
                log.debug("${Thread.currentThread()} : Trying to Auto Unregister...")

                PushUtil.executeTask(
                    {
                        unregisterCall(
                            accessToken = it.accessToken,
                            isAutoUnregister = true
                        )
                    }, {
                        // Auto unregister leaves registrationModel and the cached params in place,
                        // so a later tryToRegister can register again with them.
                        onUnregisterSuccess()
                        listener?.invoke(true, null)
                        log.debug("Auto unregister succeed.")
                    }, { exception ->
                        log.error(exception, "Auto unregister failed.")
                        listener?.invoke(false, exception)
                    }
                )
            }
        }
    }

    /**
     * Dropping the in-memory copy makes the next areRegisterParamsInCache reload the params with
     * the new access token.
     */
    internal fun updateRegisterParamsInCache(accessToken: String) {
        registrationModel = null
        CacheStore.updateRegisterParamsInCache(context, accessToken)
    }
}
