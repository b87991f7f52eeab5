/*
 * Wraps the local database's location and geofence DAOs in suspend functions, so every call must
 * run inside a coroutine or another suspend function. Raw Android Location fixes go through
 * LocationModelDataMapper before insertion. The other methods hand models, ids or nothing straight
 * to a DAO and return its result unchanged. The class keeps no state beyond the database
 * reference.
 */
package com.valvilio.geosdk.data

import android.location.Location
import com.valvilio.geosdk.mapper.LocationModelDataMapper
import com.valvilio.geosdk.storage.ConnectionParams
import com.valvilio.geosdk.storage.GeofenceModel
import com.valvilio.geosdk.storage.LocationDatabase
import com.valvilio.geosdk.storage.LocationModel

/**
 * Data source of locations and geofences, backed by the local database
 */
internal class LocationDataStore(private val locationDatabase: LocationDatabase) {

    // save locations
    suspend fun saveLocations(
        locations: List<Location>,
        source: String = "geo_sdk",
        connectionParams: ConnectionParams,
        userAction: String? = null
    ) {
        // A new mapper is built on each call with the given source tag, which defaults to
        // "geo_sdk"; the same connection params and optional user action are passed to transform
        // for the whole list.
        locationDatabase.locationDao().insertAll(
            LocationModelDataMapper(source).transform(locations, connectionParams, userAction)
        )
    }

    // save location
    suspend fun saveLocation(location: LocationModel) {
        location.connectionParams
        locationDatabase.locationDao().insert(location)
    }

    // save geofences
    suspend fun saveGeofences(geofenceModels: List<GeofenceModel>) {
        locationDatabase.geofenceDao().insertAll(geofenceModels)
    }

    //get all locations
    suspend fun getLocations(): List<LocationModel> {
        return locationDatabase.locationDao().getAllLocations()
    }

    //get all instant locations
    suspend fun getInstantLocations(): List<LocationModel> {
        return locationDatabase.locationDao().getAllInstantLocations()
    }

    //get geofence locations
    suspend fun getGeofenceLocations(): List<LocationModel> {
        return locationDatabase.locationDao().getGeofenceLocation()
    }

    //get all geofences
    suspend fun getAllGeofences(): List<GeofenceModel> {
        return locationDatabase.geofenceDao().getAllGeofences()
    }

    /**
     * The return type is non-null, so a geofence is expected to exist for this request id.
     */
    suspend fun getGeofenceWithReqId(reqId: Int): GeofenceModel {
        return locationDatabase.geofenceDao().getAllGeofenceWithId(reqId)
    }

    // get last DB location
    suspend fun getLastLocation(locId: Int): LocationModel {
        // Fetches the row with exactly this id; the caller decides which id counts as the last
        // one.
        return locationDatabase.locationDao().getLocationWithId(locId)
    }

    // delete location
    suspend fun deleteLocation(id: Int) {
        return locationDatabase.locationDao().deleteLocation(id)
    }

    // delete locations
    suspend fun deleteLocations(maxId: Int) {
        return locationDatabase.locationDao().deleteLocations(maxId)
    }

    suspend fun deleteAllGeofences() {
        return locationDatabase.geofenceDao().deleteAllGeofences()
    }

}
