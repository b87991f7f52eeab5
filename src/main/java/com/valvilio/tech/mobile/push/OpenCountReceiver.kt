/*
 * Handles broadcasts from notification taps by reading the notification id from the extra keyed by
 * action plus "notification_id" and tracking an open-count event. Below Android 12, an action
 * containing "launch_app" also starts the app's launch activity, closes the notification shade and
 * removes the notification. An intent without an action is ignored.
 */
package com.valvilio.tech.mobile.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import edu.umd.cs.findbugs.annotations.SuppressFBWarnings

/**
 * Receiver class to track number of open on a push notification.
 */
@SuppressFBWarnings(value = ["SIC_INNER_SHOULD_BE_STATIC_ANON", "ANDROID_BROADCAST"])
class OpenCountReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        var notificationId: String? = null
        action?.let {
            notificationId = intent.getStringExtra(action + "notification_id")
            RichPushComponentUtil.trackPushOpenCountEvent(context, intent, notificationId)

            // Below Android 12 the app is launched from here
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S && action.contains("launch_app")) {
                // The launch intent is copied from the package manager's launcher intent for this
                // app.
                context.startActivity(
                    Intent(context.packageManager.getLaunchIntentForPackage(context.packageName))
                )
                // To collapse the notification shade
                context.sendBroadcast(
                    Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
                )
                // The notification is removed only when an id was found in the extras.
                notificationId?.also {
                    val id = RichPushComponentUtil.getNotificationId(it)
                    RichPushComponentUtil.removeNotification(context, id)
                }
            }
        }
    }

}
