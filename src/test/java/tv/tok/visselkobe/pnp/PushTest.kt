/*
 * Tests push registration and the push settings screen against the PushServer handler for
 * "services.example". setUp installs SignInDevice, grants the notification permission, sets
 * AppState.appConfig and initializes IdsdkTool, blocking until its ready callback fires, all
 * before any test body runs. Tokens go in through the messaging service's onNewToken, and each
 * test polls server.device(token) with SignInDevice.runUntil. Each runUntil lambda returns null to
 * keep waiting and a value to stop, which the takeIf calls provide. unregisterAgainst wraps the
 * PushServer so only the unregister call gets a chosen answer.
 */
package tv.tok.visselkobe.pnp

import android.Manifest
import android.content.Intent
import android.widget.Switch
import androidx.fragment.app.FragmentActivity
import java.util.concurrent.atomic.AtomicBoolean
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.Phone
import stubs.PushServer
import stubs.SignInServer
import stubs.StubServer
import tv.tok.visselkobe.AppConfig
import tv.tok.visselkobe.AppState
import tv.tok.visselkobe.R
import tv.tok.visselkobe.core.idsdk.IdsdkTool
import tv.tok.visselkobe.core.idsdk.SignInDevice
import tv.tok.visselkobe.ui.activities.PushSettingsActivity

/** Push registration and push settings, as the manifest starts the push SDK, against the push stand-in. */
@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Assigned in setUp before every test.
     */
    private lateinit var server: PushServer

    @Before
    fun setUp() {
        server = StubServer.start().handler("services.example") as PushServer
        SignInDevice.install()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        AppState.appConfig = AppConfig.fromContext(app) // as MainApplication sets it
        val ready = AtomicBoolean()
        IdsdkTool.initialize(app, OkHttpClient(), "test-agent") { ready.set(true) }
        // takeIf turns false into null, so runUntil waits until the ready callback has run.
        SignInDevice.runUntil { ready.get().takeIf { it } }
    }

    /** The messaging host hands the device's token to the app's messaging service. */
    private fun deliverToken(token: String) =
        Robolectric.buildService(MyPushMessageService::class.java).create().get().onNewToken(token)

    /** A new token registers the device as a guest (MyPushMessageService.onNewToken). */
    private fun registerGuest(token: String): PushServer.Device {
        deliverToken(token)
        // Waits until the server has a record for the token and marks it registered.
        return SignInDevice.runUntil { server.device(token)?.takeIf { it.registered } }
    }

    /** Logs out as SessionCleaner does while the push server gives the unregister call [answer]. */
    private fun unregisterAgainst(answer: (com.sun.net.httpserver.HttpExchange) -> Unit) {
        val stubs = StubServer.start()
        // Paths containing "unregister" get the test's answer; all other requests still reach the
        // PushServer.
        stubs.register("services.example") { exchange ->
            if (exchange.requestURI.path.contains("unregister")) answer(exchange) else server.handle(exchange)
        }
        try {
            val finished = AtomicBoolean()
            PnpUtil.unregister(app) { finished.set(true) }
            // Ends only when the unregister callback runs, so a path that never calls it makes the
            // test fail by waiting.
            SignInDevice.runUntil { finished.get().takeIf { it } }
        } finally {
            // Puts the plain PushServer back even if the wait fails.
            stubs.register("services.example", server)
        }
    }

    @Test
    fun aNewTokenRegistersTheDeviceAsAGuest() {
        val device = registerGuest("token-guest")
        // A guest device's owner is "nonmember:" followed by the app_id string.
        assertEquals("nonmember:" + app.getString(R.string.app_id), device.owner)
        // The guest's userId is 32 characters long.
        assertEquals(32, device.userId.length)
    }

    @Test
    fun afterALoginTheDeviceIsRegisteredForTheMember() {
        registerGuest("token-member")
        val tool = IdsdkTool.getInstance()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        tool.login(activity) { }
        // browse and deliver finish the sign-in flow started by login, after which isLoggedIn is
        // awaited.
        val (flow, location) = SignInDevice.browse(activity)
        SignInDevice.deliver(flow, location)
        SignInDevice.runUntil { tool.isLoggedIn.takeIf { it } }
        PnpUtil.registerLogin(app)
        // The guest record from registerGuest is already registered, so the wait also requires a
        // "member:" owner.
        val device = SignInDevice.runUntil { server.device("token-member")?.takeIf { it.registered && it.owner.startsWith("member:") } }
        assertEquals("member:" + SignInServer.SUBJECT, device.owner)
    }

    @Test
    fun aCategoryTurnedOffIsKeptByTheServerAndShownOnReopening() {
        deliverToken("token-settings")
        val phone = Phone().launch(Intent(app, PushSettingsActivity::class.java)) // the screen loads a second after it starts
        val news = phone.foreground().requireViewById<Switch>(R.id.news_switch)
        // the device has no deny types yet: the app accepts every category, then shows them
        SignInDevice.runUntil { server.device("token-settings")?.denyTypes?.takeIf { it.size == 3 } }
        // Waits for the switch to show on, so the click below turns it off.
        SignInDevice.runUntil { news.isChecked.takeIf { it } }
        news.performClick()
        // After the click, the NEWS deny type becomes 1 while MATCHAREA stays 0.
        SignInDevice.runUntil { server.device("token-settings")!!.denyTypes["push_type_NEWS"]?.takeIf { it == 1 } }
        assertEquals(0, server.device("token-settings")!!.denyTypes["push_type_MATCHAREA"])
        phone.foreground().finish()

        // A fresh screen has to read the saved state back from the server.
        val again = phone.launch(Intent(app, PushSettingsActivity::class.java)).foreground()
        val loading = again.requireViewById<android.view.View>(R.id.settings_loading)
        // Switch states are read only after the loading view is hidden, so they show loaded
        // values.
        SignInDevice.runUntil { (loading.visibility != android.view.View.VISIBLE).takeIf { it } }
        assertFalse(again.requireViewById<Switch>(R.id.news_switch).isChecked)
        assertTrue(again.requireViewById<Switch>(R.id.match_area_switch).isChecked)
        assertTrue(again.requireViewById<Switch>(R.id.manual_switch).isChecked)
    }

    @Test
    fun backFromTheSystemSettingsWithNotificationsStillOffTheScreenIsNotLeftLoading() {
        // With the permission denied, the pause, stop, restart and resume sequence acts as a
        // return from system settings.
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val screen = Robolectric.buildActivity(PushSettingsActivity::class.java).setup()
        screen.pause().stop().restart().start().resume()
        assertEquals(android.view.View.GONE, screen.get().requireViewById<android.view.View>(R.id.settings_loading).visibility)
    }

    @Test
    fun anExpiredAccessTokenStillEndsTheUnregister() {
        registerGuest("token-expired")
        // The 401 invalid_token answer must still lead to the unregister callback, or
        // unregisterAgainst would not return.
        unregisterAgainst { StubServer.send(it, 401, "application/json",
            """{"error":"invalid_token","error_description":"The access token has expired"}""") }
        // The PushServer never saw the unregister request, so its record stays registered.
        assertTrue(server.device("token-expired")!!.registered)
    }
}
