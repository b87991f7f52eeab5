/*
 * Builds and sends the analytics events for push messages, and builds the PendingIntent that
 * routes a notification tap to OpenCountReceiver. Both notification trackers derive a tracking id
 * from the message data in a fixed order of precedence and hand it to track. track decides the
 * event name and adds the request id only for received events. Device opt-in and opt-out events
 * are sent directly with the device and client ids.
 */
package com.valvilio.tech.mobile.push

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.google.gson.Gson
import com.valvilio.tech.mobile.analytics.Event
import com.valvilio.tech.mobile.push.PnpChannelMessagingService.Companion.MESSAGE_KEY
import com.valvilio.tech.mobile.push.PnpChannelMessagingService.Companion.R_ID_KEY
import com.valvilio.tech.mobile.push.PnpChannelMessagingService.Companion.TITLE_KEY
import com.valvilio.tech.mobile.push.model.richcomponent.Template
import com.valvilio.tech.mobile.sdkutils.StringExtension

object PushAnalytics {
    /**
     * This has the same string as PnpChannelMessagingService.NOTIFICATION_ID_KEY. It is read from
     * the message data and also used as the suffix of the intent extra key.
     */
    const val NOTIFICATION_ID = "notification_id"

    /**
     * Any event type other than PUSH_RECEIVED, including null, is sent under this name.
     */
    val PUSH_NOTIFY = "_rem_push_notify"
    val PUSH_RECEIVED = "_rem_push_received"

    val TRACKING_ID = "tracking_id"
    val PUSH_REQUEST_ID = "push_request_id"

    val PUSH_AUTO_REGISTER = "_rem_push_auto_register"

    val PUSH_AUTO_UN_REGISTER = "_rem_push_auto_unregister"

    val PNP_DEVICE_ID = "deviceId"
    val PNP_CLIENT_ID = "pnpClientId"

    private fun track(
        data: Map<String, String?>,
        eventType: String?,
        trackingId: String?
    ) {
        // The tracking id is stored even when it is null, for example when a message has none of
        // the keys the trackers look for.
        val event = HashMap<String, Any?>().apply {
            put(TRACKING_ID, trackingId)
            // appends pushRequestId only for the PUSH_RECEIVED event
            if (eventType == PUSH_RECEIVED) {
                put(PUSH_REQUEST_ID, PushUtil.parseRequestIdentifier(data))
            }
        }

        // Only two event names can leave this method, whatever eventType was passed.
        val mEventName = if (eventType == PUSH_RECEIVED) PUSH_RECEIVED else PUSH_NOTIFY
        Event(mEventName, event).track()
    }

    fun getBroadcastPendingIntent(
        context: Context?,
        actionName: String,
        notificationId: String?,
        messageData: Map<String, String?>?
    ): PendingIntent {
        // The extras are keyed by the action name itself: the data as JSON under actionName, and
        // the id under actionName + "notification_id". A reader needs the same action string to
        // find them.
        val intent = Intent(context, OpenCountReceiver::class.java).apply {
            action = actionName
            putExtra(actionName, Gson().toJson(messageData, MutableMap::class.java))
            putExtra("$actionName$NOTIFICATION_ID", notificationId)
        }

        // With request code 0, intents with the same action match one PendingIntent, and
        // FLAG_UPDATE_CURRENT replaces its extras. The caller's timestamp-based action names keep
        // separate notifications apart.
        return PendingIntent.getBroadcast(
            context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    /**
     * The event type is passed through unchanged, so the caller picks the name.
     */
    fun trackDeviceOptInOutEvent(eventType: String, deviceId: String, pnpClientId: String) {
        Event(eventType, HashMap<String, Any?>().apply {
            put(PNP_DEVICE_ID, deviceId)
            put(PNP_CLIENT_ID, pnpClientId)
        }).track()
    }

    fun trackPushNotification(data: Map<String, String?>, eventType: String?) {
        // Precedence is rid, then notification_id, then a hash of the message, then a hash of the
        // title. For example, {"message":"Hi"} gives "msg:" followed by the SHA-256 of "Hi". With
        // none of these keys, the id is null.
        val trackingId = when {
            data[R_ID_KEY] != null -> "rid:${data[R_ID_KEY].toString()}"
            data[NOTIFICATION_ID] != null -> "nid:${data[NOTIFICATION_ID].toString()}"
            // Only the title is hashed when the message key is absent, so a message with both keys
            // is tracked by its message.
            data[MESSAGE_KEY] != null -> {
                val hashData = data[MESSAGE_KEY]?.let { StringExtension.getSha256HashData(it) }
                hashData?.let { "msg:$it" }
            }
            else -> {
                val hashData = data[TITLE_KEY]?.let { StringExtension.getSha256HashData(it) }
                hashData?.let { "title:$it" }
            }
        }

        track(data, eventType, trackingId)
    }

    fun trackRichPushNotification(data: Map<String, String?>, eventType: String?) {
        val richTemplateString = data["_rich_template"]
        // The template JSON stands in for the plain message and title keys when a hash has to be
        // used.
        val template = Gson().fromJson(richTemplateString, Template::class.java)
        val trackingId = when {
            data[R_ID_KEY] != null -> "rid:${data[R_ID_KEY].toString()}"
            data[NOTIFICATION_ID] != null -> "nid:${data[NOTIFICATION_ID].toString()}"
            // This uses the same precedence as trackPushNotification, but banner text02 takes the
            // message role and text01 the title role.
            template.banner?.text02?.content != null -> {
                val messageHash = template.banner?.text02?.content?.let {
                    StringExtension.getSha256HashData(
                        it
                    )
                }
                messageHash?.let { "msg:$messageHash" }
            }
            else -> {
                val titleHash = template.banner?.text01?.content?.let {
                    StringExtension.getSha256HashData(
                        it
                    )
                }
                titleHash?.let { "title:$it" }
            }
        }

        track(data, eventType, trackingId)
    }
}
