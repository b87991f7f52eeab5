package com.valvilio.tech.mobile.push

import android.content.Context
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.messaging.FirebaseMessaging
import com.valvilio.tech.mobile.push.model.FilterType
import com.valvilio.tech.mobile.push.model.HistoryData
import com.valvilio.tech.mobile.push.model.PushAPIParameters
import java.util.Date
import java.util.concurrent.Future
import okhttp3.OkHttpClient

/**
 * Push Manager, which is used to handle all API requests and responses.
 */
class PushManagerImpl: PushManager {

    private val realClient: RealPushClient
    private var apiType: PushManagerAPIType = PushManagerAPIType.PushManagerAPITypeRAE

    internal constructor(
            context: Context,
            pnpClientId: String,
            pnpClientSecret: String,
            raeDomain: String,
            gcmSenderId: String,
            apicDomain: String,
            mockTarget: PushDeviceTarget?) : this(
            context,
            pnpClientId,
            pnpClientSecret,
            raeDomain,
            gcmSenderId,
            apicDomain,
            firebaseMessaging(context, gcmSenderId),
            mockTarget ?: PushDeviceTarget(),
            OkHttpClient.Builder().build())

    internal constructor(
            context: Context,
            pnpClientId: String,
            pnpClientSecret: String,
            raeDomain: String,
            gcmSenderId: String,
            apicDomain: String,
            firebaseMessaging: FirebaseMessaging,
            pushDeviceTarget: PushDeviceTarget,
            okHttpClient: OkHttpClient
    ) {
        realClient = RealPushClient(context, pnpClientId, pnpClientSecret, raeDomain, apicDomain, gcmSenderId, firebaseMessaging, pushDeviceTarget, okHttpClient)
    }

    companion object {
        private const val ERROR_DESCRIPTION_KEYWORD = "access token"
        private const val ERROR_CODE = "invalid_token"

        /**
         * Firebase app name to use, when custom FirebaseApp needs to be initialized.
         */
        internal var firebaseAppName: String = "RAKUTEN_PUSH_SDK"

        private fun firebaseMessaging(
                context: Context,
                gcmSenderId: String
        ): FirebaseMessaging {
            val options = FirebaseOptions.Builder()
                    .setGcmSenderId(gcmSenderId)

            val firebaseApp: FirebaseApp = when {
                //bootstrapped FirebaseApp does NOT exist.
                FirebaseApp.getApps(context).isEmpty() -> {
                    options.setApplicationId(context.packageName).setApiKey("none")
                    FirebaseApp.initializeApp(context, options.build())
                }
                // To avoid making initialization for the second time, thereby ensuring same initialization.
                else -> {
                    val options2 = FirebaseApp.getApps(context)[0].options
                    options.setApplicationId(options2.applicationId)
                            .setProjectId(options2.projectId)
                            .setApiKey(options2.apiKey)
                    FirebaseApp.initializeApp(context, options.build(), firebaseAppName)
                }
            }
            return firebaseApp.get(FirebaseMessaging::class.java)
        }
    }

    override fun enableAPI(apiType: PushManagerAPIType) {
        this.apiType = apiType
        val clientTarget = when(apiType){
            PushManagerAPIType.PushManagerAPITypeAPIC -> "apic"
            PushManagerAPIType.PushManagerAPITypeRAE -> "rae"
        }
        realClient.setSelectedClient(clientTarget)
    }

    override fun enabledAPI(): PushManagerAPIType {
        return apiType
    }

    override fun fetchAccessTokenWithParameters(pushAPIParameters: PushAPIParameters, successCompletionListener: ((String) -> Unit)?, failureCompletionListener: ((Exception) -> Unit)?): Future<String> {
        return realClient.fetchAccessToken(pushAPIParameters, successCompletionListener, failureCompletionListener)
    }

    override fun getDenyType(token: String, listener: ((Map<String, FilterType>) -> Unit)?, errorListener: ((Exception) -> Unit)?): Future<Map<String, FilterType>> {
        return realClient.getDenyType(token, listener, {
            it?.let { exception ->
                checkAccessTokenValidityError(exception, { newToken ->
                    newToken?.let {
                        getDenyType(it, listener, errorListener)
                    }
                }, errorListener)
            }
        })
    }

