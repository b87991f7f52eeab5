/*
 * Moves stored locations to the ingest server. Connection details are captured when a location is
 * stored. Each upload turns every stored row into an Event with a fresh id and sends them all in
 * one batch. An instant location is saved and then uploaded in the same coroutine. All database
 * work runs on Dispatchers.IO.
 */
package com.valvilio.geosdk.util

import android.content.Context
import android.location.Location
import com.valvilio.geosdk.AppManifestConfig
import com.valvilio.geosdk.api.ApiClient
import com.valvilio.geosdk.api.DataUploader
import com.valvilio.geosdk.data.Event
import com.valvilio.geosdk.data.EventJson
import com.valvilio.geosdk.data.GeoDataLog
import com.valvilio.geosdk.data.IngestionResponseWrapper
import com.valvilio.geosdk.data.LocationDataStore
import com.valvilio.geosdk.mapper.GeoDataLogMapper
import com.valvilio.geosdk.mapper.PayloadDataMapper
import com.valvilio.geosdk.storage.ConnectionParams
import com.valvilio.geosdk.storage.LocationStorage
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.json.JSONObject

/**
 * The device's connection details at this moment, stored with each location.
 */
internal fun currentConnectionParams(context: Context) = ConnectionParams(
    mcn = GeoSDKUtil.getCarrierName(context),
    advertisingId = GeoSDKUtil.getAdvertisingId(context)
)

/**
 * Sends every stored location to the ingest server in one batch, then deletes what was sent.
 * Completes with null when nothing is stored; a failed upload keeps the locations for the next.
 */
internal fun uploadLocations(context: Context): Deferred<IngestionResponseWrapper?> =
    CoroutineScope(Dispatchers.IO).async {
        val dataStore = LocationDataStore(LocationStorage.getLocationDatabase(context))
        val locations = dataStore.getLocations()
        // With nothing stored it completes with null, without building a client or calling the
        // server.
        if (locations.isEmpty()) return@async null
        val events = locations.map {
            // Ids are new on every upload, so a batch sent again after a failure carries different
            // ids.
            Event(id = UUID.randomUUID().toString(), payload = PayloadDataMapper(it).transform(context))
        }
        // The config is read on every upload, which also resets GeoSDKUtil.geoSDKEnv from the
        // manifest.
        val config = AppManifestConfig(context)
        val apiClient = ApiClient("ingest", config.rasAppId(), config.subscriptionKey(), config.logging())
        val response = DataUploader(apiClient, EventJson(events)).uploadLocations()
        // Passes the largest sent uid plus one: uids 3, 7 and 9 give 10. Deletion is reached only
        // when the uploader returns, so an exception from it keeps every row.
        dataStore.deleteLocations(locations.maxOf { it.uid } + 1)
        response
    }

/**
 * Stores a location the app asked for, with the user's action as JSON, and uploads at once.
 */
internal fun uploadInstantLocation(context: Context, location: Location, userAction: Map<String, String>?) {
    // Exceptions from the save or from the upload, which await rethrows here, go to handler.
    CoroutineScope(Dispatchers.IO).launch(handler) {
        LocationDataStore(LocationStorage.getLocationDatabase(context)).saveLocations(
            listOf(location),
            source = "INSTANT",
            connectionParams = currentConnectionParams(context),
            userAction = userAction?.let { JSONObject(it).toString() }
        )
        // await orders the upload after the save, so the new row is part of the batch.
        uploadLocations(context).await()
    }
}

/**
 * The newest stored location, or null when none is stored.
 */
internal fun getLastKnownGeoDataLog(context: Context): GeoDataLog? = runBlocking(Dispatchers.IO) {
    // Blocks the caller until the query ends and maps only the first row returned.
    LocationDataStore(LocationStorage.getLocationDatabase(context)).getGeofenceLocations()
        .firstOrNull()?.let { GeoDataLogMapper(it).transform() }
}
