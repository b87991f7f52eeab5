/*
 * One WorkManager job for each daily edge of the collection window. Its input data says whether to
 * start or stop Play services updates to LocationUpdatesBroadcastReceiver. The job then
 * re-enqueues itself a day later with the same input, so the start chain and the stop chain each
 * run on their own.
 */
package com.valvilio.geosdk.worker

import android.annotation.SuppressLint
import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.google.android.gms.location.LocationServices
import com.valvilio.geosdk.Configuration
import com.valvilio.geosdk.data.Accuracy
import com.valvilio.geosdk.receiver.LocationUpdatesBroadcastReceiver
import com.valvilio.geosdk.util.GeoSDKUtil
import com.valvilio.geosdk.util.createLocationRequest
import java.util.concurrent.TimeUnit

/**
 * Starts ("enableCollection" true) or stops the collection of locations at the start or end of the
 * configured daily window, then schedules itself for the same time on the next day.
 */
class LocationCollectionWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {

    @SuppressLint("MissingPermission")
    override suspend fun doWork(): Result {
        val context = applicationContext
        val client = LocationServices.getFusedLocationProviderClient(context)
        // Built from the same action in start and stop runs, which the removal below depends on to
        // match an earlier request.
        val pendingIntent = GeoSDKUtil.getLocationUpdatesPIntent(
            context, LocationUpdatesBroadcastReceiver.ACTION_PROCESS_UPDATES
        )
        val enable = inputData.getBoolean("enableCollection", false)
        // A start without location permission requests nothing but still reschedules, so
        // permission granted later takes effect at the next day's run.
        if (enable && GeoSDKUtil.checkPermissions(context)) {
            // Missing inputs fall back to high accuracy and the default interval, which is counted
            // in seconds.
            val request = createLocationRequest(
                inputData.getInt("accuracy", Accuracy.HIGH.value),
                inputData.getInt("timeInterval", Configuration.DEFAULT_TIME_INTERVAL)
            )
            client.requestLocationUpdates(request, pendingIntent)
        } else if (!enable) {
            client.removeLocationUpdates(pendingIntent)
        }
        // Passes inputData on unchanged, so the next run keeps the same enable flag, accuracy and
        // interval.
        val next = OneTimeWorkRequestBuilder<LocationCollectionWorker>()
            .setInitialDelay(1, TimeUnit.DAYS)
            .setInputData(inputData)
            .addTag(if (enable) "tag_start_collection" else "tag_stop_collection")
            .build()
        // Start and stop use separate unique names. APPEND_OR_REPLACE chains after pending work of
        // the same name, or replaces it when that work failed or was cancelled.
        WorkManager.getInstance(context).enqueueUniqueWork(
            if (enable) "LocationStartWork" else "LocationStopWork",
            ExistingWorkPolicy.APPEND_OR_REPLACE,
            next
        )
        // Always success, because the next day's run is already queued.
        return Result.success()
    }
}