    override fun getPushedHistory(token: String, listener: ((List<HistoryData>) -> Unit)?, errorListener: ((Exception) -> Unit)?): Future<List<HistoryData>> {
        return realClient.getPushedHistory(token, null, null, null, null, null, listener, {
            it?.let { exception ->
                checkAccessTokenValidityError(exception, { newToken ->
                    newToken?.let {
                        getPushedHistory(it, null, null, null, null, null, listener, errorListener)
                    }
                }, errorListener)
            }
        })
    }

    override fun getUnreadCount(token: String, listener: ((Int) -> Unit)?, errorListener: ((Exception) -> Unit)?): Future<Int> {
        return realClient.getUnreadCount(token, listener, {
            it?.let { exception ->
                checkAccessTokenValidityError(exception, { newToken ->
                    newToken?.let {
                        getUnreadCount(it, listener, errorListener)
                    }
                }, errorListener)
            }
        })
    }

    override fun isDeviceRegistered(): Boolean {
        return realClient.isDeviceRegistered()
    }

    override fun reInitializePnpCredentials(pnpClientSecret: String, domain: String) {
        realClient.reInitializePnpCredentials(pnpClientSecret, domain)
    }

    override fun register(token: String, listener: ((String) -> Unit)?, errorListener: ((Exception) -> Unit)?): Future<String> {
        return realClient.register(token, listener, {
            checkAccessTokenValidityError(it, { newToken ->
                newToken?.let {
                    register(it, listener, errorListener)
                }
            }, errorListener)
        })
    }

    override fun setDenyType(token: String, pushFilter: Map<String, FilterType>, listener: (() -> Unit)?, errorListener: ((Exception) -> Unit)?): Future<Void?> {
        return realClient.setDenyType(token, pushFilter, listener, {
            it?.let { exception ->
                checkAccessTokenValidityError(exception, { newToken ->
                    newToken?.let {
                        setDenyType(it, pushFilter, listener, errorListener)
                    }
                }, errorListener)
            }
        })
    }

    override fun setRead(token: String, requestId: String?, pushType: String?, registerDateStart: Date?, registerDateEnd: Date?, listener: (() -> Unit)?, errorListener: ((Exception) -> Unit)?): Future<Void?> {
        return realClient.setRead(token, requestId, pushType, registerDateStart, registerDateEnd, listener, {
            it?.let { exception ->
                checkAccessTokenValidityError(exception, { newToken ->
                    newToken?.let {
                        setRead(it, requestId, pushType, registerDateStart, registerDateEnd, listener, errorListener)
                    }
                }, errorListener)
            }
        })
    }

    override fun setRegistrationRequestsOptimization(optimizeRegistrationRequests: Boolean) {
        realClient.setRegistrationRequestsOptimization(optimizeRegistrationRequests)
    }

    override fun setUnread(token: String, requestId: String?, pushType: String?, registerDateStart: Date?, registerDateEnd: Date?, listener: (() -> Unit)?, errorListener: ((Exception) -> Unit)?): Future<Void?> {
        return realClient.setUnread(token, requestId, pushType, registerDateStart, registerDateEnd, listener, {
            it?.let { exception ->
                checkAccessTokenValidityError(exception, { newToken ->
                    newToken?.let {
                        setUnread(it, requestId, pushType, registerDateStart, registerDateEnd, listener, errorListener)
                    }
                }, errorListener)
            }
        })
    }

    override fun onNewToken(token: String) = realClient.putString(CacheKey.CURRENT_FCM_TOKEN, token)

    override fun syncOptInOptOut() {
        if (realClient.isOptimizeRegistrationRequests) {
            log.debug(Thread.currentThread().toString() + " : syncOptInOptOut() called...")
            if (realClient.areAppNotificationsEnabled()) {
                if (!realClient.isRegisterInProgress && !isDeviceRegistered()) { // skipping duplicate request/ request when already registered.
                    tryToRegister()
                }
            } else {
                if (!realClient.isUnregisterInProgress && isDeviceRegistered()) { // skipping duplicate request/ request when already un-registered.
                    tryToUnregister()
                }
            }
        }
    }

    override fun unregister(token: String, listener: (() -> Unit)?, errorListener: ((Exception) -> Unit)?): Future<Void?> {
        log.debug("Un-registering for push notifications")
        return realClient.unregister(token, listener, {
            it?.let { exception ->
                checkAccessTokenValidityError(exception, { newToken ->
                    newToken?.let {
                        unregister(it, listener, errorListener)
                    }
                }, errorListener)
            }
        })
    }

