package com.valvilio.pitari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.provider.Settings;
import com.valvilio.pitari.presentation.Pitari;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import stubs.SignInServer;
import stubs.StubServer;

/** The experiments SDK as the manifest starts it, against the experiments stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ExperimentsFetchTest {

    private StubServer stubs;
    private String exchangeToken;

    @Before
    public void setUp() throws Exception {
        stubs = StubServer.start();
        Context app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1d2c3b4e5f6a7b");
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), internet);
        startManifestProviders();
        exchangeToken = "xt-test";
        ((SignInServer) stubs.handler("login.club.example")).exchangeTokens.put(exchangeToken, SignInServer.SUBJECT + " pitari");
    }

    @SuppressWarnings("unchecked")
    private static void startManifestProviders() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        Arrays.sort(providers, (a, b) -> Integer.compare(b.initOrder, a.initOrder));
        for (ProviderInfo info : providers) {
            Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(info.name)).create(info);
        }
    }

    /** Fetches through the access-token call; the listener's outcome, or null on a timeout. */
    private Throwable fetch() throws Exception {
        AtomicReference<Throwable> outcome = new AtomicReference<>();
        Pitari.getInstance().setExperimentTypeToFetch(Pitari.ExperimentStatus.RUNNING);
        Pitari.getInstance().fetchExperimentsViaAccessToken(exchangeToken, null, 0, true,
                (ok, error) -> outcome.set(ok ? new Throwable("ok") : error));
        long end = System.currentTimeMillis() + 20_000;
        while (outcome.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return outcome.get();
    }

    @Test
    public void fetchedExperimentsServeHeadNewsAndBanner() throws Exception {
        assertEquals("ok", fetch().getMessage());
        assertEquals("Season tickets on sale",
                new JSONObject(Pitari.getInstance().getContent("pitari_app_headnews_01")).getString("title"));
        assertEquals("Club shop",
                new JSONObject(Pitari.getInstance().getContent("pitari_app_header")).getString("destinationTitle"));
    }

    @Test
    public void experimentOutsideItsWindowIsNotServed() throws Exception {
        assertEquals("ok", fetch().getMessage());
        assertNull(Pitari.getInstance().getContent("pitari_app_headnews_03"));
    }

    @Test
    public void cachedExperimentsServeWhileTheServerIsDown() throws Exception {
        assertEquals("ok", fetch().getMessage());
        stubs.register("experiments.example", exchange -> StubServer.send(exchange, 503, "text/plain", "down"));
        try {
            startManifestProviders();
            assertFalse("ok".equals(fetch().getMessage()));
            assertTrue(Pitari.getInstance().getContent("pitari_app_headnews_02").contains("Fan day"));
        } finally {
            stubs.register("experiments.example", new stubs.ExperimentsServer());
        }
    }
}
