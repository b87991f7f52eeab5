/*
 * Provides the shared state and helpers for push client implementations, while subclasses do the
 * server work: registration, history, read state, unread counts and deny types. `initialize` must
 * run first, because `context`, `pnpCache` and `firebaseMessaging` are lateinit and any cache or
 * token helper used before it throws. `fetchFcmToken` stores the Firebase token under
 * `CURRENT_FCM_TOKEN`, and `fcmToken` reads that value back. `isDeviceRegistered` checks the
 * cached user id and the stored token against that current token. `fetchRpCookies` caches the
 * cookie a `PushDeviceTarget` reports and re-registers in the background when the device looks
 * registered but no cookie came back.
 */
package com.valvilio.tech.mobile.push

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import android.util.Base64
import androidx.core.app.NotificationManagerCompat
import com.valvilio.tech.mobile.push.model.FilterType
import com.valvilio.tech.mobile.push.model.HistoryData
import com.valvilio.tech.mobile.push.model.RegistrationModel
import com.valvilio.tech.mobile.sdkutils.StringExtension
import com.google.firebase.messaging.FirebaseMessaging
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Date
import java.util.concurrent.Future

abstract class PushClientBase {

    /**
     * The log tag comes from PushManager's simple name, not from this class's name.
     */
    internal val log = PushLogger(PushManager::class.java.simpleName)

    private lateinit var context: Context
    private lateinit var pnpCache: SharedPreferences

    private var gcmSenderId: String? = null
    internal var registrationModel: RegistrationModel? = null

    // Firebase token handler
    private var isFetchingFcmToken = false
    private lateinit var firebaseMessaging: FirebaseMessaging

    private var pnpClientId: String? = null
    /**
     * Starts as true and keeps that value unless `initialize` finds a cached setting.
     */
    internal var isOptimizeRegistrationRequests = true

    abstract fun reInitializePnpCredentials(pnpClientSecret: String, domain: String)

    abstract fun isDeviceRegistered(): Boolean

    abstract fun unregister(
        token: String,
        listener: (() -> Unit)?,
        errorListener: ((Exception) -> Unit)?
    ): Future<Void?>

    /**
     * The three register overloads differ only in whether `userId` and `options` are passed;
     * `fetchRpCookies` calls the shortest one with null listeners.
     */
    abstract fun register(
        token: String,
        userId: String?,
        options: Map<String, Any?>?,
        listener: ((String) -> Unit)?,
        errorListener: ((Exception) -> Unit)?
    ): Future<String>

    abstract fun register(
        token: String,
        options: Map<String, Any?>?,
        listener: ((String) -> Unit)?,
        errorListener: ((Exception) -> Unit)?
    ): Future<String>

    abstract fun register(
        token: String,
        listener: ((String) -> Unit)?,
        errorListener: ((Exception) -> Unit)?
    ): Future<String>

    abstract fun getPushedHistory(
        token: String,
        listener: ((List<HistoryData>) -> Unit)?,
        errorListener: ((Exception) -> Unit)?
    ): Future<List<HistoryData>>

    /**
     * This full form adds nullable page size, page, push type and registration date range filters
     * to the short overload.
     */
    abstract fun getPushedHistory(
        token: String,
        limit: Int?,
        page: Int?,
        pushType: String?,
        registerDateStart: Date?,
        registerDateEnd: Date?,
        listener: ((List<HistoryData>) -> Unit)?,
        errorListener: ((Exception) -> Unit)?
    ): Future<List<HistoryData>>

    /**
     * `setRead` and `setUnread` take the same selectors: a request id, a push type or a
     * registration date range.
     */
    abstract fun setRead(
        token: String,
        requestId: String?,
        pushType: String?,
        registerDateStart: Date?,
        registerDateEnd: Date?,
        listener: (() -> Unit)?,
        errorListener: ((Exception) -> Unit)?
    ): Future<Void?>

    abstract fun setUnread(
        token: String,
        requestId: String?,
        pushType: String?,
        registerDateStart: Date?,
        registerDateEnd: Date?,
        listener: (() -> Unit)?,
        errorListener: ((Exception) -> Unit)?
    ): Future<Void?>

