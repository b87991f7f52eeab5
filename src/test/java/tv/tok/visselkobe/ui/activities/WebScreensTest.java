package tv.tok.visselkobe.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.tok.visselkobe.AppConfig;
import tv.tok.visselkobe.AppState;
import tv.tok.visselkobe.R;
import tv.tok.visselkobe.core.idsdk.SignInDevice;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    /** What the app's start and the Firebase libraries' merged manifest entries and start-up provider give on a device. */
    @Before
    public void setUp() {
        AppState.appConfig = AppConfig.fromContext(RuntimeEnvironment.getApplication());
        if (FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty()) {
            SignInDevice.INSTANCE.registerFirebaseComponents();
            FirebaseApp.initializeApp(RuntimeEnvironment.getApplication(), new FirebaseOptions.Builder()
                    .setApplicationId("1:1:android:1").setProjectId("test").setApiKey("test").build());
        }
    }

    static WebView innerWebView(Activity activity) {
        ViewGroup shared = activity.findViewById(R.id.webView);
        return (WebView) ((ViewGroup) shared.getChildAt(0)).getChildAt(0);
    }

    @Test
    public void inAppBrowserLoadsItsUrlAndHandsOnAppLinksAndShares() {
        Intent start = WebActivity.createIntent(RuntimeEnvironment.getApplication(),
                "https://app.club.example/media/club/page.html", "Page", true);
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, start).setup().get();
        WebView web = innerWebView(activity);
        assertEquals("https://app.club.example/media/club/page.html", shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();

        client.onPageFinished(web, "https://app.club.example/media/club/page.html");
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:navigator.share = "));
        assertTrue(client.shouldOverrideUrlLoading(web, "vkbridge://share/"
                + Uri.encode("{\"title\":\"t\",\"url\":\"https://app.club.example/news/1\"}")));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://app.club.example/news/1", share.getStringExtra(Intent.EXTRA_TEXT));

        assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=com.example.pay"));
        assertEquals(Uri.parse("market://details?id=com.example.pay"), shadowOf(activity).getNextStartedActivity().getData());

        assertTrue(client.shouldOverrideUrlLoading(web,
                "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;action=android.intent.action.VIEW;end"));
        Intent app = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("zxing://scan/"), app.getData());
        assertEquals("com.example.scanner", app.getPackage());
        assertEquals(Intent.ACTION_VIEW, app.getAction());
        assertTrue(!client.shouldOverrideUrlLoading(web, "https://app.club.example/next.html"));
    }
}
