/*
 * Schedules the SDK's background work through WorkManager. When the geofencing preference is on,
 * it enqueues a periodic geofence worker and asks for one location, then builds and monitors a
 * user geofence from it. Location collection enqueues a periodic upload worker and two one-time
 * LocationCollectionWorker requests, one switching collection on at the configured start time and
 * one switching it off at the end time. Work is found by unique name, so cancelling must use the
 * same name that enqueuing used.
 */
package com.valvilio.geosdk.helper

import android.content.Context

import androidx.work.Constraints.Builder
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequest
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf

import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.valvilio.geosdk.AppManifestConfig
import com.valvilio.geosdk.Configuration
import com.valvilio.geosdk.data.GeoTime
import com.valvilio.geosdk.data.dateToGeoTime
import com.valvilio.geosdk.data.timeRange
import com.valvilio.geosdk.storage.GeofenceMonitorHelper
import com.valvilio.geosdk.util.getGeofencingPref
import com.valvilio.geosdk.util.removeLastUpdateTime
import com.valvilio.geosdk.util.requestInstantLocation
import com.valvilio.geosdk.worker.GeofenceWorker
import com.valvilio.geosdk.worker.LocationCollectionWorker
import com.valvilio.geosdk.worker.UploadWorker

import java.util.Date
import java.util.concurrent.TimeUnit

import kotlin.jvm.JvmStatic

import timber.log.Timber

/**
 * @hide
 */
object GeoSdkInitializationHelper {

