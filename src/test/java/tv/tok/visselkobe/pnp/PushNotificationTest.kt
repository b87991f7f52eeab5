/*
 * Tests the app's messaging service by handing it messages and reading the notifications it posts
 * through Robolectric's NotificationManager shadow. setUp starts the stub server, grants the
 * notification permission and stores 3 under a preferences key. The stored value is written with
 * commit so it is in place before any service runs. deliver creates a fresh service per message
 * and waits until exactly one notification exists. The tap test replays the Intent wrapped by the
 * notification's content PendingIntent in a Phone and checks the foreground activity and its url
 * extra.
 */
package tv.tok.visselkobe.pnp

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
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
import tv.tok.visselkobe.AppState
import tv.tok.visselkobe.core.idsdk.SignInDevice
import tv.tok.visselkobe.ui.activities.WebActivity

/**
 * Push notifications as the messaging host delivers them to the app's messaging service, and their
 * tap as the system sends the notification's PendingIntent, for a returning guest (Japanese phone).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "ja")
class PushNotificationTest {
    /**
     * Getters, so each access reads the current application and its NotificationManager.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val manager get() = app.getSystemService(NotificationManager::class.java)!!

    @Before
    fun setUp() {
        StubServer.start()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        AppState.getPreferences(app).edit().putInt("rakuten.login.guest_countdown", 3).commit()
    }

    /** The messaging host hands a message to the app's messaging service; the notification it posts. */
    private fun deliver(data: Map<String, String>): Notification {
        // create() runs the service's onCreate before the message is handed over.
        val service = Robolectric.buildService(MyPushMessageService::class.java).create().get()
        service.onMessageReceived(RemoteMessage.Builder("sender@fcm.example").setData(data)
            .setCollapseKey("key-" + System.nanoTime()).build())
        // singleOrNull gives null for zero or several notifications, so the wait ends only when
        // exactly one is posted.
        return SignInDevice.runUntil { shadowOf(manager).allNotifications.singleOrNull() }
    }

    @Test
    fun aNewsPushPostsANotificationWhoseTapOpensTheNews() {
        val url = "https://app.club.example/news/7"
        val notification = deliver(mapOf("title" to "Match news", "message" to "Read the report",
            "vk_action" to """{"type":"news","url":"$url"}"""))
        assertEquals("visselkobe.general", notification.channelId)
        assertEquals("Match news", notification.extras.getString(Notification.EXTRA_TITLE))

        // savedIntent is the Intent the PendingIntent wraps; launching it in Phone plays the role
        // of the tap.
        val phone = Phone().launch(shadowOf(notification.contentIntent).savedIntent)
        val page = phone.foreground()
        assertEquals(WebActivity::class.java, page.javaClass)
        assertEquals(url, page.intent.getStringExtra("url"))
    }

    @Test
    fun theServiceReleasesItsReceiverWhenTheSystemStopsIt() {
        // The controller is kept so destroy() can drive the service through onDestroy.
        val service = Robolectric.buildService(MyPushMessageService::class.java).create()
        service.get().onMessageReceived(RemoteMessage.Builder("sender@fcm.example")
            .setData(mapOf("title" to "Match news", "message" to "Read the report")).build())
        service.destroy()
        // Only receivers whose class is named DarkModeReceiver are compared, so an empty list
        // means none stays registered after destroy.
        assertEquals(emptyList<String>(), shadowOf(app).registeredReceivers
            .map { it.broadcastReceiver.javaClass.simpleName }.filter { it == "DarkModeReceiver" })
    }

    @Test
    fun aRichPushIsDrawnFromItsTemplate() {
        // Banner and extended sections each name a template id and carry content for text_01.
        val template = """{"banner":{"id":"template_banner_01","text_01":{"content":"Kick-off"}},
            "extended":{"id":"template_extended_01","text_01":{"content":"Kick-off at 14:00"}}}"""
        val notification = deliver(mapOf("title" to "Kick-off", "_rich_template" to template))
        // The banner template becomes contentView and the extended one bigContentView, using the
        // _v_12 layout.
        assertEquals(com.valvilio.tech.mobile.push.R.layout.push_template_banner_01, notification.contentView.layoutId)
        assertEquals(com.valvilio.tech.mobile.push.R.layout.push_template_extended_01_v_12, notification.bigContentView.layoutId)
    }

    @Test
    fun aRichPushWhoseStyledTextHasNoContentIsStillPosted() {
        // text_01 in the banner has a style but no content; the notification must still be posted
        // with the banner layout.
        val template = """{"banner":{"id":"template_banner_01","text_01":{"style":"bold"}},
            "extended":{"id":"template_extended_01","text_01":{"content":"Kick-off at 14:00"}}}"""
        val notification = deliver(mapOf("title" to "Kick-off", "_rich_template" to template))
        assertEquals(com.valvilio.tech.mobile.push.R.layout.push_template_banner_01, notification.contentView.layoutId)
    }
}
