package tv.tok.visselkobe.pnp

import android.Manifest
import android.content.ContentProvider
import android.content.Context
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.widget.Switch
import com.google.firebase.FirebaseApp
import java.time.Duration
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
import stubs.PushServer
import stubs.StubServer
import tv.tok.visselkobe.R
import tv.tok.visselkobe.core.idsdk.IdsdkTool
import tv.tok.visselkobe.core.idsdk.SignInDevice
import tv.tok.visselkobe.ui.activities.PushSettingsActivity

/** Push registration and push settings, as the manifest starts the push SDK, against the push stand-in. */
@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var server: PushServer

    @Before
    fun setUp() {
        server = StubServer.start().handler("services.example") as PushServer
        SignInDevice.install()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5a1d2c3b4e5f6a7b") // the device's id
        startManifestProviders()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val ready = AtomicBoolean()
        IdsdkTool.initialize(app, OkHttpClient(), "test-agent") { ready.set(true) }
        SignInDevice.runUntil { ready.get().takeIf { it } }
    }

    /**
     * The host's part: a new process (no Firebase app yet) creates the manifest's providers, highest
     * initOrder first. The test JVM keeps its own uncaught-exception handler (Crashlytics' would end it).
     */
    private fun startManifestProviders() {
        FirebaseApp.clearInstancesForTest()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        val providers = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers!!
        for (info in providers.sortedByDescending { it.initOrder }) {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(Class.forName(info.name) as Class<ContentProvider>).create(info)
        }
        Thread.setDefaultUncaughtExceptionHandler(handler)
    }

    /** The messaging host's part: it hands the device's token to the app. */
    private fun deliverToken(token: String) {
        app.getSharedPreferences("${app.packageName}.push", Context.MODE_PRIVATE).edit()
            .putString("fcm.current_token", token).apply()
    }

    @Test
    fun aGuestDeviceRegistersWithItsTokenAndStoredDeviceId() {
        deliverToken("token-guest")
        PnpUtil.register2(app)
        val device = SignInDevice.runUntil { server.device("token-guest")?.takeIf { it.registered } }
        assertEquals("nonmember:" + app.getString(R.string.app_id), device.owner)
        assertEquals(32, device.userId.length)
    }

    @Test
    fun aCategoryTurnedOffIsKeptByTheServerAndShownOnReopening() {
        deliverToken("token-settings")
        val first = Robolectric.buildActivity(PushSettingsActivity::class.java).setup()
        val news = first.get().requireViewById<Switch>(R.id.news_switch)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // the screen loads a second after it starts
        // the device has no deny types yet: the app accepts every category, then shows them
        SignInDevice.runUntil { server.device("token-settings")?.denyTypes?.takeIf { it.size == 3 } }
        SignInDevice.runUntil { news.isChecked.takeIf { it } }
        news.performClick()
        SignInDevice.runUntil { server.device("token-settings")!!.denyTypes["push_type_NEWS"]?.takeIf { it == 1 } }
        assertEquals(0, server.device("token-settings")!!.denyTypes["push_type_MATCHAREA"])
        first.pause().stop().destroy()

        val again = Robolectric.buildActivity(PushSettingsActivity::class.java).setup().get()
        val loading = again.requireViewById<android.view.View>(R.id.settings_loading)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        SignInDevice.runUntil { (loading.visibility != android.view.View.VISIBLE).takeIf { it } }
        assertFalse(again.requireViewById<Switch>(R.id.news_switch).isChecked)
        assertTrue(again.requireViewById<Switch>(R.id.match_area_switch).isChecked)
        assertTrue(again.requireViewById<Switch>(R.id.manual_switch).isChecked)
    }
}
