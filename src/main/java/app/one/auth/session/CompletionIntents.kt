/*
 * Builds an immutable PendingIntent that opens the given activity class with two extras marking a
 * completed login and an updated session. The public method only delegates to the private builder.
 */
package app.one.auth.session

import android.app.PendingIntent
import android.content.Intent

import androidx.fragment.app.FragmentActivity

object CompletionIntents {

    fun createCompletionIntent(
        callingActivity: FragmentActivity,
        activityClass: Class<out FragmentActivity>
    ): PendingIntent {
        return buildCompletionIntent(callingActivity, activityClass)
    }

    private fun buildCompletionIntent(
        callingActivity: FragmentActivity,
        activityClass: Class<out FragmentActivity>
    ): PendingIntent {
        val completionIntent = Intent(callingActivity, activityClass).apply {
            putExtra("r10.one.auth.event", "login_completed")
            putExtra("r10.one.auth.session_updated", true)
        }

        // The request code is always 0, so calls for the same activity class produce matching
        // PendingIntents.
        return PendingIntent.getActivity(
            callingActivity,
            0,
            completionIntent,
            PendingIntent.FLAG_IMMUTABLE
        )
    }
}
