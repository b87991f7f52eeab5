package com.valvilio.tech.mobile.push

import android.content.Context
import com.valvilio.tech.mobile.push.model.PushAPIParameters
import java.util.concurrent.Future
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

/**
 * A singleton that serves as the entry point to initialize and access all push Manager features.
 *
 * @property instance The single instance of PushManager, set during initialization.
 * @property errorCallback The data used for exposing the errors that occur during certain push manager
 * processes.
 * @property contentProviderData The data used for keeping track of the values of the PNP client id,
 * PNP client secret, RAE domain, GCM sender id and APIC domain.
 */
@Suppress("WeakerAccess", "TooManyFunctions")
abstract class PushManager protected constructor() : PushClientBase() {
    // region data
    enum class PushManagerAPIType {
        PushManagerAPITypeRAE,
        PushManagerAPITypeAPIC,
    }

    interface AutoRegistrationCallback {
        /**
         * A callback that events will trigger. It can be used for keeping a track of the user's push token.
         *
         * @param isRegistered Whether the device got registered (true) or unregistered (false).
         */
        fun onAutoRegisterOrUnRegister(isRegistered: Boolean)
    }

    interface AccessTokenRetryCallback {
        /**
         * A callback that events will trigger. And, it allows optionally revealing the funcionality of retrying
         * the self-healing process of access token.
         *
         * @param completionBlock The completion block that has the latest access token's value.
         */
        fun onRetryAccessToken(completionBlock: ((accessToken: String?) -> Unit)?)
    }

    /**
     * Thrown by instance() when initialize has not run.
     */
    class SdkNotInitializedException(message: String?) : RuntimeException(message)

    /**
     * Wraps failures handed to errorCallback, with the underlying exception kept as the cause.
     */
    class PnpException(message: String?, cause: Throwable? = null) : RuntimeException(message, cause)

    /**
     * Keeps the initialization values so they can be read after start-up.
     */
    internal data class ContentProviderData(val pnpClientId: String?, val pnpClientSecret: String?,
                                            val raeDomain: String?, val gcmSenderId: String?,
                                            val apicDomain: String?)

    @JvmField
    var autoRegistrationCallback: AutoRegistrationCallback? = null
    @JvmField
    var accessTokenRetryCallback: AccessTokenRetryCallback? = null
    // endregion

    // region abstract methods
    /**
     * This method grants access to enable a push manager service for a specific application.
     * Access token is provided based on the selected API type.
     *
     * @param apiType  The type of API to be enabled.
     */
    abstract fun enableAPI(apiType: PushManagerAPIType)

    /**
     * Returns the API type currently enabled for providing access tokens.
     *
     * @return The pushManagerAPIType that identifies the hosting API name that provides access tokens.
     */
    abstract fun enabledAPI(): PushManagerAPIType?

    /**
     * A function that retrieves a string value of the access token based on the provided parameters.
     *
     * @param pushAPIParameters The object of PushAPIParameters that contains all related parameters.
     * @param successCompletionListener The completion block when there is a successful access to fetching
     * an access token.
     * @param failureCompletionListener The completion block when there is a failure in fetching an access token.
     */
    abstract fun fetchAccessTokenWithParameters(
        pushAPIParameters: PushAPIParameters,
        successCompletionListener: ((accessToken: String) -> Unit)?,
        failureCompletionListener: ((exception: Exception) -> Unit)?
    ): Future<String>
    // endregion

    // region for internal use only
    /**
     * Syncs the optIn/optOut value internally.
     */
    internal abstract fun syncOptInOptOut()

    /**
     * Keeps the FCM token the messaging service was handed, for the next registration.
     */
    internal abstract fun onNewToken(token: String)
    // endregion

    // region companion object
    companion object {
        // This stays null until initialize runs. Read it through instance(), which throws instead
        // of returning null.
        internal var instance: PushManager? = null
        internal var contentProviderData: ContentProviderData? = null

        internal fun initialize(
            context: Context,
            pnpClientId: String,
            pnpClientSecret: String,
            raeDomain: String,
            gcmSenderId: String,
            apicDomain: String,
            mockTarget: PushDeviceTarget?
        ) {
            // This is stored before the instance is built. If the PushManagerImpl constructor
            // throws, these values stay updated while instance keeps its previous value.
            contentProviderData = ContentProviderData(
                pnpClientId, pnpClientSecret, raeDomain,
                gcmSenderId, apicDomain
            )

            // A second call replaces the singleton, and callers holding the old object keep using
            // it. mockTarget is null unless one was passed to the provider.
            instance = PushManagerImpl(
                context, pnpClientId, pnpClientSecret,
                raeDomain, gcmSenderId, apicDomain, mockTarget
            )
        }

        /**
         * The singleton PushManager may be accessed after initialization.
         *
         * IMPORTANT: This should be called once the initialization of the PushManager is finished.
         * Usually, it happens when the `PushInitContentProvider` completes initializing and calls `onCreate()`.
         * This has been performed automatically and such initialization is the only entry point.
         *
         * @return The single instance of PushManager.
         */
        @JvmStatic
        fun instance(): PushManager = instance ?: throw SdkNotInitializedException(
            "Push SDK was not initialized."
        )

        /**
         * It allows setting the flag for whether to enable/disable logging.
         *
         * IMPORTANT: It should be used this method only during development.
         *
         * @param debug True or false.
         */
        fun setDebug(debug: Boolean) {
            // This only affects PushLogger objects created after the call.
            PushLogger.isDebug = debug
        }

        /**
         * A callback that can be used for supervising  the PnpException, which provides the message
         * and cause of the exception that occurred.
         */
        internal var errorCallback: ((exception: Exception) -> Unit)? = null

        // errorCallback is internal, so Java callers reach it through these static accessors.
        @JvmStatic
        fun getErrorCallback(): ((exception: Exception) -> Unit)? = errorCallback

        @JvmStatic
        fun setErrorCallback(errorCallback: ((exception: Exception) -> Unit)?) {
            // Passing null removes the callback, and errors are then only logged.
            PushManager.errorCallback = errorCallback
        }
    }
    // endregion
}
