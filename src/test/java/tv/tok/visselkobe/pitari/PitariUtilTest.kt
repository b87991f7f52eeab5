/*
 * Signs a user in, then has PitariUtil fetch experiments and waits for the data it hands its
 * observers. fetch registers an observer, starts the fetch through registerTokenListener, and
 * always removes the observer again. One test checks which head-news items and banner are served
 * and that the served content reaches the analytics collector. The other replays an app restart
 * through startManifestProviders while the experiments server fails, to see what the cached
 * experiments still serve.
 */
package tv.tok.visselkobe.pitari

import android.content.ContentProvider
import android.content.pm.PackageManager
import com.google.firebase.FirebaseApp
import com.valvilio.pitari.presentation.Pitari
import java.util.concurrent.atomic.AtomicReference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.json.JSONObject
import stubs.AnalyticsCollectorServer
import stubs.ExperimentsServer
import stubs.StubServer
import tv.tok.visselkobe.core.idsdk.IdsdkTool
import tv.tok.visselkobe.core.idsdk.SignInDevice

/** Experiments as the app fetches them after sign-in: IdsdkTool, the stand-ins. */
@RunWith(RobolectricTestRunner::class)
class PitariUtilTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Kept from setUp so tests can reach and replace its handlers by host name.
     */
    private lateinit var stubs: StubServer

    @Before
    fun setUp() {
        stubs = StubServer.start()
        SignInDevice.install()
        SignInDevice.signIn()
    }

    /** The app's next start: Android creates the manifest's providers again, highest initOrder first. */
    private fun startManifestProviders() {
        // Deleting every Firebase app except the default one lets the providers below create them
        // again, as a new process would.
        FirebaseApp.getApps(app).filter { it.name != FirebaseApp.DEFAULT_APP_NAME }.forEach { it.delete() } // a new process
        val providers = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers!!
        // Descending initOrder is the order Android creates providers in; each is created with its
        // own ProviderInfo, so its authority matches the manifest.
        for (info in providers.sortedByDescending { it.initOrder }) {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(Class.forName(info.name) as Class<ContentProvider>).create(info)
        }
    }

    /** What PitariUtil hands its observers after a fetch, as MainActivity starts it. */
    private fun fetch(): PitariUtil.PitariData {
        // An AtomicReference because the observer may be called on another thread than the test's.
        val seen = AtomicReference<PitariUtil.PitariData>()
        val observer = PitariUtil.PitariObserver { seen.set(it) }
        PitariUtil.addObserver(observer)
        // Cleared after the observer is added, so a value handed over on registration cannot end
        // the wait; only the fetch started below can.
        seen.set(null)
        try {
            PitariUtil.registerTokenListener()
            return SignInDevice.runUntil { seen.get() }
        } finally {
            // Removed even when the wait fails, so no observer carries over into the next fetch.
            PitariUtil.removeObserver(observer)
        }
    }

    @Test
    fun headNewsAndBannerOfTheExperimentsInTheirWindow() {
        val data = fetch()
        // pitari_app_headnews_03's experiment ended in 2021: it is fetched but not served
        assertEquals(listOf("Season tickets on sale", "Fan day at the stadium"), data.headNews.map { it.title })
        assertNull(Pitari.getInstance().getContent("pitari_app_headnews_03"))
        assertEquals("Club shop", data.adBanner!!.destinationTitle())
        // each content served is reported to analytics with its experiment
        val collector = stubs.handler("rat.example") as AnalyticsCollectorServer
        SignInDevice.runUntil {
            // Waits until an async event for pitari_app_header reports experiment 104; an event
            // for that content with another experiment keeps the wait going.
            collector.batches().flatten().map { JSONObject(it) }.firstOrNull {
                it.optString("etype") == "async" && it.getJSONObject("cp").optString("identifier") == "pitari_app_header"
            }?.takeIf { it.getJSONObject("cp").getInt("phxexperiment") == 104 }
        }
    }

    @Test
    fun cachedExperimentsServeWhileTheServerIsDown() {
        assertEquals(2, fetch().headNews.size)
        // From here on every experiments request is answered with 503.
        stubs.register("experiments.example") { StubServer.send(it, 503, "text/plain", "down") }
        try {
            startManifestProviders() // the app's next start
            // After the restart the fetch hands over no head news, yet the content cached by the
            // first fetch is still served by its id.
            assertTrue(fetch().headNews.isEmpty())
            assertTrue(Pitari.getInstance().getContent("pitari_app_headnews_01")!!.contains("Season tickets"))
        } finally {
            // Puts the normal experiments handler back even when an assertion above fails.
            stubs.register("experiments.example", ExperimentsServer())
        }
    }
}
