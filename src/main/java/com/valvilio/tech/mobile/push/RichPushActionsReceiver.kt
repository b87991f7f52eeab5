/*
 * Turns rich push notification action broadcasts into behaviour, decoding each action string into
 * a keyword and a notification id. onReceive checks keywords in the order link, callback,
 * open_count, no_action, launch_app, so an action that contains several takes the earliest. Each
 * action is a fixed media or button prefix, then the keyword, then the id, and
 * getNotificationIdFromAction gets the id back by cutting the prefix and keyword off. Each branch
 * reports the open through RichPushComponentUtil.trackPushOpenCountEvent, but the link branch does
 * so only below Android 12. Opening links and launching the app also happen only below Android 12.
 */
package com.valvilio.tech.mobile.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import edu.umd.cs.findbugs.annotations.SuppressFBWarnings

@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON", "ANDROID_BROADCAST")
internal class RichPushActionsReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        intent.action?.let { action ->
            if (action.contains("link")) {
                setLinkAction(context, intent, action)
            } else if (action.contains("callback")) {
                // The action prefix depends on whether the action came from the media or a button.
                val callbackAction = getNotificationIdFromAction(
                    action,
                    (if (!action.contains("com.valvilio.tech.mobile.push.rich.media_action"))
                        "com.valvilio.tech.mobile.push.rich.button_01_action"
                    else
                        "com.valvilio.tech.mobile.push.rich.media_action") + "callback"
                )
                RichPushComponentUtil.trackPushOpenCountEvent(context, intent, callbackAction)
                // The payload comes from the extra keyed by the full incoming action and is
                // forwarded under the rebuilt name.
                sendCallbackActionData(
                    context,
                    action,
                    intent.getStringExtra(action), callbackAction
                )
            } else if (action.contains("open_count")) {
                // Always cut by the length of the media prefix, whatever the action's actual
                // prefix.
                RichPushComponentUtil.trackPushOpenCountEvent(
                    context, intent,
                    getNotificationIdFromAction(
                        action,
                        "com.valvilio.tech.mobile.push.rich.media_actionopen_count"
                    )
                )
            } else if (action.contains("no_action")) {
                // Always cut by the length of the button prefix.
                RichPushComponentUtil.trackPushOpenCountEvent(
                    context, intent,
                    getNotificationIdFromAction(
                        action,
                        "com.valvilio.tech.mobile.push.rich.button_01_actionno_action"
                    )
                )
            } else if (action.contains("launch_app")) {
                setLaunchAppAction(context, intent, action)
            }
        }
    }

    private fun getNotificationIdFromAction(action: String, type: String): String {
        // Only the prefix's length is used, so the action must begin with a string of exactly that
        // length. An action shorter than the prefix throws StringIndexOutOfBoundsException.
        return action.substring(type.length)
    }

    private fun sendCallbackActionData(
        context: Context,
        action: String,
        data: String?,
        notificationId: String
    ) {
        val actionWithNotificationID =
            action.substring(0, action.indexOf("callback")) + notificationId
        val intent = Intent(actionWithNotificationID)
        intent.putExtra(actionWithNotificationID, data)
        context.sendBroadcast(intent)
    }

    @SuppressFBWarnings("ANDROID_BROADCAST")
    private fun setLinkAction(
        context: Context,
        intent: Intent,
        action: String
    ) {
        // On Android 12 and newer this method does nothing, not even tracking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            val linkUri = intent.getStringExtra(action + "uri")
            if (linkUri != null) {
                val openUriIntent = Intent(Intent.ACTION_VIEW, Uri.parse(linkUri))
                // NEW_TASK is needed because a receiver's context is not an Activity.
                openUriIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(openUriIntent)

                // Asks the system to close its dialogs, such as the notification shade, after
                // opening the link.
                context.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
            }
            // Tracked even when the intent carried no uri extra.
            RichPushComponentUtil.trackPushOpenCountEvent(
                context,
                intent,
                getNotificationIdFromAction(
                    action,
                    (if (!action.contains("com.valvilio.tech.mobile.push.rich.media_action"))
                        "com.valvilio.tech.mobile.push.rich.button_01_action"
                    else
                        "com.valvilio.tech.mobile.push.rich.media_action") + "link"
                )
            )
        }
    }

    @SuppressFBWarnings("ANDROID_BROADCAST")
    private fun setLaunchAppAction(
        context: Context,
        intent: Intent,
        action: String
    ) {
        val launchAction = getNotificationIdFromAction(
            action,
            (if (!action.contains("com.valvilio.tech.mobile.push.rich.media_action"))
                "com.valvilio.tech.mobile.push.rich.button_01_action"
            else
                "com.valvilio.tech.mobile.push.rich.media_action") + "launch_app"
        )
        // Unlike the link action, tracking here happens on every Android version. Only the launch
        // itself is limited to versions below 12.
        RichPushComponentUtil.trackPushOpenCountEvent(context, intent, launchAction)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            val packageManager = context.packageManager
            val packageName = context.packageName

            packageManager.getLaunchIntentForPackage(packageName)?.let {
                val openAppIntent = Intent(it)
                // The launched activity finds the notification id under the "launch_app" extra.
                openAppIntent.putExtra("launch_app", launchAction)
                // CLEAR_TOP with SINGLE_TOP reuses an existing launcher activity instead of
                // stacking a new one. NEW_TASK is required when starting from a receiver context.
                openAppIntent.flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(openAppIntent)
            }

            context.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))

            // Runs even when the package has no launch intent and nothing was started.
            RichPushComponentUtil.removeNotification(
                context,
                RichPushComponentUtil.getNotificationId(launchAction)
            )
        }
    }
}
