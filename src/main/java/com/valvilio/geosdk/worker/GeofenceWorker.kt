/*
 * WorkManager job that compares the geofence server's last-update time with the one saved in
 * preferences. Only when they differ and a stored location exists does it refetch the fences
 * around that location and save the new time. Any exception, from the server call or from the
 * fetch, makes WorkManager retry.
 */
package com.valvilio.geosdk.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.valvilio.geosdk.AppManifestConfig
import com.valvilio.geosdk.api.ApiClient
import com.valvilio.geosdk.api.GeofenceUpdater
import com.valvilio.geosdk.data.LocationDataStore
import com.valvilio.geosdk.helper.GeofenceFetchHelper
import com.valvilio.geosdk.storage.LocationStorage
import com.valvilio.geosdk.util.getLastUpdateTime
import com.valvilio.geosdk.util.saveLastUpdateTime
import timber.log.Timber

/**
 * Periodically asks the geofence server when its fences last changed; when that differs from the
 * time of the fences held, fetches the fences around the newest stored location and monitors them.
 */
class GeofenceWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result = try {
        val context = applicationContext
        val config = AppManifestConfig(context)
        val apiClient = ApiClient("geofence", config.rasAppId(), config.subscriptionKey(), config.logging())
        val lastUpdateTime = GeofenceUpdater(apiClient).getLastUpdateTime().data.lastUpdateTime
        val location = LocationDataStore(LocationStorage.getLocationDatabase(context))
            .getGeofenceLocations().firstOrNull()
        // With no stored location the server's time is not saved, so the next run compares again
        // and fetches once a location exists.
        if (location != null && lastUpdateTime != context.getLastUpdateTime()) {
            GeofenceFetchHelper().fetchGeofencesAndMonitor(context, location.latitude, location.longitude)
            // Saved only after the fetch returned without throwing, so a failed fetch is tried
            // again against the same server time.
            context.saveLastUpdateTime(lastUpdateTime)
        }
        Result.success()
    } catch (e: Exception) {
        Timber.w(e, "Geofence update failed")
        Result.retry()
    }
}
