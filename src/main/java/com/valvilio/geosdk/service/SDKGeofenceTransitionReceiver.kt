/*
 * Turns Play services geofence transitions into SDK work. The receiver only queues each intent for
 * GeofenceTransitionsJobIntentService, and Internal.handleIntent does the processing. For the
 * user's own fence it refetches the fences around the triggering location and moves the user fence
 * there. For a fetched fence it looks up the stored fence by numeric id, saves a location event
 * for upload and broadcasts its event log to the app's own package.
 */
package com.valvilio.geosdk.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.location.GeofencingEvent
import com.valvilio.geosdk.data.LocationDataStore
import com.valvilio.geosdk.error.GeofenceErrorMessages
import com.valvilio.geosdk.helper.GeofenceFetchHelper
import com.valvilio.geosdk.mapper.GeofenceEventLogMapper
import com.valvilio.geosdk.mapper.LocationModelDataMapper
import com.valvilio.geosdk.mapper.PayloadDataMapper
import com.valvilio.geosdk.storage.GeofenceMonitorHelper
import com.valvilio.geosdk.storage.LocationStorage
import com.valvilio.geosdk.util.currentConnectionParams
import java.util.UUID
import kotlinx.coroutines.runBlocking
import timber.log.Timber

/**
 * Receives the geofence transitions Play services reports to the SDK's geofence PendingIntent and
 * hands them to [GeofenceTransitionsJobIntentService].
 */
class SDKGeofenceTransitionReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Does no work here: it only enqueues, and the processing runs later as work of the job
        // service.
        GeofenceTransitionsJobIntentService.enqueueWork(context, intent)
    }

    internal object Internal {
        /**
         * A transition of the user's own fence (entering it when it is set, leaving it later)
         * fetches the fences around the place. A transition of a fetched fence is stored for upload
         * and broadcast to the app as ACTION_GEOFENCE with the event log in "data".
         */
        fun handleIntent(context: Context, intent: Intent) {
            // A null event and a missing triggering location end processing silently, while an
            // error event is only logged with its readable message.
            val event = GeofencingEvent.fromIntent(intent) ?: return
            if (event.hasError()) {
                Timber.w(GeofenceErrorMessages.getErrorString(context, event.errorCode))
                return
            }
            val location = event.triggeringLocation ?: return
            // runBlocking holds the calling thread until every triggering fence of the event has
            // been handled.
            runBlocking {
                // A null list of triggering fences counts as empty, and several fences in one
                // event are handled one after another.
                for (geofence in event.triggeringGeofences.orEmpty()) {
                    if (geofence.requestId == GeofenceMonitorHelper.REQUEST_USER_ID) {
                        // A failed fetch is only logged, so the user fence below is still moved to
                        // the new place.
                        try {
                            GeofenceFetchHelper().fetchGeofencesAndMonitor(context, location.latitude, location.longitude)
                        } catch (e: Exception) {
                            Timber.w(e, "Geofence fetch failed")
                        }
                        // The user's fence moves to the new place, so that leaving it fetches again.
                        val monitorHelper = GeofenceMonitorHelper()
                        monitorHelper.monitorGeofence(context, listOf(monitorHelper.createUserGeofence(location)))
                        continue
                    }
                    // Fetched fences carry numeric request ids, so any other id that is not the
                    // user's is skipped.
                    val id = geofence.requestId.toIntOrNull() ?: continue
                    val dataStore = LocationDataStore(LocationStorage.getLocationDatabase(context))
                    // All stored fences are loaded for each triggering fence, and a fence that is
                    // no longer stored is skipped with no event and no broadcast.
                    val geofenceModel = dataStore.getAllGeofences().firstOrNull { it.id == id } ?: continue
                    // The copy gives each event a fresh random id and the transition code exactly
                    // as the event reports it.
                    val locationModel = LocationModelDataMapper("geofence").transform(
                        location, currentConnectionParams(context), geofenceModel = geofenceModel,
                        accessToken = null, accessTokenScope = null
                    ).copy(geoEventId = UUID.randomUUID().toString(), eventType = event.geofenceTransition)
                    // Stored before the broadcast, so the event reaches the next upload whether or
                    // not any receiver handles the broadcast.
                    dataStore.saveLocation(locationModel)
                    val eventLog = GeofenceEventLogMapper(PayloadDataMapper(locationModel).transform(context)).transform()
                    // setPackage limits delivery to receivers inside this app.
                    context.sendBroadcast(
                        Intent(ACTION_GEOFENCE).setPackage(context.packageName).putExtra("data", eventLog)
                    )
                }
            }
        }
    }

    companion object {
        const val ACTION_GEOFENCE = "com.valvilio.geosdk.ACTION_GEOFENCE"
    }
}