    abstract fun getUnreadCount(
        token: String,
        pushType: String?,
        listener: ((Int) -> Unit)?,
        errorListener: ((Exception) -> Unit)?
    ): Future<Int>

    abstract fun getUnreadCount(
        token: String,
        listener: ((Int) -> Unit)?,
        errorListener: ((Exception) -> Unit)?
    ): Future<Int>

    abstract fun setDenyType(
        token: String,
        pushFilter: Map<String, FilterType>,
        listener: (() -> Unit)?,
        errorListener: ((Exception) -> Unit)?
    ): Future<Void?>

    abstract fun getDenyType(
        token: String,
        listener: ((Map<String, FilterType>) -> Unit)?,
        errorListener: ((Exception) -> Unit)?
    ): Future<Map<String, FilterType>>

    abstract fun setRegistrationRequestsOptimization(optimizeRegistrationRequests: Boolean)

    /**
     * Returns an empty string, not null, until a Firebase token fetch has succeeded and been
     * cached.
     */
    internal val fcmToken: String
        get() = getString(CacheKey.CURRENT_FCM_TOKEN) ?: ""

    internal fun initialize(
        context: Context,
        firebaseMessaging: FirebaseMessaging,
        gcmSenderId: String,
        pnpClientId: String
    ) {
        this.context = context
        // The preferences file is named after the app package, for example "com.example.app.push".
        this.pnpCache = context.getSharedPreferences("${context.packageName}.push", Context.MODE_PRIVATE)
        this.gcmSenderId = gcmSenderId
        this.firebaseMessaging = firebaseMessaging
        this.pnpClientId = pnpClientId

        // If cache exist then set it by default
        if (isCacheExist(CacheKey.IS_OPTIMIZE_REG_REQ))
            // `getBoolean` returns false for a missing key, so the `contains` check is what keeps
            // the default true when nothing was ever saved.
            isOptimizeRegistrationRequests = getBoolean(CacheKey.IS_OPTIMIZE_REG_REQ)
    }

    /**
     * Both checks must pass. `TextUtils.equals` treats two nulls as equal, so an anonymous
     * registration matches a null cached user id. The stored token is compared with `getHash` of
     * the current token, so it holds a digest when hashing is enabled and the raw token otherwise.
     */
    internal fun isDeviceRegistered(
        userId: String?,
        currentFcmToken: String,
        registeredFcmToken: String?
    ): Boolean =
            TextUtils.equals(userId, getString(CacheKey.LAST_REGISTERED_USER_ID)) &&
                    TextUtils.equals(registeredFcmToken, getHash(currentFcmToken))

