/*
 * Drives MatchClient against the streaming stub. Each test subscribes clients to match "M1",
 * changes data by POSTing forms to the stub's push endpoint, and polls the Recorder lists while
 * idling the main looper until the expected callback arrives. setUp sets AppState.appConfig and
 * AppState.matchName before any client exists. Item names pushed below, such as "match_M1_jp", end
 * with that same "jp".
 */
package tv.tok.visselkobe.soldanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.StubServer;
import tv.tok.visselkobe.AppConfig;
import tv.tok.visselkobe.AppState;

/** Live match data through SoldanorService and the push-streaming client, against stubs.StreamServer. */
@RunWith(RobolectricTestRunner.class)
public class SoldanorServiceTest {

    /**
     * Shared by all tests and counting up from 100, so each pushed score or event id differs from
     * anything pushed before. An await therefore can't pass on a value left over from an earlier
     * test.
     */
    private static final AtomicInteger unique = new AtomicInteger(100);

    private Application app;

    /** Records what the service pushes to one match client. */
    private static class Recorder extends MatchListener.MatchListenerAdapter {
        /**
         * The await lambdas read these lists between looper idles while the callbacks add to them.
         */
        final List<Match> matches = new CopyOnWriteArrayList<>();
        final List<MatchEvent[]> events = new CopyOnWriteArrayList<>();

        /**
         * Null until the first onMatch arrives.
         */
        Match last() { return matches.isEmpty() ? null : matches.get(matches.size() - 1); }

        /**
         * Looks only at the newest events array, so an id counts only if the latest delivery
         * contains it.
         */
        boolean hasEvent(String id) {
            if (events.isEmpty()) return false;
            for (MatchEvent event : events.get(events.size() - 1)) {
                if (id.equals(event.eventId)) return true;
            }
            return false;
        }

        @Override public void onMatch(Match match) { matches.add(match); }
        @Override public void onHomePlayers(MatchPlayer[] players) {}
        @Override public void onAwayPlayers(MatchPlayer[] players) {}
        @Override public void onComments(MatchComment[] comments) {}
        @Override public void onEvents(MatchEvent[] list) { events.add(list); }
    }

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        AppState.appConfig = AppConfig.fromContext(app);
        AppState.matchName = "jp";
    }

    /**
     * Checks the condition, then idles the main looper so posted callbacks run, then sleeps 20 ms.
     * After 20 s it fails with the description.
     */
    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Gives the stand-in an update (or another request) as a test or run does. */
    private static String server(String path, String form) throws Exception {
        // Posts the form to the push stub and returns the trimmed response body. The drop test
        // checks that this body starts with "OK,".
        HttpURLConnection connection = (HttpURLConnection) new URL("https://push.club.example/" + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
    }

    private Recorder subscribe(MatchClient[] holder) throws Exception {
        Recorder recorder = new Recorder();
        // The holder array hands the MatchClient back to the caller for disconnect, while the
        // method itself returns the Recorder.
        holder[0] = new MatchClient(app, "M1", recorder);
        holder[0].connect();
        // A snapshot for some other match would not end the wait, only one whose matchKey is "M1".
        await("the match snapshot", () -> recorder.last() != null && "M1".equals(recorder.last().matchKey));
        return recorder;
    }

    @Test
    public void subscriberGetsTheSnapshotThenPushedUpdates() throws Exception {
        Recorder recorder = subscribe(new MatchClient[1]);
        assertEquals("River Rovers", recorder.last().homeName);

        // A fresh value, such as "101" on the first use of the counter.
        String score = String.valueOf(unique.incrementAndGet());
        server("push", "item=match_M1_jp&homeScore2=" + score);
        await("the pushed score", () -> score.equals(recorder.last().homeScore));
    }

    @Test
    public void unsubscribedClientGetsNoMoreUpdates() throws Exception {
        MatchClient[] first = new MatchClient[1];
        Recorder gone = subscribe(first);
        Recorder staying = subscribe(new MatchClient[1]);
        first[0].disconnect();
        // Counted after disconnect, so anything added later would show up as a difference.
        int seen = gone.matches.size();

        String score = String.valueOf(unique.incrementAndGet());
        server("push", "item=match_M1_jp&awayScore2=" + score);
        // The staying client's receipt shows the update has gone out. The extra idle then flushes
        // any callback still pending before the count is checked.
        await("the update for the client still subscribed", () -> score.equals(staying.last().awayScore));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(seen, gone.matches.size());
    }

    @Test
    public void afterTheServerDropsTheConnectionSubscriptionsAndStatsComeBack() throws Exception {
        Recorder recorder = subscribe(new MatchClient[1]);
        // Waits for the events snapshot as well, so the match count taken next is settled before
        // the connection drops.
        await("the events snapshot", () -> recorder.hasEvent("E1"));
        int seen = recorder.matches.size();

        // Asks the stub to end the current session.
        assertTrue(server("drop", "").startsWith("OK,"));
        // the match table is subscribed again on the new session and sends its snapshot anew
        await("the match after reconnecting", () -> recorder.matches.size() > seen);

        // An id such as "E103", taken from the same counter and used as both the key and the id.
        String id = "E" + unique.incrementAndGet();
        server("push", "item=matchevents_M1_jp&key=" + id + "&id=" + id
                + "&sortabletime=60&time=60&type=goal&player1=Vale&side=away");
        await("an event pushed after reconnecting", () -> recorder.hasEvent(id));
    }
}
