/*
 * On each broadcast, walks every cached payload in RichPushNotification.richPayloadMap and builds
 * a fresh RichPushNotification for it, copying the icon id, notification id and timestamp. A
 * notification is posted again only when the payload is null or the current dark-mode state
 * differs from the previousMode stored with it. Before posting, the audio receiver's cached
 * component for that id is cleared and the channel "DarkModeChannelId" is created. Nothing happens
 * when the map is empty.
 */
package com.valvilio.tech.mobile.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.valvilio.tech.mobile.push.model.richcomponent.DarkModeContentParam
import com.valvilio.tech.mobile.sdkutils.ContextExtension

/**
 * Re-shows the cached rich push notifications when the device's dark mode
 * differs from the mode they were shown in.
 */
class DarkModeReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (!RichPushNotification.richPayloadMap.isEmpty()) {
            for (key: String in RichPushNotification.richPayloadMap.keys) {
                val updatedNotification = RichPushNotification(context)
                val richPayload: DarkModeContentParam? = RichPushNotification.richPayloadMap[key]
                richPayload?.iconId?.run { updatedNotification.setSmallIconId(this.toInt()) }
                richPayload?.notificationId?.run { updatedNotification.setNotificationId(this.toInt()) }
                richPayload?.run { updatedNotification.setTimeStamp(timestamp) }
                // Dark mode is re-read for each key, and the result is compared against the mode
                // that was recorded per payload.
                val currentNightMode = ContextExtension.isDarkMode(context)
                if (richPayload == null || currentNightMode != richPayload.previousMode) {
                    // When richPayload is null, the key passed here is the string "null".
                    RichPushAudioReceiver().clearCachedComponent(richPayload?.notificationId.toString())
                    RichPushComponentUtil.createMutedNotificationChannel(context, "DarkModeChannelId")
                    updatedNotification.showRichPushNotification(
                        richPayload?.messageData,
                        "DarkModeChannelId"
                    )
                }
            }
        }
    }
}
