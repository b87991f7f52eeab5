package tv.tok.visselkobe

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.webkit.WebSettings
import android.webkit.WebView
import app.tracking.Tracker
import com.valvilio.tech.mobile.analytics.AnalyticsManager
import com.valvilio.tech.mobile.inappmessaging.runtime.InAppMessaging
import network.ApiFactory
import preference.InAppMessagingPreference
import timber.log.Timber
import java.lang.ref.WeakReference
import java.util.Locale
import tv.tok.visselkobe.core.idsdk.IdsdkTool
import tv.tok.visselkobe.crm.CrmUtil
import tv.tok.visselkobe.geo.GeofenceManager
import com.valvilio.geosdk.initializer.LocationCollectionInitializer
import tv.tok.visselkobe.pnp.PnpUtil

/**
 * Tracks activities weakly through lifecycle callbacks and sets up app-wide services at startup.
 * The created, started and resumed callbacks make an activity current, and the destroy callback
 * clears it and prunes the list that finishOtherActivities and the find methods read. onCreate
 * fills AppState in order, because the user agent embeds the sessionKey and deviceToken set just
 * before it.
 */
public class MainApplication : InjectableApplication(), ActivityLifecycleListener {
    /**
     * The activity most recently created, started or resumed. It becomes null when that activity
     * is destroyed.
     */
    var currentActivity: WeakReference<Activity>? = null
        private set
    /**
     * Holds one entry per onActivityCreated call, in creation order. The list is replaced on each
     * change, never mutated in place.
     */
    private var activities = emptyList<WeakReference<Activity>>()

    override fun applyLocale(locale: Locale) {
        AppState.languageCode = locale.language
    }

    fun finishOtherActivities() {
        // Picks every entry that is not the current activity, including cleared references while a
        // current activity exists. For example, with current A and entries A, B and a cleared one,
        // B and the cleared one are picked.
        val zombies = activities.filter {
            val activity = it.get()
            val current = currentActivity?.get()
            activity != current
        }
        // The picked entries are removed before they are finished, so the list holds only the
        // current activity by then.
        activities = activities.filterNot {
            zombies.contains(it)
        }
        zombies.forEach {
            it.get()?.finish()
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities += WeakReference(activity)
        if (currentActivity?.get() != activity) {
            currentActivity = WeakReference(activity)
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (currentActivity?.get() == activity) {
            currentActivity = null
        }
        // Also drops references whose activity has been collected, so dead entries do not build
        // up.
        activities = activities.filter {
            it.get() != null && it.get() != activity
        }
    }

    override fun onActivityResumed(activity: Activity) {
        if (currentActivity?.get() != activity) {
            currentActivity = WeakReference(activity)
        }
    }

    override fun onActivityStarted(activity: Activity) {
        if (currentActivity?.get() != activity) {
            currentActivity = WeakReference(activity)
        }
    }

    override fun onCreate() {
        super.onCreate()

        run {
            val tracker = AnalyticsEventTracker()
            Tracker.DEFAULT.register(tracker)
        }

        run {
            val shouldLog = BooleanConstants.ENABLE_LOG
            plantLogging(false, shouldLog)
        }

        run {
            val appConfig = AppConfig.fromContext(this)
            AppState.appConfig = appConfig
        }
        run {
            AppState.matchName = "jp"
            AppState.selectedTeam = getString(ThemeIds.clubTeamId)
            AppState.sessionKey = "ClubApp"
            AppState.userAgent = packageName
            try {
                val packageInfo = packageManager.getPackageInfo(packageName, 0)
                // deviceToken gets the version name and startTimeMillis the version code. They
                // fall back to "NA" and 0 when the package lookup fails.
                AppState.deviceToken = packageInfo.versionName

                // longVersionCode exists only from API 28. Older releases use the deprecated int
                // versionCode, widened to Long.
                if (Build.VERSION.SDK_INT >= 28) {
                    AppState.startTimeMillis = packageInfo.longVersionCode
                } else {
                    @Suppress("DEPRECATION")
                    AppState.startTimeMillis = packageInfo.versionCode.toLong()
                }
            } catch (exception: PackageManager.NameNotFoundException) {
                AppState.deviceToken = "NA"
                AppState.startTimeMillis = 0
            }
            try {
                AppState.USER_AGENT =
                    "${WebSettings.getDefaultUserAgent(applicationContext)} ${AppState.sessionKey}/${AppState.deviceToken}"
            } catch (e: Throwable) {
                // NOP
            }
            // Fall back to the WebView's user agent, then to the system one
            if (AppState.USER_AGENT == null) {
                // Runs only if the WebSettings attempt left USER_AGENT null. If creating a WebView
                // also throws, the system http.agent property is used without the session suffix.
                try {
                    AppState.USER_AGENT =
                        "${WebView(applicationContext).settings.userAgentString} ${AppState.sessionKey}/${AppState.deviceToken}"
                } catch (e: Throwable) {
                    AppState.USER_AGENT = System.getProperty("http.agent")
                }
            }
        }

        // A failure here is only logged. The returned flag decides below whether the in-app
        // messaging preference is registered.
        val inAppMessagingEnabled = InAppMessaging.init(this) { e ->
            Timber.tag("InAppMessaging").d(e, "InAppMessaging init failed")
        }

        IdsdkTool.initialize(
            application = this,
            httpClient = ApiFactory.defaultClient(),
            userAgent = AppState.USER_AGENT,
        ) {
            when {
                inAppMessagingEnabled -> {
                    InAppMessaging
                        .instance()
                        .registerPreference(InAppMessagingPreference)
                }
            }

            PnpUtil.register(applicationContext)
            CrmUtil.registerCrm(applicationContext)
        }
        LocationCollectionInitializer.init(this)
        GeofenceManager.observeLoginState(this)
        // When a manager instance exists, adds a listener that logs each event's name, parameters
        // and easyId.
        AnalyticsManager.instance()?.add { event, metaData ->
            Timber.tag("TrackerLog").d("${event.name}: ${event.parameters}, easyId = ${metaData.easyId}")
            false
        }
    }

    /**
     * Compares the exact runtime class, so subclasses of clazz do not match.
     */
    fun <T : Activity> findActivity(clazz: Class<T>): WeakReference<Activity>? =
        findActivityWhere { it::class.java == clazz }

    fun findActivityWhere(predicate: (Activity) -> Boolean): WeakReference<Activity>? {
        // Returns the first live entry, in creation order, that matches. A cleared reference
        // counts as no match, and null means nothing matched.
        return activities.find { it.get()?.run(predicate) ?: false }
    }

    companion object {
        /**
         * Returns null when the application context is not a MainApplication.
         */
        @JvmStatic
        fun fromContext(context: Context): MainApplication? =
            context.applicationContext as? MainApplication
    }
}
