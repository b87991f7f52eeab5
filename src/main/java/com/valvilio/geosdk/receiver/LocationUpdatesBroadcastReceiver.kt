/*
 * Filters broadcasts to the collection action and pulls the LocationResult out of the intent. It
 * then saves the locations with the current connection details on an IO coroutine, keeping the
 * broadcast alive until the save ends.
 */
package com.valvilio.geosdk.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.location.LocationResult
import com.valvilio.geosdk.data.LocationDataStore
import com.valvilio.geosdk.storage.LocationStorage
import com.valvilio.geosdk.util.currentConnectionParams
import com.valvilio.geosdk.util.handler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Receives the locations Play services collects for the SDK (the PendingIntent of
 * GeoSDKUtil.getLocationUpdatesPIntent) and stores them for the next upload.
 */
class LocationUpdatesBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != ACTION_PROCESS_UPDATES) return
        val locations = LocationResult.extractResult(intent)?.locations ?: return
        // An empty batch returns before goAsync, so no pending result is left unfinished.
        if (locations.isEmpty()) return
        // goAsync keeps the broadcast alive after onReceive returns. The finish in the finally
        // releases it even when the save throws, and that exception then goes to handler.
        val pendingResult = goAsync()
        CoroutineScope(Dispatchers.IO).launch(handler) {
            try {
                LocationDataStore(LocationStorage.getLocationDatabase(context))
                    .saveLocations(locations, connectionParams = currentConnectionParams(context))
            } finally {
                pendingResult.finish()
            }
        }
    }

    companion object {
        const val ACTION_PROCESS_UPDATES =
            "com.valvilio.geosdk.LocationUpdatesBroadcastReceiver.action.PROCESS_UPDATES"
    }
}
