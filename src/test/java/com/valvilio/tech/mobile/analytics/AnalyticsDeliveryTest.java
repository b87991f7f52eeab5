/*
 * Tests the analytics SDK end to end. Each test starts the HTTP stub server and keeps the handler
 * for "rat.example", then drives the SDK through activities, direct tracking calls, the app's
 * tracker registry or a local broadcast. It then polls the events that handler has received. find
 * scans the received batches in arrival order, queuedRows reads the SDK's SQLite queue file
 * directly, and waitFor repeats a check every 100 ms for up to 60 s. The collector-down test swaps
 * the host's handler and puts the kept one back in a finally block.
 */
package com.valvilio.tech.mobile.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ListActivity;
import app.tracking.TrackEvent;
import app.tracking.Tracker;
import android.content.Context;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import org.robolectric.RuntimeEnvironment;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubs.AnalyticsCollectorServer;
import stubs.Phone;
import stubs.StubServer;
import tv.tok.visselkobe.AnalyticsEventTracker;

/** The analytics SDK as the manifest starts it, against the collector stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsDeliveryTest {

    /**
     * Server whose per-host handlers can be replaced with register; the queue test uses that to
     * refuse deliveries.
     */
    private StubServer stubs;
    private AnalyticsCollectorServer collector;

    @Before
    public void setUp() throws Exception {
        stubs = StubServer.start();
        // Kept so tests can read its batches() and cookies(), and so the queue test can register
        // it again after replacing it.
        collector = (AnalyticsCollectorServer) stubs.handler("rat.example");
        // The test never starts the SDK itself, so a non-null instance here means something
        // outside the test already started it.
        assertNotNull("the init provider starts the SDK", AnalyticsManager.instance());
    }

    @Test
    public void pageViewAndEventArriveInABatch() throws Exception {
        // Setting up an activity is enough to produce a page view whose pgn is the activity's
        // class name, which the last assertion checks.
        Robolectric.buildActivity(Activity.class).setup();
        // as PageViewTracker and AnalyticsEventTracker send a page view
        RatTracker.event("pv", Map.of("pgn", "Top_News", "target_ele", "News")).track();
        // an event through the app's tracker registry, as MainApplication registers it
        Tracker.TrackerRegistry.getDEFAULT().register(new AnalyticsEventTracker());
        // Registered before tracking, so this custom event passes through AnalyticsEventTracker;
        // the supplier's map is expected under the event's "cp" object.
        new TrackEvent.CustomEvent("_ticket_open", Map.of(), () -> Map.of("ticket", "T1")).track();

        // Both events are awaited in one condition because they may arrive in separate batches;
        // find runs again on every poll.
        waitFor(() -> find("pv", "pgn", "Top_News") != null && find("_ticket_open", null, null) != null);
        JSONObject pageView = find("pv", "pgn", "Top_News");
        // Both acc and aid are expected to be 1 on the page view.
        assertEquals(1, pageView.getInt("acc"));
        assertEquals(1, pageView.getInt("aid"));
        assertEquals("T1", find("_ticket_open", null, null).getJSONObject("cp").getString("ticket"));
        assertNotNull("the activity's visit is a page view", find("pv", "pgn", Activity.class.getName()));
    }

    @Test
    public void pageViewsAreStillTrackedAfterAnActivityIsRecreated() throws Exception {
        // recreate destroys and rebuilds the activity; the check is that a page view from a later,
        // different activity still arrives.
        Robolectric.buildActivity(Activity.class).setup().recreate();
        Robolectric.buildActivity(ListActivity.class).setup();

        waitFor(() -> find("pv", "pgn", ListActivity.class.getName()) != null);
    }

    @Test
    public void anEasyIdThatAnotherSdkBroadcastsGoesOutWithTheEvents() throws Exception {
        // sendBroadcastSync runs the receivers before returning, so the id is already set when the
        // next event is tracked.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcastSync(
                new Intent("com.valvilio.esd.sdk.events.user.easyid").putExtra("easyid", "E42"));
        new Event("_after_easy_id", Map.of()).track();

        waitFor(() -> find("_after_easy_id", null, null) != null);
        assertEquals("E42", find("_after_easy_id", null, null).getString("easyid"));
    }

    @Test
    public void eventsStayQueuedWhileTheCollectorIsDownAndGoOutOnTheNextDelivery() throws Exception {
        // Counts only requests carrying this test's event, so deliveries of other queued events
        // don't satisfy the wait.
        AtomicInteger refused = new AtomicInteger();
        stubs.register("rat.example", exchange -> {
            if (StubServer.body(exchange).contains("queued_while_down")) refused.incrementAndGet();
            // Every request is answered 503, whatever it carries.
            StubServer.send(exchange, 503, "text/plain", "down");
        });
        try {
            new Event("_queued_while_down", Map.of("n", "1")).track();
            waitFor(() -> refused.get() > 0);
            // After at least one refused delivery, exactly one queued row holds the event: it was
            // neither dropped nor stored twice.
            assertEquals(1, queuedRows("queued_while_down"));
        } finally {
            // Restores the collector even when an assertion above fails, so the wait below can
            // succeed and later requests are accepted.
            stubs.register("rat.example", collector);
        }
        // No delivery is triggered here; the SDK must retry by itself, and the row must then leave
        // the queue.
        waitFor(() -> find("_queued_while_down", null, null) != null);
        waitFor(() -> queuedRows("queued_while_down") == 0);
    }

    @Test
    public void aRunFromTheLauncherSendsItsBatchesWithTheRpCookie() throws Exception {
        Phone phone = new Phone();
        phone.launch(phone.launcherIntent());
        waitFor(() -> !collector.cookies().isEmpty());
        for (String cookie : collector.cookies()) {
            // Accepts an rp cookie at the start of the header or after a semicolon and optional
            // spaces, holding exactly 32 lowercase hex digits and followed by a semicolon or the
            // end; "xrp=…" does not match.
            assertTrue(cookie, cookie.matches("(^|.*;\\s*)rp=[0-9a-f]{32}(;.*|$)"));
        }
    }

    /** The first received event of that etype (and key = value, when given). */
    private JSONObject find(String etype, String key, String value) {
        for (List<String> batch : collector.batches()) {
            for (String raw : batch) {
                try {
                    JSONObject event = new JSONObject(raw);
                    // The key is compared only when given, so find(etype, null, null) matches on
                    // etype alone; the first match in arrival order wins.
                    if (etype.equals(event.optString("etype")) && (key == null || value.equals(event.optString(key)))) {
                        return event;
                    }
                } catch (Exception e) {
                    // Any batch entry that is not valid JSON fails the test, with the raw text as
                    // the message.
                    throw new AssertionError(raw, e);
                }
            }
        }
        // Null means not received yet; callers poll through waitFor rather than asserting at once.
        return null;
    }

    /** Rows of the SDK's SQLite queue whose payload contains the text. */
    private static int queuedRows(String text) {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                context.getDatabasePath("database_analytics").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            List<String> tables = new ArrayList<>();
            // Every table except android_metadata is counted, so the result does not depend on the
            // queue table's name; each table must have a parameters column.
            try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name != 'android_metadata'", null)) {
                while (c.moveToNext()) tables.add(c.getString(0));
            }
            int rows = 0;
            for (String table : tables) {
                try (Cursor c = db.rawQuery("SELECT parameters FROM " + table, null)) {
                    while (c.moveToNext()) if (c.getString(0).contains(text)) rows++;
                }
            }
            return rows;
        } finally {
            // Closed even when a query throws, since the database is reopened on every poll.
            db.close();
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Wall-clock deadline of 60 000 ms from the first call.
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            // The deadline is checked only after a false result, so a condition already true
            // returns at once.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(100);
        }
    }
}
