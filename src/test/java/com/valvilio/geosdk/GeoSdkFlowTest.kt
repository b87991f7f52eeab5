/*
 * Runs the location SDK end to end under Robolectric. Locations and a geofence transition are sent
 * to the SDK's PendingIntents, WorkManager workers are run by hand, and results are read back from
 * the SDK's database, from the broadcasts the app receives, and from the events recorded by the
 * ingest handler. setUp must finish first: it starts the server, rebuilds WorkManager for this
 * test's application, grants location permissions, lets app start-up settle, then sets a member
 * and starts both location updates and geofencing. Both tests begin with deliverLocation storing
 * one location.
 */
package com.valvilio.geosdk

import android.Manifest
import android.app.PendingIntent
import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import androidx.work.ListenableWorker
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ForegroundUpdater
import androidx.work.ProgressUpdater
import androidx.work.WorkManagerInitializer
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import java.util.UUID
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.LocationResult
import com.valvilio.geosdk.data.GeofenceEventLog
import com.valvilio.geosdk.data.LocationDataStore
import com.valvilio.geosdk.initializer.LocationCollectionInitializer
import com.valvilio.geosdk.receiver.LocationUpdatesBroadcastReceiver
import com.valvilio.geosdk.service.SDKGeofenceTransitionReceiver
import com.valvilio.geosdk.storage.LocationStorage
import com.valvilio.geosdk.worker.GeofenceWorker
import com.valvilio.geosdk.worker.UploadWorker
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.IngestServer
import stubs.StubServer

/**
 * The location SDK after login, with the test in Play services' part: it delivers locations and a
 * geofence transition to the PendingIntents the SDK gives Play services, and runs the SDK's workers
 * and job as the system would.
 */
@RunWith(RobolectricTestRunner::class)
class GeoSdkFlowTest {