    private const val oneMinInMs = 60000
    private const val oneHourInMs = 3600000
    /**
     * Because it is lateinit, reading it before initializeAppManifestConfig runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var manifestConfig: AppManifestConfig

    @JvmStatic
    internal fun initializeAppManifestConfig(context: Context) {
        manifestConfig = AppManifestConfig(context)
    }

    internal fun startGeofencingAndWorker(context: Context) = performGeofencingImpl(context)

    private fun performGeofencingImpl(context: Context) {
        // With the preference off, nothing is scheduled and no location is requested.
        if (getGeofencingPref(context)) {
            startGeofenceWorkManager(context)
            context.requestInstantLocation(callback = object : LocationCallback() {
                override fun onLocationResult(locationResult: LocationResult) {
                    Timber.d("location: ${locationResult.lastLocation}")
                    // A null last location skips the geofence, but the callback is still removed
                    // below.
                    locationResult.lastLocation?.let {
                        val geofence = GeofenceMonitorHelper().createUserGeofence(it)
                        GeofenceMonitorHelper()
                            .monitorGeofence(
                                context,
                                listOf(geofence)
                            )
                    }
                    // Unregistering this same callback after its first result means the listener
                    // handles only one delivered location.
                    LocationServices.getFusedLocationProviderClient(context)
                        .removeLocationUpdates(this)
                }
            })
        }
    }

    internal fun startGeofenceWorkManager(context: Context) {
        // KEEP leaves an already enqueued GeofenceWork untouched, so repeated calls don't restart
        // its period.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            "GeofenceWork", ExistingPeriodicWorkPolicy.KEEP,
            periodicGeofenceWorkRequest()
        )
        Timber.d("scheduling geofence worker ")
    }

    internal fun startLocationUpdatesAndWorker(context: Context, configuration: Configuration) {
        performLocationCollectionImpl(context, configuration)
    }

    internal fun cancelGeofenceWorkManger(context: Context) {
        // The name must match the one used in startGeofenceWorkManager; the stored last update
        // time is cleared along with the work.
        WorkManager.getInstance(context).cancelUniqueWork("GeofenceWork")
        context.removeLastUpdateTime()
    }

    internal fun performLocationCollectionImpl(
        context: Context,
        configuration: Configuration
    ) {
        startUploadWorkManager(context)
        scheduleAppTimeRangeCollection(context, configuration)
    }

    private fun scheduleAppTimeRangeCollection(context: Context, configuration: Configuration) {
        val currentTime = dateToGeoTime(Date())
        // Minutes until collection starts: 0 inside today's window, next day's start once it has passed
        var hrsDiff = 0L
        // There are three cases. After the end time, the delay is timeRange to the start plus 1440
        // minutes, which is one day. Between start and end, it stays 0, so collection starts at
        // once. At or before the start, it is timeRange to the start.
        if (currentTime > configuration.startTime) {
            if (currentTime > configuration.endTime) {
                val min = timeRange(currentTime, configuration.startTime)
                hrsDiff = min + 1440
            }
        } else {
            val min = timeRange(currentTime, configuration.startTime)
            hrsDiff = min
        }
        // Inside the window, the stop is measured from now to the end. Otherwise it is the full
        // start-to-end length, counted after the start delay.
        val endMin = if (hrsDiff == 0L) {
            timeRange(currentTime, configuration.endTime)
        } else {
            timeRange(configuration.startTime, configuration.endTime)
        }
        // Both parts are in minutes, e.g. a 120-minute start delay and a 540-minute window put the
        // stop 660 minutes from now.
        val endMinDiff = endMin + hrsDiff

        // Only the start request carries the interval and accuracy; workAtHr and workAtMin pass
        // along the configured start time.
        val startWork = OneTimeWorkRequestBuilder<LocationCollectionWorker>()
            .setInitialDelay(hrsDiff, TimeUnit.MINUTES)
            .setInputData(
                workDataOf(
                    "enableCollection" to true,
                    "timeInterval" to configuration.timeInterval,
                    "accuracy" to configuration.accuracy.value,
                    "workAtHr" to configuration.startTime.hrs.toInt(),
                    "workAtMin" to configuration.startTime.min.toInt()
                ))
            .addTag("tag_start_collection")
            .build()

        // The stop request sends only enableCollection false and the end time.
        val endWork = OneTimeWorkRequestBuilder<LocationCollectionWorker>()
            .setInitialDelay(endMinDiff, TimeUnit.MINUTES)
            .setInputData(
                workDataOf(
                    "enableCollection" to false,
                    "workAtHr" to configuration.endTime.hrs.toInt(),
                    "workAtMin" to configuration.endTime.min.toInt()
                ))
            .addTag("tag_stop_collection")
            .build()

        // REPLACE drops any pending request under the same name, so calling again with a new
        // configuration leaves only the latest start and stop scheduled.
        WorkManager.getInstance(context)
            .enqueueUniqueWork(
                "LocationStartWork",
                ExistingWorkPolicy.REPLACE,
                startWork
            )

        WorkManager.getInstance(context)
            .enqueueUniqueWork(
                "LocationStopWork",
                ExistingWorkPolicy.REPLACE,
                endWork
            )

        Timber.d("scheduling app time range collection")
    }

    private fun geoTimeMills(geoTime: GeoTime) =
        geoTime.hrs.toInt() * oneHourInMs + geoTime.min.toInt() * oneMinInMs


    private fun startUploadWorkManager(context: Context) {
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            "UploadWork", ExistingPeriodicWorkPolicy.KEEP,
            periodicWorkRequest()
        )
        Timber.d("scheduling upload worker ")
    }


    private fun periodicWorkRequest(): PeriodicWorkRequest {
        val constraints = Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        // 15 minutes is WorkManager's minimum repeat interval; the upload runs only while a
        // network connection is available.
        return PeriodicWorkRequestBuilder<UploadWorker>(15L, TimeUnit.MINUTES)
            .setConstraints(constraints)
            .build()
    }

    private fun periodicGeofenceWorkRequest(): PeriodicWorkRequest {
        val constraints = Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        // Same period and network constraint as the upload request, but it runs GeofenceWorker.
        return PeriodicWorkRequestBuilder<GeofenceWorker>(15L, TimeUnit.MINUTES)
            .setConstraints(constraints)
            .build()
    }
}