    override fun getPushedHistory(token: String, limit: Int?, page: Int?, pushType: String?, registerDateStart: Date?, registerDateEnd: Date?, listener: ((List<HistoryData>) -> Unit)?, errorListener: ((Exception) -> Unit)?): Future<List<HistoryData>> {
        return realClient.getPushedHistory(token, limit, page, pushType, registerDateStart, registerDateEnd, listener, {
            it?.let { exception ->
                checkAccessTokenValidityError(exception, { newToken ->
                    newToken?.let {
                        getPushedHistory(it, limit, page, pushType, registerDateStart, registerDateEnd, listener, errorListener)
                    }
                }, errorListener)
            }
        })
    }

    override fun getUnreadCount(token: String, pushType: String?, listener: ((Int) -> Unit)?, errorListener: ((Exception) -> Unit)?): Future<Int> {
        return realClient.getUnreadCount(token, pushType, listener, {
            it?.let { exception ->
                checkAccessTokenValidityError(exception, { newToken ->
                    newToken?.let {
                        getUnreadCount(it, pushType, listener, errorListener)
                    }
                }, errorListener)
            }
        })
    }

    override fun register(token: String, options: Map<String, Any?>?, listener: ((String) -> Unit)?, errorListener: ((Exception) -> Unit)?): Future<String> {
        return realClient.register(token, options, listener, {
            it?.let { exception ->
                checkAccessTokenValidityError(exception, { newToken ->
                    newToken?.let {
                        register(it, options, listener, errorListener)
                    }
                }, errorListener)
            }
        })
    }

    override fun register(
            token: String,
            userId: String?,
            options: Map<String, Any?>?,
            listener: ((String) -> Unit)?,
            errorListener: ((Exception) -> Unit)?
    ): Future<String> {
        log.debug("Registering for push notifications")
        return realClient.register(token, userId, options, listener, {
            it?.let { exception ->
                checkAccessTokenValidityError(exception, { newToken ->
                    newToken?.let {
                        register(it, userId, options, listener, errorListener)
                    }
                }, errorListener)
            }
        })
    }

    /**
     * An invalid-token error goes to accessTokenRetryCallback when one is set; every other error,
     * and a message without both labels, goes to errorListener.
     */
    private fun checkAccessTokenValidityError(exception: Exception, completionListener: (String?) -> Unit, errorListener: ((Exception) -> Unit)? = null) {
        val errorLabels = exception.message?.split(",").orEmpty()
        val retryCallback = accessTokenRetryCallback
        if (retryCallback != null && errorLabels.size > 1 &&
            errorLabels[0].contains(ERROR_DESCRIPTION_KEYWORD) && errorLabels[1].contains(ERROR_CODE)) {
            retryCallback.onRetryAccessToken(completionListener)
        } else {
            errorListener?.invoke(exception)
        }
    }

    /**
     * Attempt to make registration request.
     */
    private fun tryToRegister() {
        realClient.tryToRegister(listener = { flag, error ->
            when {
                flag -> {
                    log.debug(Thread.currentThread().toString() + " : syncOptInOptOut : Auto Registered")
                    autoRegistrationCallback?.onAutoRegisterOrUnRegister(true)
                }
                error != null -> {
                    checkAccessTokenValidityError(error, { newToken ->
                        newToken?.let {
                            realClient.updateRegisterParamsInCache(it)
                            log.error(error, "Retrying Auto register ...")
                            tryToRegister()
                        }
                    })
                }
            }
        })
    }

    /**
     * Attempt to make un-registration request.
     */
    private fun tryToUnregister() {
        realClient.tryToUnregister(listener = { flag, error ->
            when {
                flag -> {
                    log.debug(Thread.currentThread().toString() + " : syncOptInOptOut : Auto Unregistered")
                    autoRegistrationCallback?.onAutoRegisterOrUnRegister(false)
                }
                error != null -> {
                    checkAccessTokenValidityError(error, { newToken ->
                        newToken?.let {
                            realClient.updateRegisterParamsInCache(it)
                            log.error(error, "Retrying Auto unregister ...")
                            tryToUnregister()
                        }
                    })
                }
            }
        })
    }
}
