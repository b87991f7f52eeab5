package com.valvilio.tech.mobile.push

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.valvilio.tech.mobile.push.model.UninstallTracking
import kotlin.math.abs

/** pnp channel service for pns messages. **/
@SuppressLint("MissingFirebaseInstanceTokenRefresh")
abstract class PnpChannelMessagingService : FirebaseMessagingService {

    private val log: PushLogger = PushLogger(PnpChannelMessagingService::class.java.simpleName)

    /**
     * These stay null when the system creates the service through the no-argument constructor.
     * onCreate and onMessageReceived then fill them on first use.
     */
    private var context: Context? = null
    private var properties: CollapseKeyProperties? = null
    private var pnpNotificationChannel: PnpNotificationChannel? = null
    private var pendingIntent: PendingIntent? = null
    private var darkModeReceiver: DarkModeReceiver? = null

    @JvmField
    protected var isChannelFeaturedEnabled: Boolean = true

    /**
     * Constructor of PnpChannelMessagingService.
     *
     * @param context The application context.
     * @param properties to help remote messages that has same collapse keys.
     * @param pnpNotificationChannel create a notification channel.
     * @param pendingIntent for the user interaction with push notification.
     * @param darkModeReceiver for the dark mode passing for rich push notification.
     */
    internal constructor(
        context: Context?,
        properties: CollapseKeyProperties?,
        pnpNotificationChannel: PnpNotificationChannel?,
        pendingIntent: PendingIntent?,
        darkModeReceiver: DarkModeReceiver?
    ) : super() {
        this.context = context
        this.properties = properties
        this.pnpNotificationChannel = pnpNotificationChannel
        this.pendingIntent = pendingIntent
        this.darkModeReceiver = darkModeReceiver
    }

    constructor() : super() {
        log.debug("Instantiated")
    }

    private fun createPendingIntent(message: RemoteMessage) {
        // A pending intent is built only when none is held. onMessageReceived clears it after each
        // delivery, so an injected one is used for the first message only.
        this.pendingIntent ?: run {
            // The request code is the current time in whole seconds (12345678 ms gives 12345). It
            // also suffixes the action name, so messages from different seconds get different
            // actions.
            val requestCode = abs(System.currentTimeMillis() / 1000).toInt()
            this.pendingIntent =
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    PushAnalytics.getBroadcastPendingIntent(
                        this.context,
                        "launch_app$requestCode",
                        requestCode.toString(),
                        message.data
                    )
                } else {
                    this.context?.let {
                        RichPushComponentUtil.getLaunchAppPendingIntent(
                            it,
                            "launch_appdefault$requestCode",
                            message.data,
                            requestCode.toString()
                        )
                    }
                }
        }
    }

    private fun sendPushReceivedEvent(message: RemoteMessage) {
        val richPushNotification = context?.let { RichPushNotification(it) }
        // Detecting a rich push needs a context. Without one, the message is tracked as a plain
        // push.
        if (richPushNotification?.isRichPushNotification(message.data) != true) {
            PushAnalytics.trackPushNotification(message.data, PushAnalytics.PUSH_RECEIVED)
        } else {
            PushAnalytics.trackRichPushNotification(message.data, PushAnalytics.PUSH_RECEIVED)
        }
    }

    /**
     * The method is called once a device has received a remote message.
     * @param message remote message must not be null.
     * @param channelId nullable which takes the notification channel id.
     * @param pendingIntent of the custom notification to be initiated after the user interaction.
     */
    open fun onMessage(message: RemoteMessage, channelId: String?, pendingIntent: PendingIntent) {
        // Override to build the custom notification and attach the pending intent.
    }

    override fun onCreate() {
        super.onCreate()
        // A channel is built only when none was injected and the flag is true. A subclass must
        // clear the flag before this runs.
        if (this.pnpNotificationChannel == null && isChannelFeaturedEnabled) {
            this.pnpNotificationChannel = PnpNotificationChannel(applicationContext)
        }
    }

    override fun onMessageReceived(message: RemoteMessage) {
        log.debug("Received FCM message: %s", message.data)

        // The configuration-change receiver is registered once per service instance, on the first
        // message.
        if (this.darkModeReceiver == null) {
            this.darkModeReceiver = DarkModeReceiver().also {
                this.registerReceiver(
                    it, IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED)
                )
            }
        }

        /** Drop the push notification if it is for tracking uninstall behaviour **/
        message.data[UNINSTALL_TRACKING_KEY]?.let {
            // An empty JSON object carries no tracking flag, so the message is handled normally.
            if (!it.equals("{}", ignoreCase = true)) {
                val accessTracking = Gson().fromJson(it, UninstallTracking::class.java)
                accessTracking?.uninstallTrackingPush?.let { inactive ->
                    if (inactive == 1) {
                        log.debug(
                            "Drop notification for uninstall tracking message: %s",
                            it
                        )
                        return
                    }
                }
            }
        }

        if (this.context == null) {
            this.context = applicationContext
        }
        if (this.properties == null && this.context != null) {
            this.properties = CollapseKeyProperties(this.context!!)
        }
        // Expired keys are purged first, so an old collapse key cannot suppress a new message.
        this.properties?.deleteExpired()

        // A message whose collapse key is already stored is ignored entirely. Without properties,
        // every message passes.
        if (this.properties == null || !this.properties!!.has(message.collapseKey)) {
            this.properties?.add(
                message.collapseKey,
                System.currentTimeMillis().toString()
            )

            // The channel id stays null below Android O or when the channel feature is off.
            val channelId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isChannelFeaturedEnabled) {
                pnpNotificationChannel?.createPnpNotificationChannel(message.data)
            } else null

            createPendingIntent(message)
            sendPushReceivedEvent(message)
            val richPushNotification = this.context?.let { RichPushNotification(it) }
            if (richPushNotification?.isRichPushNotification(message.data) == true) {
                // A rich push is drawn by the SDK from its template instead of by onMessage.
                richPushNotification.showRichPushNotification(message.data, channelId)
                this.pendingIntent = null
            } else this.pendingIntent?.let {
                this.onMessage(message, channelId, it)
                // Cleared so the next message builds its own pending intent.
                this.pendingIntent = null
            }
        }
    }

    override fun onDestroy() {
        // The configuration-change receiver registered on the first message goes with the service.
        this.darkModeReceiver?.let { unregisterReceiver(it) }
        super.onDestroy()
    }

    /**
     * Subclasses call this first: the SDK keeps the token for its registration calls.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        PushManager.instance().onNewToken(token)
    }

    companion object {
        private const val UNINSTALL_TRACKING_KEY = "_pnp_reserved"

        const val TITLE_KEY = "title"
        const val MESSAGE_KEY = "message"
        const val R_ID_KEY = "rid"

        const val NOTIFICATION_ID_KEY = "notification_id"
    }
}
