/*
 * Gives empty defaults for the pause, save-state and stop callbacks, so implementers only override
 * the callbacks they need.
 */
package tv.tok.visselkobe

import android.app.Activity
import android.app.Application
import android.os.Bundle

public interface ActivityLifecycleListener : Application.ActivityLifecycleCallbacks {
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityStopped(activity: Activity) {}
}
