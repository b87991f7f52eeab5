/*
 * Signs a member in on a Robolectric phone, then sends the location SDK's geofence-enter broadcast
 * and reads what the notification manager holds. setUp runs the whole login and waits until
 * GeofenceReceiver is registered, because a transition sent earlier would reach no receiver.
 * clockAt moves the JVM's default time zone so the local clock reads a chosen half hour, and
 * tearDown restores it because the change outlives the test. enterFence returns the single posted
 * notification or null, which is how the tests see whether the hours and the once-a-day rule let
 * it through.
 */
package tv.tok.visselkobe.geo

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.location.Geofence
import com.valvilio.geosdk.data.GeofenceEventDetail
import com.valvilio.geosdk.data.GeofenceEventLog
import com.valvilio.geosdk.service.SDKGeofenceTransitionReceiver
import java.util.Calendar
import java.util.TimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.Phone
import stubs.StubServer
import tv.tok.visselkobe.core.idsdk.IdsdkTool
import tv.tok.visselkobe.core.idsdk.SignInDevice
import tv.tok.visselkobe.ui.activities.WebActivity

/**
 * Geofence notifications of a logged-in member: the location SDK broadcasts a transition to the
 * receiver GeofenceManager registers, which notifies inside the event's window and hours, once a day.
 * The phone's clock is set through its time zone.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "ja")
class GeofenceNotificationTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val manager get() = app.getSystemService(NotificationManager::class.java)!!
    /**
     * Captured when the test instance is built, before any clockAt call, so tearDown can put the
     * original zone back.
     */
    private val zone = TimeZone.getDefault()
    private val newsUrl = "https://app.club.example/news/1"

    @Before
    fun setUp() {
        StubServer.start()
        SignInDevice.install()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The login opens the sign-in flow; the next two calls complete it as the browser would.
        IdsdkTool.getInstance().login(activity) { }
        val (flow, location) = SignInDevice.browse(activity)
        SignInDevice.deliver(flow, location)
        // GeofenceManager follows the login: it registers its receiver for the SDK's broadcasts
        SignInDevice.runUntil { shadowOf(app).registeredReceivers.any { it.broadcastReceiver is GeofenceReceiver }.takeIf { it } }
        // Discards every activity the login started, so a later read of started activities begins
        // empty.
        while (shadowOf(app).nextStartedActivity != null) { } // the login's screens are over
    }

    @After
    fun tearDown() {
        // TimeZone.setDefault is JVM-wide; without this, later tests would run in the last zone
        // set here.
        TimeZone.setDefault(zone)
        SignInDevice.forgetGeofenceReceiver()
    }

    /** Sets the phone's time zone so that its clock reads half past [hour] now. */
    private fun clockAt(hour: Int) {
        val utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        // Current UTC time in minutes since midnight.
        val now = utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE)
        // Offset from UTC in minutes, kept within -720..719 so the zone is never more than twelve
        // hours away. At 09:10 UTC, clockAt(12) gives 750 - 550 = 200, floorMod(920, 1440) - 720 =
        // 200, so GMT+03:20 and the local clock reads 12:30.
        val offset = Math.floorMod(hour * 60 + 30 - now + 720, 1440) - 720
        // The sign is written apart from the magnitude, so an offset of -150 becomes GMT-02:30.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT%s%02d:%02d".format(if (offset < 0) "-" else "+", Math.abs(offset) / 60, Math.abs(offset) % 60)))
    }

    /** The location SDK's broadcast of an entered fence (as SDKGeofenceTransitionReceiver sends it). */
    private fun enterFence(): Notification? {
        // The window spans 2020 to 2099, so only the hours and the daily rule decide whether a
        // notification appears.
        val detail = """{"startDateTime":"2020/01/01 00:00","endDateTime":"2099/12/31 23:59",
            "PushNotificationText":{"title":"Welcome to the stadium","body":"Today's match news is out."},
            "vkAction":{"type":"NEWS","url":"$newsUrl"}}"""
        val log = GeofenceEventLog(35.001, 135.001, 0.0, 0f, 10f, "fused", 0f, System.currentTimeMillis(), null,
            "android", null, 0, null, "event-1", Geofence.GEOFENCE_TRANSITION_ENTER,
            GeofenceEventDetail(35.001, 135.001, "Stadium gate", "stadium-gate", 101), "notification", detail)
        app.sendBroadcast(Intent(SDKGeofenceTransitionReceiver.ACTION_GEOFENCE).setPackage(app.packageName).putExtra("data", log))
        // About a second of main-looper passes with real sleeps, so work finishing off the main
        // thread can post before the read.
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
        // singleOrNull also gives null if more than one notification is posted.
        return shadowOf(manager).allNotifications.singleOrNull()
    }

    @Test
    fun anEnteredFenceInsideTheHoursNotifiesAndItsTapOpensTheNews() {
        clockAt(12)
        val notification = enterFence()!!
        assertEquals("geofence_channel_id", notification.channelId)
        assertEquals("Welcome to the stadium", notification.extras.getString(Notification.EXTRA_TITLE))

        val phone = Phone().launch(shadowOf(notification.contentIntent).savedIntent)
        val page = phone.foreground()
        assertEquals(WebActivity::class.java, page.javaClass)
        assertEquals(newsUrl, page.intent.getStringExtra("url"))
    }

    @Test
    fun theSameFenceNotifiesOnceADay() {
        clockAt(12)
        enterFence()!!
        // Cancelling removes the first notification, so a null below can only mean the second
        // broadcast posted nothing.
        manager.cancelAll() // the user dismisses it
        assertEquals(null, enterFence())
    }

    @Test
    fun noNotificationOutsideTheHours() {
        // 03:30 local time lies outside the notification hours.
        clockAt(3)
        assertTrue(enterFence() == null)
        clockAt(12) // the night's event was not counted as the day's one
        assertTrue(enterFence() != null)
    }
}