    internal fun previousDeviceId(registeredFcmToken: String, algo: String = "SHA-256"): String? = try {
        val digest = MessageDigest.getInstance(algo)
            .digest(StringExtension.getUTF8ByteArray("$pnpClientId@android:$registeredFcmToken"))
        Base64.encodeToString(digest, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
    } catch (ignored: NoSuchAlgorithmException) {
        null
    }

    /**
     * Caches the fetched RP-Cookie and registers the current token again
     * when the device is registered but no RP-Cookie was returned.
     */
    internal fun fetchRpCookies(pushDeviceTarget: PushDeviceTarget) {
        // Setup listener for the fetched RP-Cookie
        pushDeviceTarget.rpCookieFetchListener = object: PushDeviceTarget.RpCookieFetchListener {
            override fun onFetchComplete(rpCookie: String?) {
                // The cookie is cached first, even when it is null, and only then is the
                // registration check made. A null cookie on a registered device triggers
                // `register` with the current token and no listeners.
                PushUtil.executeTask(
                    backgroundTask = {
                        val currentFcmToken = fcmToken
                        putString(CacheKey.REGISTERED_RP_COOKIE, rpCookie)

                        if (isDeviceRegistered(getString(CacheKey.LAST_REGISTERED_USER_ID), currentFcmToken,
                                        getString(CacheKey.REGISTERED_FCM_TOKEN)) &&
                                rpCookie == null) {
                            // The returned Future is not awaited here, so a failure inside
                            // `register` reaches neither `onError` nor `onSuccess` of this task.
                            register(currentFcmToken, null, null)
                        }
                        },
                    onSuccess = { log.debug("Successfully checked device registration") },
                    onError = { err -> log.error(err, "Error while checking registration") }
                )
            }
        }
        // Start fetching the RP-Cookie
        pushDeviceTarget.fetchRpCookie()
    }

    /**
     * Returns the SHA-256 hash of the token when hashing is enabled, otherwise the token itself.
     */
    internal fun getHash(token: String): String? = if (getBoolean(CacheKey.IS_HASH_ENABLED)) {
        StringExtension.getSha256HashData(token)
    } else token

    /**
     * With hashing enabled, this returns the cached previous device id; otherwise it derives the
     * id from the token through `previousDeviceId`.
     */
    internal fun getPreviousId(registeredFcmToken: String): String? = if (getBoolean(CacheKey.IS_HASH_ENABLED)) {
        getString(CacheKey.PREVIOUS_DEVICE_ID)
    } else {
        previousDeviceId(registeredFcmToken)
    }

    /**
     * Fetch the current FCM token from Firebase
     */
    internal fun fetchFcmToken() {
        // The flag stops a second token request from starting while one is in flight.
        if (!isFetchingFcmToken) {
            isFetchingFcmToken = true

            // The token is cached only on success, so after a failure `fcmToken` keeps its older
            // value. The complete listener clears the flag in both cases, so a later call can
            // retry.
            firebaseMessaging.token
                .addOnSuccessListener { token -> putString(CacheKey.CURRENT_FCM_TOKEN, token) }
                .addOnCompleteListener { isFetchingFcmToken = false }
        }
    }

    /**
     * Reflects the app-level notification switch, not per-channel settings.
     */
    internal fun areAppNotificationsEnabled(): Boolean =
        NotificationManagerCompat.from(context).areNotificationsEnabled()

    /**
     * Missing keys read as false, and in `getString` as null; use `isCacheExist` to tell "unset"
     * from a stored false.
     */
    internal fun getBoolean(key: String): Boolean = pnpCache.getBoolean(key, false)

    internal fun getString(key: String): String? = pnpCache.getString(key, null)

    /**
     * `apply` updates the in-memory preferences at once and writes to disk asynchronously.
     */
    internal fun putBoolean(key: String, value: Boolean) = pnpCache.edit().putBoolean(key, value).apply()

    /**
     * Passing a null value removes the key, which is how a missing RP-Cookie is stored.
     */
    internal fun putString(key: String, value: String?) {
        pnpCache.edit()?.putString(key, value)?.apply()
    }

    internal fun isCacheExist(key: String) = pnpCache.contains(key)

    /**
     * Cache keys being used to store parameters
     */
    internal interface CacheKey {
        // These are the preference keys for token, registration, hashing, optimization and
        // request-parameter state in the push cache.
        companion object {
            const val PREVIOUS_DEVICE_ID = "fcm.previous_device_id"
            const val CURRENT_FCM_TOKEN = "fcm.current_token"
            const val REGISTERED_FCM_TOKEN = "fcm.last_registered_token"
            const val REGISTERED_RP_COOKIE = "rat.last_registered_rp_cookie"
            const val DID_UNREGISTER_ONCE = "fcm.did_unregister_once"
            const val IS_HASH_ENABLED = "rat.is_hash_enabled"
            const val IS_OPTIMIZE_REG_REQ = "is_optimize_reg_requests"
            const val LAST_REGISTERED_USER_ID = "fcm.last_registered_user_id"
            const val REG_PARAM_CACHE = "register_req_params"
            const val CLIENT_TYPE = "client_type"
        }
    }

    /**
     * Pairs a no-result success callback with an error callback, matching the listener shapes of
     * the abstract methods that return `Future<Void?>`.
     */
    data class PushCallback(
        val successListener: (() -> Unit)?,
        val errorListener: ((Exception) -> Unit)?
    )
}
