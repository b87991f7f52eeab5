/*
 * Watches activity creation across the whole app for intents whose action marks a launch from a
 * push notification. It takes the notification id from the action text or from an extra, records
 * an open-count event and then removes that notification. registerCallbacks must run before the
 * activities of interest are created, and unregisterCallbacks must get a context from the same
 * application. Each activity resume also asks PushManager to sync opt-in and opt-out state.
 */
package com.valvilio.tech.mobile.push

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle

/**
 * Track event when user clicks push button or banner which redirect them to the app.
 *
 * Register and unregister itself from a given context.
 */
class ActivityLifecycleObserver {

    /**
     * The same callback instance is passed to both registerCallbacks and unregisterCallbacks, so
     * unregistering removes exactly the object that was added.
     */
    private val lifecycleObserver: LifecycleObserver = LifecycleObserver()

    /**
     * Registers itself to track when app is redirected.
     */
    fun registerCallbacks(context: Context) =
        (context.applicationContext as Application)
            .registerActivityLifecycleCallbacks(lifecycleObserver)

    /**
     * Un-registers itself to track when app is redirected.
     */
    fun unregisterCallbacks(context: Context) =
        (context.applicationContext as Application)
            .unregisterActivityLifecycleCallbacks(lifecycleObserver)

    inner class LifecycleObserver : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            var notificationId: String? = null
            val action: String? = activity.intent.action
            // A missing action, an action without "launch_app", or any action containing "MAIN" (a
            // normal launcher start) returns at once, so nothing is tracked or removed.
            if (action == null || !action.contains("launch_app") ||
                action.contains("MAIN")
            ) return else notificationId =
                when {
                    // For banner launches the action itself is used as the prefix of the extra key
                    // that holds the id.
                    action.contains("banner_containerlaunch_app") ->
                        activity.intent.getStringExtra(action + "notification_id")
                    // For default notifications the id is the action text that follows its first
                    // 17 characters.
                    action.contains(NOTIF_DEFAULT) ->
                        action.substring(17)
                    else -> {
                        // The id follows the prefix plus "launch_app". For example,
                        // "com.valvilio.tech.mobile.push.rich.media_actionlaunch_app42" gives "42".
                        val actionName = when (action.contains("com.valvilio.tech.mobile.push.rich.media_action")) {
                            // Any action that is neither a banner nor a default notification and
                            // lacks the media prefix is treated as a button action.
                            false -> "com.valvilio.tech.mobile.push.rich.button_01_action"
                            true -> "com.valvilio.tech.mobile.push.rich.media_action"
                        }
                        getNotificationIdFromAction(action, actionName + "launch_app")
                    }
                }

            // The open-count event is tracked even when no id could be found, in which case
            // notificationId is null.
            RichPushComponentUtil.trackPushOpenCountEvent(activity, activity.intent, notificationId)
            // Default notifications are never removed here, and removal also needs a parsed id.
            if (!action.contains(NOTIF_DEFAULT) && notificationId != null) {
                RichPushComponentUtil.removeNotification(activity, RichPushComponentUtil.getNotificationId(notificationId))
            }
        }

        // Drops the first actionName.length characters, so the result is the id only when action
        // starts with actionName.
        private fun getNotificationIdFromAction(action: String?, actionName: String): String? =
            action?.substring(actionName.length)

        override fun onActivityPaused(activity: Activity) {}

        override fun onActivityStarted(activity: Activity) {}

        override fun onActivityDestroyed(activity: Activity) {}

        override fun onActivitySaveInstanceState(activity: Activity, state: Bundle) {}

        override fun onActivityStopped(activity: Activity) {}

        override fun onActivityResumed(activity: Activity) {
            // Runs on every resume of any activity, not only on push launches.
            PushManager.instance().syncOptInOptOut()
        }
    }

    companion object {
        private const val NOTIF_DEFAULT = "default"
    }
}
