package com.valvilio.tech.mobile.analytics

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import java.io.IOException
import java.util.Properties

/**
 * Helper class to find implementations of the [TrackerFactory] interface.
 */
internal object Util {

    /**
     * Only ClassNotFoundException counts as "absent"; other linkage errors raised by Class.forName
     * propagate to the caller.
     */
    private fun hasClass(className: String): Boolean {
        return try {
            Class.forName(className)
            true
        } catch (ignore: ClassNotFoundException) {
            false
        }
    }

    /**
     * Returns null when the class cannot be loaded, is not a TrackerFactory, or cannot be created
     * through its no-arg constructor. Exceptions thrown by that constructor itself are not caught
     * here.
     */
    private fun instantiateTrackerFactory(
        loader: ClassLoader,
        factoryName: String
    ): TrackerFactory? {
        try {
            val trackerFactoryClass = loader.loadClass(factoryName)
            val instance = trackerFactoryClass.newInstance()
            if (instance is TrackerFactory) {
                return instance
            }
        } catch (ignore: ClassNotFoundException) {
            // factories that cannot be loaded or created are skipped
        } catch (ignore: ClassCastException) {
        } catch (ignore: IllegalAccessException) {
        } catch (ignore: InstantiationException) {
        }
        return null
    }

    /**
     * Loads tracking factory implementations from "analytics.properties" file.
     *
     * Errors while loading or reading the file are reported through the error callback
     * and result in an empty list.
     *
     * @param loader The class loader used to find the "analytics.properties" file.
     * @return List of fully-qualified class name of factory classes.
     */
    private fun loadFactoryNames(loader: ClassLoader): List<String> {
        try {
            // A missing resource gives null. Loading is then skipped, so an empty list is returned
            // without calling the error callback.
            val analyticsProperties = loader.getResourceAsStream("analytics.properties")
            val properties = Properties()
            if (analyticsProperties != null) {
                properties.load(analyticsProperties)
                analyticsProperties.close()
            }
            val factories = properties.getProperty("factories", "")
            return if (!factories.isNullOrEmpty()) {
                // Entries are not trimmed. For example, "a.B, c.D" yields "a.B" and " c.D", and
                // the second name fails to load and is skipped.
                factories.split(",")
            } else {
                // an empty factories entry is accepted as a configuration without trackers
                emptyList()
            }
        } catch (e: IOException) {
            AnalyticsLogger()
                .debug(e, "Failed to load factory names")
            RealAnalyticsManager.errorCallback?.invoke(AnalyticsException("Failed to load factory names", e))
        }
        return emptyList()
    }

    /**
     * Discovers [TrackerFactory] implementations through the "analytics.properties" file.
     *
     * @param loader The class loader used to find the "analytics.properties" file.
     * @return List of [TrackerFactory] instances.
     */
    fun discoverTrackerFactories(loader: ClassLoader): Collection<TrackerFactory> {
        // The set removes duplicates only by equals, so a name listed twice gives two instances
        // unless the factory overrides equals.
        val trackerFactories: MutableSet<TrackerFactory> = HashSet()
        for (factoryName in loadFactoryNames(loader)) {
            val factory = instantiateTrackerFactory(loader, factoryName)
            if (factory != null) {
                trackerFactories.add(factory)
            }
        }
        return trackerFactories
    }

    /**
     * Returns the ClassName string of the target's {@link android.content.ComponentName}
     * or an empty string if no ComponentName is included in the intent (eg. for custom deeplinks).
     */
    fun readIntentTargetClassName(intent: Intent): String {
        // An implicit intent has no component, so this returns "".
        return intent.component?.className.orEmpty()
    }

    @Deprecated(
        message = "Support for LocalBroadcastManager will be removed. Apps should use {@link Event} instead."
    )
    fun registerBroadcastReceiver(
        context: Context,
        receiver: BroadcastReceiver,
        filter: IntentFilter
    ) {
        if (hasClass("androidx.localbroadcastmanager.content.LocalBroadcastManager")) {
            LocalBroadcastManager.getInstance(context)
                .registerReceiver(receiver, filter)
        }
    }
}
