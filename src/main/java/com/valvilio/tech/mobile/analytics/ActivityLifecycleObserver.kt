/*
 * Tracks app launches, installs, updates, sessions and page visits by watching activity lifecycle
 * callbacks. At construction it reads launch history from preferences under one domain and decides
 * whether this is an initial launch or an update. It then writes back the new launch count and
 * dates. start registers the inner observer with the Application, which compares start and stop
 * counts to tell when the app becomes visible or hidden. It emits launch events when the app
 * becomes visible and a session-end event once every started activity has stopped, while the
 * shared State records the activity last started or resumed.
 */
package com.valvilio.tech.mobile.analytics

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.valvilio.tech.mobile.sdkutils.AppInfo
import com.valvilio.tech.mobile.sdkutils.PreferencesUtil
import java.util.Date

/**
 * Class for observing application lifecycles and implicitly execute value-add tasks based on that
 * lifecycle events.
 */
internal class ActivityLifecycleObserver(context: Context) {
    /**
     * Snapshot of launch history as read from preferences before this launch updated it, plus the
     * activity currently in front.
     */
    internal class State(var lastVersion: String?,
                         val lastVersionLaunches: Int,
                         val initialLaunchDate: Date,
                         val lastLaunchDate: Date,
                         val lastUpdateDate: Date
    ) {
        internal var currentPage: Activity? = null

        fun currentPage() = currentPage

        /**
         * Called with the activity on start and resume, and with null from stop only when the
         * stopping activity is still the current one, so a late stop of an older activity does not
         * clear a newer page.
         */
        internal fun nextPage(nextPage: Activity?) {
            this.currentPage = nextPage
        }
    }

    inner class LifecycleObserver : Application.ActivityLifecycleCallbacks {
        /**
         * These counters only grow; visibility and teardown are derived by comparing them rather
         * than by tracking individual activities.
         */
        private var created = 0
        private var destroyed = 0
        private var started = 0
        private var stopped = 0
        /**
         * Set on each start and cleared on each resume, so a visit is tracked only for a resume
         * that follows a start, not for a resume after a mere pause.
         */
        private var shouldCheckTracking = false

        override fun onActivityPaused(activity: Activity) = Unit
        override fun onActivityStarted(activity: Activity) {
            started += 1
            state.nextPage(activity)
            // Launch events fire only on the transition from hidden to visible; onActivityStopped
            // sets the flag back to false.
            if (!isAppVisible) {
                // Both flags come from the constructor and are cleared after firing, so these
                // events are sent at most once per observer instance.
                if (isInitialLaunch) {
                    Event("_rem_init_launch", null).track()
                    Event("_rem_install", null).track()
                    isInitialLaunch = false
                }
                if (isAppUpdated) {
                    Event("_rem_update", null).track()
                    Event("_rem_install", null).track()
                    isAppUpdated = false
                }
                Event("_rem_launch", null).track()
                isAppVisible = true
            }
            shouldCheckTracking = true
        }

        override fun onActivitySaveInstanceState(activity: Activity, state: Bundle) = Unit
        override fun onActivityStopped(activity: Activity) {
            stopped += 1
            // Example: two starts and one stop give 2 > 1, still visible; the second stop gives 2
            // > 2, false, which ends the session.
            isAppVisible = started > stopped
            if (!isAppVisible) {
                Event("_rem_end_session", null).track()
                AnalyticsManager.instance()?.onSessionEnd()
            }
            if (state.currentPage == activity) {
                state.nextPage(null)
            }
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            created += 1
        }

        override fun onActivityDestroyed(activity: Activity) {
            destroyed += 1
            // Reached when every created activity has been destroyed, other than by a
            // configuration change such as rotation; after this the observer gets no callbacks
            // until start is called again.
            if (created <= destroyed && !activity.isChangingConfigurations) {
                AnalyticsManager.instance()?.clearSessionUidCookie()
                unregisterCallbacks(activity)
            }
        }

        override fun onActivityResumed(activity: Activity) {
            state.nextPage(activity)
            if (trackPageViews && shouldCheckTracking) {
                val data: Uri? = activity.intent.data
                val referralAppModel =
                    if (data == null) null else ReferralUtil.parseReferralDetails(data)
                // A visit carries the referral model only when the launching intent has a data URI
                // that parses into a valid model; otherwise a plain visit is sent.
                if (referralAppModel == null || referralAppModel.isValid().not()) {
                    Event("_rem_visit", null).track()
                } else {
                    Event("_rem_visit", mapOf("ref_model" to referralAppModel)).track()
                }
            }
            shouldCheckTracking = false
        }
    }