    private val app: Context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        StubServer.start()
        startWorkManager()
        // Both fine and background location are granted before the SDK starts, since location
        // updates and geofencing on a device require them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION
        )
        // The app's start settles first: logged out, its GeofenceManager stops tracking (no member).
        repeat(5) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100) }
        // The member identifier is set before updates start; the upload test expects each
        // payload's easyid to equal it.
        val sdk = LocationCollectionInitializer.init(app)
        sdk.setMemberIdentifier("member-1")
        sdk.startLocationUpdates(app, Configuration.Builder(app).build())
        sdk.startGeofencing(app)
    }

    @Test
    fun collectedLocationsAreUploadedWithTheMember() {
        deliverLocation(35.0, 135.0)
        // UploadWorker is run directly instead of waiting for WorkManager to schedule it, so the
        // upload happens inside the test.
        assertEquals(ListenableWorker.Result.success(), runWorker(::UploadWorker))

        val payloads = (StubServer.start().handler("ingest.api.example") as IngestServer).events()
            .map { it.getAsJsonObject("payload") }
        assertTrue(payloads.any {
            it.get("easyid").asString == "member-1" && it.get("latitude").asDouble == 35.0
        })
        // An empty location table after a successful upload shows that sent locations are removed
        // from storage.
        assertTrue(runBlocking { dataStore().getLocations() }.isEmpty())
    }

    @Test
    fun fencesAroundTheLastLocationAreStoredAndATransitionIsBroadcastToTheApp() {
        deliverLocation(35.0, 135.0)
        assertEquals(ListenableWorker.Result.success(), runWorker(::GeofenceWorker))
        val fences = runBlocking { dataStore().getAllGeofences() }
        // The fence list is compared as a whole, so any extra stored fence fails the test.
        assertEquals(listOf(101), fences.map { it.id })

        // Play services reports entering fence 101 to the SDK's geofence PendingIntent.
        val at = location(35.001, 135.001)
        // The request id "101" is the stored fence id written as text. The triggering location is
        // the fence centre itself, inside the 200 metre radius.
        val geofence = Geofence.Builder().setRequestId("101").setCircularRegion(35.001, 135.001, 200f)
            .setExpirationDuration(Geofence.NEVER_EXPIRE)
            .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER).build()
        // Fences travel in the geofence list extra as marshalled parcel bytes, one array per
        // fence. So the fence is written to a parcel and copied out with marshall before the
        // parcel is recycled.
        val parcel = Parcel.obtain()
        (geofence as Parcelable).writeToParcel(parcel, 0)
        val transition = Intent()
            .putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER)
            .putExtra("com.google.android.location.intent.extra.geofence_list", arrayListOf(parcel.marshall()))
            .putExtra("com.google.android.location.intent.extra.triggering_location", at)
        parcel.recycle()
        // Sending the PendingIntent with a fill-in intent merges the transition, fence list and
        // triggering location into the broadcast to the SDK's receiver.
        geofencePendingIntent().send(app, 0, transition)
        shadowOf(Looper.getMainLooper()).idle()
        // The receiver hands the transition to the job service; the test runs the job as the
        // system's job scheduler would, with the intent it delivered.
        assertTrue(app.getSystemService(JobScheduler::class.java)!!.allPendingJobs.any { it.id == 573 })
        // The last recorded broadcast is the one the PendingIntent sent. Copying it and laying the
        // transition extras over it gives handleIntent the same transition, fence and location.
        val delivered = shadowOf(app as android.app.Application).broadcastIntents.last()
        SDKGeofenceTransitionReceiver.Internal.handleIntent(app, Intent(delivered).putExtras(transition))

        // The SDK's own broadcast to the app is found by its action, and the newest one is taken
        // in case earlier broadcasts were recorded.
        val sent = shadowOf(app as android.app.Application).broadcastIntents
            .last { it.action == SDKGeofenceTransitionReceiver.ACTION_GEOFENCE }
        val log = sent.getParcelableExtra("data", GeofenceEventLog::class.java)!!
        assertEquals("stadium-gate", log.geofence.externalId)
        assertEquals("notification", log.eventAction)
        assertTrue(log.eventDetail!!.contains("Welcome to the stadium"))

        // The event goes to the ingest server with its action.
        assertEquals(ListenableWorker.Result.success(), runWorker(::UploadWorker))
        // Picks the newest payload that has an eventType field, so other payloads recorded
        // alongside it are ignored.
        val uploaded = (StubServer.start().handler("ingest.api.example") as IngestServer).events()
            .map { it.getAsJsonObject("payload") }.last { it.has("eventType") }
        assertEquals("notification", uploaded.get("eventAction").asString)
    }

    /**
     * The device starts WorkManager from the app's startup provider when the app starts, which
     * Robolectric doesn't; the WorkManager of an earlier test's app is dropped first.
     */
    private fun startWorkManager() {
        // With both static slots empty, WorkManagerInitializer.create builds a new instance on
        // this test's application. Clearing only the delegate could leave the old default instance
        // in place.
        WorkManagerImpl.setDelegate(null)
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
        WorkManagerInitializer().create(app)
    }

    private fun dataStore() = LocationDataStore(LocationStorage.getLocationDatabase(app))

    private fun location(lat: Double, lon: Double) = Location("fused").apply {
        latitude = lat
        longitude = lon
        time = System.currentTimeMillis()
    }

    private fun deliverLocation(lat: Double, lon: Double) {
        // Rebuilds the updates PendingIntent with request code 722 and the receiver's action. The
        // mutable flag lets the fill-in extras below reach the receiver.
        val updates = PendingIntent.getBroadcast(
            app, 722,
            Intent(app, LocationUpdatesBroadcastReceiver::class.java)
                .setAction(LocationUpdatesBroadcastReceiver.ACTION_PROCESS_UPDATES),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        )
        // The location result goes under the extra key from which fused location results are read.
        updates.send(app, 0, Intent().putExtra(
            "com.google.android.gms.location.EXTRA_LOCATION_RESULT",
            LocationResult.create(listOf(location(lat, lon)))
        ))
        shadowOf(Looper.getMainLooper()).idle()
        val deadline = System.currentTimeMillis() + 5000
        // The location may reach the database only after the looper is idle, so this polls for up
        // to 5 seconds. At the deadline it gives up silently and leaves the test's own assertions
        // to notice.
        while (runBlocking { dataStore().getLocations() }.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
        }
    }

    /**
     * The mutable flag is what lets the transition extras sent with this intent through to
     * SDKGeofenceTransitionReceiver.
     */
    private fun geofencePendingIntent() = PendingIntent.getBroadcast(
        app, 0, Intent(app, SDKGeofenceTransitionReceiver::class.java),
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
    )

    /** Runs one of the SDK's workers as WorkManager would. */
    private fun runWorker(create: (Context, WorkerParameters) -> CoroutineWorker): ListenableWorker.Result {
        // Builds WorkerParameters by hand: a new id, empty input, no tags, zero attempts and
        // generation, and one single-thread executor for both background work and task execution.
        val executor = Executors.newSingleThreadExecutor()
        val params = WorkerParameters(
            UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0,
            executor, Dispatchers.Default, WorkManagerTaskExecutor(executor), object : WorkerFactory() { override fun createWorker(appContext: Context, workerClassName: String, workerParameters: WorkerParameters) = null },
            ProgressUpdater { _, _, _ -> throw UnsupportedOperationException() },
            ForegroundUpdater { _, _, _ -> throw UnsupportedOperationException() }
        )
        // doWork is called directly inside runBlocking, so the result is returned only after the
        // worker's coroutine finishes.
        return runBlocking { create(app, params).doWork() }
    }
}
