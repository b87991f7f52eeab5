/*
 * Drives the match header with its tabbed pages, and the match detail card, against the stub
 * server, then posts push messages and waits for the new values to show. setUp starts the server,
 * creates the default FirebaseApp only when none exists yet, and fills the static AppState fields
 * before any view is built. Each test attaches a view, starts its updates, waits through await for
 * the first load, pushes a change through push, waits again for it to show, and finally stops the
 * updates.
 */
package app.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;
import tv.tok.visselkobe.AppConfig;
import tv.tok.visselkobe.AppState;
import tv.tok.visselkobe.R;
import tv.tok.visselkobe.core.idsdk.SignInDevice;
import tv.tok.visselkobe.core.ui.AppLanguageMapper;
import tv.tok.visselkobe.core.ui.IdentityStringResolver;
import tv.tok.visselkobe.core.ui.TranslationListener;

/** The match screen's tabs view, fed by the streaming stand-in (stubs.StreamServer). */
@RunWith(RobolectricTestRunner.class)
public class MatchViewTest {

    private FragmentActivity activity;

    /** A language mapper with no map loaded: keys show as they are. */
    private static final AppLanguageMapper NO_MAP = new AppLanguageMapper() {
        // Calls the listener synchronously during binding, so the view has its resolver before any
        // data arrives.
        @Override public void bindLife(LifecycleOwner owner, TranslationListener listener) {
            listener.apply(IdentityStringResolver.Instance);
        }

        // Returning a plain value instead of the coroutine-suspended marker tells the Kotlin
        // caller that this suspend call finished at once, with no map fetched.
        @Override public Object refreshMap(boolean forceUpdate, Continuation<? super Unit> continuation) {
            return Unit.INSTANCE;
        }
    };

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // what the Firebase libraries' merged manifest entries give on a device (page views set crash keys)
        if (FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty()) {
            SignInDevice.INSTANCE.registerFirebaseComponents();
            FirebaseApp.initializeApp(RuntimeEnvironment.getApplication(), new FirebaseOptions.Builder()
                    .setApplicationId("1:1:android:1").setProjectId("test").setApiKey("test").build());
        }
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar);
        AppState.appConfig = AppConfig.fromContext(activity.getApplication());
        AppState.matchName = "jp";
    }

    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Posts the form to the push endpoint. The request completes only when the response is read,
     * so the server has answered before the caller starts waiting.
     */
    private static void push(String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("https://push.club.example/push").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        connection.getInputStream().readAllBytes();
    }

    @Test
    public void pushedScoreShowsInTheHeader() throws Exception {
        MatchView view = new MatchView(activity, activity.getSupportFragmentManager(), "M1", NO_MAP, activity);
        activity.setContentView(view);
        view.startUpdates();
        TextView score = activity.findViewById(R.id.matchBarScore);
        // Waiting on the home name rather than on the score confirms that the first load reached
        // the header before any score is compared.
        await("the match header", () -> "River Rovers".equals(
                ((TextView) activity.findViewById(R.id.matchBarHomeName)).getText().toString()));
        // the lineups, commentary and report pages once the match date is known
        assertEquals(3, ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.viewPager)).getAdapter().getCount());

        // The item value joins the match id M1 with the AppState.matchName set in setUp. The
        // header is then expected to show 7 for the home side and 0 for the away side.
        push("item=match_M1_jp&homeScore2=7");
        await("the pushed score", () -> score.getText().toString().equals("7 - 0"));
        view.stopUpdates();
    }

    @Test
    public void detailCardShowsAMatchWithoutStats() throws Exception {
        MatchDetailView view = new MatchDetailView(activity, "M2", NO_MAP, activity);
        activity.setContentView(view);
        view.subscribe();
        await("the detail card", () -> "Lake City".equals(
                ((TextView) activity.findViewById(R.id.awayTeamName)).getText().toString()));
        assertEquals("Harbour Stadium", ((TextView) activity.findViewById(R.id.stadium)).getText().toString());
        // Uses the same item scheme as the score push, with M2; the new stadium name must replace
        // the one from the first load.
        push("item=match_M2_jp&stadium=River Park");
        await("the pushed stadium", () -> "River Park".equals(((TextView) activity.findViewById(R.id.stadium)).getText().toString()));
        view.unsubscribe();
    }
}
