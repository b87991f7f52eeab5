/*
 * Ties geofence tracking to the user's login state: observeLoginState subscribes to login status,
 * and each true value starts tracking while each false value stops it. Starting sets the SDK
 * member identifier from the logged-in subject, restarts location updates and geofencing, and
 * registers a GeofenceReceiver on the application context; stopping clears the identifier,
 * unregisters the receiver and stops the SDK. The only shared state is activeReceiver, which holds
 * at most one registered receiver because every registration first unregisters the previous one.
 */
package tv.tok.visselkobe.geo

import android.content.Context
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import com.valvilio.geosdk.Configuration
import com.valvilio.geosdk.initializer.LocationCollectionInitializer
import kotlinx.coroutines.flow.FlowCollector
import tv.tok.visselkobe.MainApplication
import tv.tok.visselkobe.core.idsdk.IdsdkTool

/**
 * Manages geofencing lifecycle based on user login state.
 *
 * Usage:
 * - Call `observeLoginState(context)` to start or stop tracking whenever the login state changes
 */
object GeofenceManager {
    /**
     * Receiver currently registered with the application; null when none is registered or after
     * unregisterReceiver succeeds.
     */
    private var activeReceiver: GeofenceReceiver? = null

    /**
     * Start tracking after user logs in.
     * Registers BroadcastReceiver to listen for geofence events.
     */
    private fun startTracking(context: Context) {
        // Without a subject there is no member identifier to set, so nothing is started or
        // registered.
        val memberId = IdsdkTool.instance.subject ?: return
        val sdkInitializer = LocationCollectionInitializer.instance
        sdkInitializer.setMemberIdentifier(memberId)
        registerReceiver(context)
        startLocationAndGeofencing(context)
    }

    /**
     * Stop tracking after user logs out.
     * Removes member identifier and unregisters BroadcastReceiver.
     */
    private fun stopTracking(context: Context) {
        // Clear member identifier
        val sdkInitializer = LocationCollectionInitializer.instance
        sdkInitializer.removeMemberIdentifier()
        unregisterReceiver(context)
        stopLocationAndGeofencing(context)
    }

    private fun registerReceiver(context: Context) {
        val app = MainApplication.fromContext(context) ?: return
        // Dropping any earlier receiver first keeps repeated login emissions from stacking
        // receivers that would each receive the same geofence broadcast.
        unregisterReceiver(context)
        val intentFilter = IntentFilter("com.valvilio.geosdk.ACTION_GEOFENCE")
        GeofenceReceiver().also {
            // Registered on the application rather than the passed context so it is not tied to
            // any screen; RECEIVER_NOT_EXPORTED keeps other apps from sending broadcasts to it.
            ContextCompat.registerReceiver(
                app,
                it,
                intentFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
            activeReceiver = it
        }
    }

    private fun startLocationAndGeofencing(context: Context) {
        // Stopping first means each call begins from a stopped state, whether or not tracking was
        // already running.
        stopLocationAndGeofencing(context)
        val configuration = Configuration.Builder(context).build()
        val sdkInitializer = LocationCollectionInitializer.instance
        sdkInitializer.startLocationUpdates(context, configuration)
        sdkInitializer.startGeofencing(context)

        // This runs registerReceiver a second time within startTracking; because it unregisters
        // first, the earlier receiver is replaced rather than duplicated.
        registerReceiver(context)
    }

    private fun stopLocationAndGeofencing(context: Context) {
        val sdkInitializer = LocationCollectionInitializer.instance
        sdkInitializer.stopGeofencing(context)
        sdkInitializer.stopLocationUpdates(context)
    }

    private fun unregisterReceiver(context: Context) {
        val receiver = activeReceiver ?: return
        // If the application cannot be resolved, activeReceiver is kept so a later call can still
        // unregister it.
        val application = MainApplication.fromContext(context) ?: return
        application.unregisterReceiver(receiver)
        activeReceiver = null
    }

    /**
     * Start observing the login state
     * and automatically call startTracking/stopTracking.
     */
    fun observeLoginState(context: Context) {
        // The context is captured for every later emission, and each start or stop resolves the
        // application from it again.
        IdsdkTool.instance.observeLoginStatus(FlowCollector { isLoggedIn ->
            if (isLoggedIn) {
                startTracking(context)
            } else {
                stopTracking(context)
            }
        })
    }
}