    internal object Keys {
        const val LAST_VERSION = "lastVersion"
        const val LAST_VERSION_LAUNCHES = "lastVersionLaunches"
        const val INITIAL_LAUNCH_DATE = "initialLaunchDate"
        const val LAST_LAUNCH_DATE = "lastLaunchDate"
        const val LAST_UPDATE_DATE = "lastUpdateDate"
    }

    companion object {
        private const val DOMAIN = "com.valvilio.esd.sdk.analytics.launchInformation"
    }

    private var isInitialLaunch: Boolean
    private var isAppUpdated: Boolean
    private var isAppVisible = false
    private var trackPageViews = true
    private val lifecycleObserver = LifecycleObserver()
    internal var state: State
    internal var launchActivityName: String
    init {
        val now = Date()
        val lastVersion = appVersion()
        launchActivityName = launchActivityName(context)
        val prefs = PreferencesUtil

        // A missing stored date reads as -1 and falls back to now itself, which lets the equality
        // check below detect a first launch.
        val initialLaunchDate = getDate(
            prefs.getLong(context, DOMAIN, Keys.INITIAL_LAUNCH_DATE, -1),
            now
        )
        val lastUpdateDate =
            getDate(prefs.getLong(context, DOMAIN, Keys.LAST_UPDATE_DATE, -1), now)
        val lastLaunchDate =
            getDate(prefs.getLong(context, DOMAIN, Keys.LAST_LAUNCH_DATE, -1), now)
        val lastVersionLaunches =
            prefs.getInt(context, DOMAIN, Keys.LAST_VERSION_LAUNCHES, 0)

        val storedVersion = prefs.getString(context, DOMAIN, Keys.LAST_VERSION, null)
        var lastSavedVersion: String? = storedVersion

        // On a fresh install the current version is stored at once, so the first launch counts as
        // initial rather than as an update.
        if (lastSavedVersion == null && lastVersion != null) {
            prefs.putString(context, DOMAIN, Keys.LAST_VERSION, lastVersion)
            lastSavedVersion = lastVersion
        }

        state = State(
            lastSavedVersion,
            lastVersionLaunches, initialLaunchDate,
            lastLaunchDate, lastUpdateDate
        )

        isInitialLaunch = initialLaunchDate == now

        if (isInitialLaunch) {
            prefs.putLong(context, DOMAIN, Keys.INITIAL_LAUNCH_DATE, now.time)
        }

        // True when the stored version differs from the current one, including a null current
        // version while one is stored; in that case nothing is written below.
        isAppUpdated = lastSavedVersion != lastVersion

        if (isAppUpdated) {
            if (null != lastVersion) {
                prefs.putString(context, DOMAIN, Keys.LAST_VERSION, lastVersion)
                prefs.putLong(context, DOMAIN, Keys.LAST_UPDATE_DATE, now.time)
                // The launch count restarts at 1 for a new version; otherwise it is incremented,
                // e.g. 4 stored becomes 5 while state still holds 4.
                prefs.putInt(context, DOMAIN, Keys.LAST_VERSION_LAUNCHES, 1)
            }
        } else {
            prefs.putInt(
                context,
                DOMAIN,
                Keys.LAST_VERSION_LAUNCHES,
                lastVersionLaunches + 1
            )
        }

        prefs.putLong(context, DOMAIN, Keys.LAST_LAUNCH_DATE, now.time)
        // Detaches this observer from the Application; registration happens only in start.
        unregisterCallbacks(context)
    }

    private fun appVersion() = AppInfo.getInstance().getVersion()

    /**
     * Treats -1, the default passed when a key is absent, as no stored date and returns the
     * fallback.
     */
    private fun getDate(dateInMilliseconds: Long, fallback: Date): Date =
        if (dateInMilliseconds != -1L) {
            Date(dateInMilliseconds)
        } else {
            fallback
        }

    /**
     * Yields the class name targeted by the package's launch intent, or an empty string when the
     * package has no launch intent.
     */
    private fun launchActivityName(context: Context): String {
        val launchIntent = context.packageName?.let {
            context.packageManager.getLaunchIntentForPackage(it)
        }
        var launchActivityName = ""
        if (launchIntent != null) {
            launchActivityName = Util.readIntentTargetClassName(launchIntent)
        }
        return launchActivityName
    }

    private fun unregisterCallbacks(context: Context) {
        val app = context.applicationContext as Application
        app.unregisterActivityLifecycleCallbacks(lifecycleObserver)
    }

    fun enablePageViewTracking(trackPageViews: Boolean) {
        this.trackPageViews = trackPageViews
    }

    /**
     * Must be called after construction for any lifecycle event to be tracked; the observer may
     * unregister itself later once all activities are destroyed.
     */
    fun start(context: Context) {
        val app = context.applicationContext as Application
        app.registerActivityLifecycleCallbacks(lifecycleObserver)
    }
}
