/*
 * Fetches geofences around a position from the remote API, replaces the locally stored set with
 * them, and registers that stored set for monitoring. fetchGeofencesAndMonitor drives the whole
 * path: it builds an ApiClient from the manifest config, fetches, and then calls clearGeofences,
 * saveGeofenceInDB and addGeofencesToMonitor in that order. The database reached through
 * LocationStorage and LocationDataStore is the state these steps share, and monitoring is driven
 * from what was saved rather than from the response itself.
 */
package com.valvilio.geosdk.helper

import android.annotation.SuppressLint
import android.content.Context
import com.valvilio.geosdk.AppManifestConfig
import com.valvilio.geosdk.api.ApiClient
import com.valvilio.geosdk.api.GeofenceFetcher
import com.valvilio.geosdk.data.GeofenceFetchRequest
import com.valvilio.geosdk.data.LocationDataStore
import com.valvilio.geosdk.storage.GeofenceModel
import com.valvilio.geosdk.storage.GeofenceMonitorHelper
import com.valvilio.geosdk.storage.GeofenceSortHelper
import com.valvilio.geosdk.storage.LocationStorage

internal class GeofenceFetchHelper {
    suspend fun fetchGeofencesAndMonitor(context: Context, latitude: Double, longitude: Double) {
        val geofenceFetchRequest = GeofenceFetchRequest(latitude, longitude, radius = 5000f)
        val manifestConfig = AppManifestConfig(context)
        val apiClient = ApiClient("geofence", manifestConfig.rasAppId(), manifestConfig.subscriptionKey(),
            logging = manifestConfig.logging())
        val geofenceFetcher = GeofenceFetcher(apiClient, geofenceFetchRequest)
        // If this call throws, nothing below it runs, so the previously stored and monitored
        // fences stay in place.
        val geofencesModel = geofenceFetcher.fetchGeofences()
        val geofences = geofencesModel.data.geofences
        // Clearing has to come before saving, because deleteAllGeofences would otherwise remove
        // the new rows along with the old ones.
        clearGeofences(context)
        saveGeofenceInDB(context, geofences)
        addGeofencesToMonitor(context, latitude, longitude)
    }

    private fun addAdditionalTrigerringFences(latitude: Double, longitude: Double): List<GeofenceModel> {

        val triggerGeofence = GeofenceModel(lat = latitude,
            lon = longitude, id = "fetchTriggerFence", radius = 5000f, duration = 0,
            transitionTypes = intArrayOf(2), meta = null, loggingId = 212222343)
        val smallGeofence = GeofenceModel(lat = latitude,
            lon = longitude, id = "smallGeofence", radius = 1000f, duration = 0,
            transitionTypes = intArrayOf(2), meta = null, loggingId = 21222234)
        return listOf(triggerGeofence, smallGeofence)
    }

    @SuppressLint("MissingPermission")
    private suspend fun addGeofencesToMonitor(context: Context, latitude: Double, longitude: Double) {
        val sourceGeofenceList = LocationDataStore(LocationStorage.getLocationDatabase(context)).getAllGeofences()
        var geofenceList = sourceGeofenceList
        // When more than 98 fences are stored, only those that getClosestGeofences returns for the
        // given position are monitored; with 98 or fewer, every stored fence is passed on.
        if (sourceGeofenceList.size > 98) {
            geofenceList = GeofenceSortHelper().getClosestGeofences(latitude, longitude, sourceGeofenceList)
        }
        GeofenceMonitorHelper().monitorFences(context, geofenceList)
    }

    private suspend fun clearGeofences(context: Context) {
        val geofenceDatabase = LocationStorage.getLocationDatabase(context)
        val locationDataStore = LocationDataStore(geofenceDatabase)
        // The ids are collected before deletion, because after deleteAllGeofences the store can no
        // longer tell which fences to unregister.
        val oldFences = locationDataStore.getAllGeofences().toMutableList().map {
            it.id.toString()
        }
        GeofenceMonitorHelper().removeGeofences(context, oldFences)
        LocationDataStore(LocationStorage.getLocationDatabase(context)).deleteAllGeofences()
    }


    suspend fun saveGeofenceInDB(context: Context, geofenceModels: List<GeofenceModel>) {
        LocationDataStore(LocationStorage.getLocationDatabase(context)).saveGeofences(geofenceModels)
    }
}
