/*
 * Renders the fixtures list and the standings pager inside a Robolectric activity and checks the
 * rows they build from the stub server's data. Each test creates a view, attaches it through show,
 * starts its loading, polls with await until the expected text appears, and then stops the view.
 * setUp must run first. It starts the server and fills the static AppState fields, which outlive a
 * single test, so each test begins from the same values. texts flattens a view tree into its
 * displayed strings, and both tests search that list.
 */
package app.competitions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleKt;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;
import tv.tok.visselkobe.AppConfig;
import tv.tok.visselkobe.AppState;
import tv.tok.visselkobe.R;

/** The competitions screen's two tabs, fed by the streaming stand-in (stubs.StreamServer). */
@RunWith(RobolectricTestRunner.class)
public class CompetitionsViewsTest {

    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Material components need a MaterialComponents theme on their context when they are
        // inflated, so the theme is set before any view is created.
        activity.setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar);
        AppState.appConfig = AppConfig.fromContext(activity.getApplication());
        AppState.matchName = "jp";
        AppState.selectedTeam = "";
    }

    /**
     * Polls for up to 20 seconds. Each pass runs the main looper's queued work so posted results
     * reach the views, then sleeps 20 ms so background loading can advance. If the condition is
     * still false after the deadline, the test fails with the given label.
     */
    static void await(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Walks the tree depth-first and collects TextView text in child order, so indexes in the
     * result follow layout order; any other leaf view adds nothing.
     */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    private void show(View view) {
        LinearLayout root = new LinearLayout(activity);
        // A fixed size of 1080 by 1800 pixels gives the view a definite area in which to lay out
        // its rows.
        root.addView(view, new LinearLayout.LayoutParams(1080, 1800));
        activity.setContentView(root);
    }

    @Test
    public void fixturesTabListsTheFixtures() throws Exception {
        FixturesView fixtures = new FixturesView(activity);
        show(fixtures);
        fixtures.startLoading(LifecycleKt.getCoroutineScope(activity.getLifecycle()));
        await("the fixtures rows", () -> texts(fixtures).contains("Lake City"));
        assertTrue(texts(fixtures).contains("Port Town"));
        fixtures.stopSubscription();
    }

    @Test
    public void standingsShowEachTeamsPointsUnderThePointsHeading() throws Exception {
        CompetitionPagerView standings = new CompetitionPagerView(activity);
        show(standings);
        standings.start();
        // the first page (the league); the pager loads the next one beside it
        ViewGroup pager = activity.findViewById(R.id.competitions_pager);
        await("the standings rows", () -> pager.getChildCount() > 0 && pager.getChildAt(0).findViewById(R.id.standingsRow) != null);

        ViewGroup heading = pager.getChildAt(0).findViewById(R.id.standingsHeading);
        // indexOf counts only the heading's text cells. If the points label were at index 3, the
        // row's child at index 5 must be the points cell. A missing label gives -1, so the check
        // would land on the row's second child.
        int column = texts(heading).indexOf(activity.getString(R.string.standings_points));
        ViewGroup row = pager.getChildAt(0).findViewById(R.id.standingsRow);
        // the heading's first two cells span the row's zone, position, logo and name cells
        assertEquals("Port Town", ((TextView) row.findViewById(R.id.standingsName)).getText().toString());
        assertEquals("4", ((TextView) row.getChildAt(column + 2)).getText().toString());
        assertEquals(R.id.standingsPoints, row.getChildAt(column + 2).getId());
        standings.stop();
    }
}
