/*
 * WorkManager job around uploadLocations. An empty store counts as success, and any exception from
 * the upload becomes a retry with the stored rows kept.
 */
package com.valvilio.geosdk.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.valvilio.geosdk.util.uploadLocations
import timber.log.Timber

/**
 * Periodically uploads the stored locations; a failed upload is retried later.
 */
class UploadWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result = try {
        uploadLocations(applicationContext).await()
        Result.success()
    } catch (e: Exception) {
        Timber.w(e, "Location upload failed")
        Result.retry()
    }
}
