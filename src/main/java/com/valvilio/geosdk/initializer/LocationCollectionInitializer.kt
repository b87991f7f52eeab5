package com.valvilio.geosdk.initializer

import android.content.Context
import com.valvilio.geosdk.Configuration
import java.io.IOException

/**
 * The main entry point for Geo Location SDK functions.
 */
abstract class LocationCollectionInitializer {
    /**
     * Handle configuration of the SDK with user configurable parameters, and start SDK location update service.
     *
     * @param configuration An instance of object [Configuration] with all the user configurations.
     */
    abstract fun startLocationUpdates(context: Context, configuration: Configuration)

    /**
     * Stops location update service.
     */
    abstract fun stopLocationUpdates(context: Context)

    /**
     * To get geo log information
     */
    @Throws(IOException::class)
    abstract fun getLastKnownLocation(geoDataLogCallBack: GeoDataLogCallBack)

    /**
     * Sends the current location.
     *
     * @param locationCallback lets the developing app know what happened and if it caught any errors
     * @param userAction optional user action data sent with the location.
     */
    abstract fun sendLocation(locationCallback: LocationCallback, userAction: Map<String, String>? = null)

    abstract fun setAdditionalLog(advertisingId: String)

    /**
     * To change the member identifier
     *
     * @param identifier the new member identifier
     */
    abstract fun setMemberIdentifier(identifier: String)

    /**
     * To remove the member identifier
     */
    abstract fun removeMemberIdentifier()

    /**
     * To trigger geofencing request
     */
    abstract fun startGeofencing(context: Context)

    /**
     * To stop geofencing
     */
    abstract fun stopGeofencing(context: Context)

    /**
     * Callers must handle null.
     */
    abstract fun getConfiguration(context: Context): Configuration?
    companion object {

        // Reading instance or context before init throws UninitializedPropertyAccessException.
        lateinit var instance: LocationCollectionInitializer
        lateinit var context: Context

        // Each call replaces instance with a new RealLocationCollectionInitializer, so earlier
        // references keep the old object.
        internal fun init(initialContext: Context): LocationCollectionInitializer {
            instance = RealLocationCollectionInitializer(initialContext)
            // Stores the given context as is; the application context is not taken here.
            context = initialContext
            return instance
        }
    }
}
