/*
 * Hands geofence transition intents to JobIntentService under a fixed job id. Each queued intent
 * then reaches onHandleWork, which passes it with the application context to
 * SDKGeofenceTransitionReceiver.Internal.handleIntent.
 */
package com.valvilio.geosdk.service

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService

/**
 * Every call to enqueueWork here uses this one id for this service class.
 */
private const val JOB_ID = 573

/**
 * A [JobIntentService] implementation to handle GeofenceTransitionIntent.
 */
internal class GeofenceTransitionsJobIntentService : JobIntentService() {

    override fun onHandleWork(intent: Intent) {
        SDKGeofenceTransitionReceiver.Internal.handleIntent(applicationContext, intent)
    }

    companion object {
        fun enqueueWork(context: Context, intent: Intent) {
            enqueueWork(
                context,
                GeofenceTransitionsJobIntentService::class.java,
                JOB_ID,
                intent
            )
        }
    }
}
