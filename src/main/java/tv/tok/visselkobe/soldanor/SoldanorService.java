/*
 * Keeps a push-server connection and turns its tables into sorted arrays for bound clients. The
 * data table's language list picks a competition string, and that string names the matches, news,
 * fixtures, player-card, per-match and per-standings tables. Each table listener keeps rows by key
 * and holds them back until its snapshot ends. It then rebuilds a sorted array under getLock(),
 * compares it with the last published one, and on a change stores it, writes it to SoldanorCache
 * and posts one callback per listener to the main Handler. The binder registers listeners, replays
 * cached arrays to them at once, and starts or drops subscriptions on short-lived threads.
 */
package tv.tok.visselkobe.soldanor;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.URLUtil;

import com.soldanor.ls_client.ConnectionInfo;
import com.soldanor.ls_client.ConnectionListener;
import com.soldanor.ls_client.ExtendedTableInfo;
import com.soldanor.ls_client.HandyTableListener;
import com.soldanor.ls_client.LSClient;
import com.soldanor.ls_client.PushConnException;
import com.soldanor.ls_client.PushServerException;
import com.soldanor.ls_client.SubscribedTableKey;
import com.soldanor.ls_client.UpdateInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.tok.visselkobe.AppState;
import tv.tok.visselkobe.ThemeIds;
import tv.tok.visselkobe.utils.ComparatorFactory;
import tv.tok.visselkobe.utils.StringUtils;

/**
 * Bound service that holds one Soldanor connection, caches the latest data of each table, and
 * fans updates out to registered listeners. It connects when the first listener registers and
 * stops itself 15 seconds after the last counted listener leaves.
 */
public class SoldanorService extends Service {

    private static final String TAG = "VK.LSService";

    /**
     * Shared logic for the home and away lineup tables of one match: rows keyed by the server key,
     * published as one array sorted by sequence. Subclasses choose which MatchState array they
     * compare against and store into, which cache key they write, and which MatchListener callback
     * they call.
     */
    private abstract class MatchPlayersHandler implements HandyTableListener {

        /**
         * The match this handler feeds; publishPlayers reads its listeners and the subclasses read
         * and write its player arrays.
         */
        MatchState state;

        /**
         * Current rows keyed by the update's key field; UPDATE and ADD replace the whole row for a
         * key, DELETE removes it.
         */
        private Map<String, MatchPlayer> playersByKey;
        /**
         * True from reset until onSnapshotEnd, so the initial rows are gathered silently and
         * published once rather than once per row.
         */
        private boolean snapShotPending;

        protected abstract boolean hasChanged(MatchPlayer[] players);

        protected abstract void dispatchPlayers(MatchListener matchListener, MatchPlayer[] players)
                throws RemoteException;

        protected abstract void storePlayers(MatchPlayer[] players);

        /**
         * Runs from the constructor and from onUnsubscrAll, so a new subscription on the same
         * handler starts with no rows and a pending snapshot.
         */
        private void reset() {
            playersByKey = new HashMap<>();
            snapShotPending = true;
        }

        private MatchPlayer[] buildSortedPlayers() {

            // Copies the map values in HashMap iteration order; only the sort below makes the
            // order meaningful.
            MatchPlayer[] sorted = new MatchPlayer[playersByKey.size()];
            int i = 0;

            for (MatchPlayer player : playersByKey.values()) {
                sorted[i++] = player;
            }

            // Ascending by sequence. Arrays.sort on objects is stable, so rows sharing a sequence
            // keep the map's iteration order, which can differ between rebuilds and then count as
            // a change.
            Arrays.sort(sorted, ComparatorFactory.comparingBy(player -> player.sequence));

            return sorted;
        }

        private void publishPlayers() {

            // Build, compare, store, cache and fan-out all happen under the service lock, the same
            // monitor the binder holds while adding or removing listeners, so the listener list
            // cannot change during the loop.
            synchronized (getLock()) {

                MatchPlayer[] players = buildSortedPlayers();

                // hasChanged compares element by element with equals, so an update that repeats
                // identical values publishes nothing and writes no cache.
                if (hasChanged(players)) {

                    storePlayers(players);

                    // One post per listener to the main-thread Handler; each lambda captures this
                    // exact array, so a later publish cannot change what an earlier callback
                    // delivers.
                    for (MatchListener listener : state.listeners) {
                        handler.post(() -> {
                            // A listener that throws, including a RemoteException from a client
                            // that has gone away, is only logged; the other posted callbacks still
                            // run.
                            try {
                                dispatchPlayers(listener, players);
                            } catch (Throwable t) {
                                Log.e(TAG, "unhandled listener exception", t);
                            }
                        });
                    }
                }
            }
        }

        /**
         * Only reachable through the subclass constructors; reset runs here so the map exists
         * before the first callback arrives.
         */
        private MatchPlayersHandler(MatchState state) {
            this.state = state;
            reset();
        }

        @Override
        public void onUpdate(int i, String s, UpdateInfo updateInfo) {

            // Both values pass through trimToNull, so a blank command or key becomes null and the
            // update is dropped a few lines below.
            String command = trimToNull(updateInfo.getNewValue("command"));
            String key = trimToNull(updateInfo.getNewValue("key"));

            AppState.logDebug(TAG, "MatchPlayersHandler.onUpdate " + command + " " + key);

            // After disconnect clears running, late updates are dropped before they touch the map.
            if (!running) {
                return;
            }

            if (command == null || key == null) {
                return;
            }

            if (command.equals("DELETE")) {

                // A DELETE for an unknown key changes nothing and publishes nothing; during the
                // snapshot the removal happens but is not published.
                MatchPlayer old = playersByKey.remove(key);

                if (old != null && !snapShotPending) {
                    publishPlayers();
                }

            } else if ("UPDATE".equals(command) || "ADD".equals(command)) {

                // Only UPDATE and ADD reach here; any other command is ignored. A fresh row is
                // built each time, so an UPDATE replaces every field rather than merging with the
                // old row.
                MatchPlayer player = new MatchPlayer();

                try {
                    // parseInt throws NumberFormatException for a missing, blank or non-numeric
                    // sequence such as "7a", and the catch drops the whole row; jersey and
                    // lastName may still be null.
                    player.sequence = parseInt(updateInfo.getNewValue("sequence"));
                    player.jersey = trimToNull(updateInfo.getNewValue("jersey"));
                    player.lastName = trimToNull(updateInfo.getNewValue("lastName"));
                } catch (Exception ex) {
                    // ignore invalid message
                    return;
                }

                // A row for an existing key is replaced; the map keeps at most one row per key.
                playersByKey.put(key, player);

                // While the snapshot is pending rows only accumulate; onSnapshotEnd publishes them
                // together.
                if (!snapShotPending) {
                    publishPlayers();
                }
            }
        }

        @Override
        public void onUnsubscr(int i, String s) {
            AppState.logDebug(TAG, "MatchPlayersHandler.onUnsubscr");
        }

        @Override
        public void onUnsubscrAll() {
            AppState.logDebug(TAG, "MatchPlayersHandler.onUnsubscrAll");
            // Clears the rows so a later subscription starts clean; the MatchState array keeps the
            // last published lineup, which subscribeMatch still replays to new listeners.
            reset();
        }

        @Override
        public void onRawUpdatesLost(int i, String s, int i1) {
            AppState.logDebug(TAG, "MatchPlayersHandler.onRawUpdatesLost " + i1);
        }

        @Override
        public void onSnapshotEnd(int i, String s) {

            AppState.logDebug(TAG, "MatchPlayersHandler.onSnapshotEnd");

            if (!running) {
                return;
            }

            // From here on every stored or removed row triggers a publish.
            snapShotPending = false;

            // Publishes even an empty snapshot: with no stored array hasChanged returns true for a
            // zero-length array, so listeners are told there are no players.
            publishPlayers();
        }
    }

    /**
     * Binds the lineup logic to MatchState.homePlayers, the onHomePlayers callback and a cache key
     * of "matchHomePlayers-" plus the match key.
     */
    private class HomePlayersHandler extends MatchPlayersHandler {

        private HomePlayersHandler(MatchState state) {
            super(state);
        }

        @Override
        protected boolean hasChanged(MatchPlayer[] players) {

            // No stored array yet, or a different length, counts as a change; after this check
            // both arrays have the same length, so the loop below can index them together.
            if (state.homePlayers == null || players.length != state.homePlayers.length) {
                return true;
            }

            for (int i = 0, length = state.homePlayers.length; i < length; ++i) {
                if (!state.homePlayers[i].equals(players[i])) {
                    return true;
                }
            }

            return false;
        }

        @Override
        protected void dispatchPlayers(MatchListener matchListener, MatchPlayer[] players)
                throws RemoteException {
            matchListener.onHomePlayers(players);
        }

        @Override
        protected void storePlayers(MatchPlayer[] players) {
            // Stored before caching so a listener registering later gets this array from
            // subscribeMatch; the match key in the cache key keeps each match's lineup separate.
            state.homePlayers = players;
            SoldanorCache.saveAll(
                    SoldanorService.this, "matchHomePlayers-" + state.matchKey, players);
        }
    }

    /**
     * Same as HomePlayersHandler but bound to awayPlayers, onAwayPlayers and the
     * "matchAwayPlayers-" cache key.
     */
    private class AwayPlayersHandler extends MatchPlayersHandler {

        private AwayPlayersHandler(MatchState state) {
            super(state);
        }

        @Override
        protected boolean hasChanged(MatchPlayer[] players) {

            if (state.awayPlayers == null || players.length != state.awayPlayers.length) {
                return true;
            }

            for (int i = 0, length = state.awayPlayers.length; i < length; ++i) {
                if (!state.awayPlayers[i].equals(players[i])) {
                    return true;
                }
            }

            return false;
        }

        @Override
        protected void dispatchPlayers(MatchListener matchListener, MatchPlayer[] players)
                throws RemoteException {
            matchListener.onAwayPlayers(players);
        }

        @Override
        protected void storePlayers(MatchPlayer[] players) {
            state.awayPlayers = players;
            SoldanorCache.saveAll(
                    SoldanorService.this, "matchAwayPlayers-" + state.matchKey, players);
        }
    }

    /**
     * Comment feed of one match with the same snapshot-then-publish cycle as the lineup handlers,
     * published newest first.
     */
    private class MatchCommentsHandler implements HandyTableListener {

        private MatchState state;

        private Map<String, MatchComment> commentsByKey;
        private boolean snapShotPending;

        private void reset() {
            commentsByKey = new HashMap<>();
            snapShotPending = true;
        }

        private MatchComment[] buildSortedComments() {

            MatchComment[] sorted = new MatchComment[commentsByKey.size()];
            int i = 0;

            for (MatchComment comment : commentsByKey.values()) {
                sorted[i++] = comment;
            }

            // Descending by sortableTime, then descending by commentId. E.g. times 90, 45, 45 with
            // ids 3 and 8 at time 45 give (90), (45, id 8), (45, id 3). Comments whose id did not
            // parse all have id 0 and tie.
            Arrays.sort(sorted, (c1, c2) -> {

                if (c1.sortableTime > c2.sortableTime) {
                    return -1;
                }

                if (c1.sortableTime < c2.sortableTime) {
                    return 1;
                }

                return Long.compare(c2.commentId, c1.commentId);
            });

            return sorted;
        }

        private void publishComments() {

            synchronized (getLock()) {

                MatchComment[] comments = buildSortedComments();

                // Same element-wise equals check as the lineups: an unchanged list neither caches
                // nor notifies.
                if (hasChanged(comments)) {

                    state.comments = comments;
                    SoldanorCache.saveAll(SoldanorService.this, "matchComments-" + state.matchKey, comments);

                    for (MatchListener listener : state.listeners) {
                        handler.post(() -> {
                            try {
                                // Reads state.comments when the post runs, not the array built in
                                // this call, so if a newer publish lands first the callback
                                // delivers the newer array.
                                listener.onComments(state.comments);
                            } catch (Throwable t) {
                                Log.e(TAG, "unhandled listener exception", t);
                            }
                        });
                    }
                }
            }
        }

        private boolean hasChanged(MatchComment[] comments) {
            if (state.comments == null || comments.length != state.comments.length) {
                return true;
            }

            for (int i = 0, length = state.comments.length; i < length; ++i) {
                if (!state.comments[i].equals(comments[i])) {
                    return true;
                }
            }

            return false;
        }

        private MatchCommentsHandler(MatchState state) {
            this.state = state;
            reset();
        }

        @Override
        public void onUpdate(int i, String s, UpdateInfo updateInfo) {

            String command = trimToNull(updateInfo.getNewValue("command"));
            String key = trimToNull(updateInfo.getNewValue("key"));

            AppState.logDebug(TAG, "MatchCommentsHandler.onUpdate " + command + " " + key);

            if (!running) {
                return;
            }

            if (command == null || key == null) {
                return;
            }

            if (command.equals("DELETE")) {

                MatchComment old = commentsByKey.remove(key);
                if (old != null && !snapShotPending) {
                    publishComments();
                }

            } else if ("UPDATE".equals(command) || "ADD".equals(command)) {

                MatchComment comment = new MatchComment();

                try {
                    // A missing or non-numeric id falls back to 0 instead of dropping the comment;
                    // such comments then sort last among equal times.
                    comment.commentId = parseLong(updateInfo.getNewValue("id"));
                } catch (Exception ex) {
                    comment.commentId = 0;
                }

                comment.time = trimToNull(updateInfo.getNewValue("time"));
                // sortableTime is the primary sort key of the comparator above; time is the
                // display text kept as sent.
                comment.sortableTime = parseInt(updateInfo.getNewValue("sortabletime"));
                comment.description = trimToNull(updateInfo.getNewValue("description"));
                comment.icon = trimToNull(updateInfo.getNewValue("icon"));

                commentsByKey.put(key, comment);

                if (!snapShotPending) {
                    publishComments();
                }
            }
        }

        @Override
        public void onUnsubscr(int i, String s) {
            AppState.logDebug(TAG, "MatchCommentsHandler.onUnsubscr");
        }

        @Override
        public void onUnsubscrAll() {
            AppState.logDebug(TAG, "MatchCommentsHandler.onUnsubscrAll");
            reset();
        }

        @Override
        public void onRawUpdatesLost(int i, String s, int i1) {
            AppState.logDebug(TAG, "MatchCommentsHandler.onRawUpdatesLost " + i1);
        }

        @Override
        public void onSnapshotEnd(int i, String s) {

            AppState.logDebug(TAG, "MatchCommentsHandler.onSnapshotEnd");

            if (!running) {
                return;
            }

            snapShotPending = false;

            publishComments();
        }
    }

    /**
     * Event feed of one match, published oldest first, with the same snapshot-then-publish cycle
     * as the other match tables.
     */
    private class MatchEventsHandler implements HandyTableListener {

        private MatchState state;

        private Map<String, MatchEvent> eventsByKey;
        private boolean snapShotPending;

        private void reset() {
            eventsByKey = new HashMap<>();
            snapShotPending = true;
        }

        private MatchEvent[] buildSortedEvents() {

            MatchEvent[] sorted = new MatchEvent[eventsByKey.size()];
            int i = 0;

            for (MatchEvent event : eventsByKey.values()) {
                sorted[i++] = event;
            }

            // Ascending by sortableTime, ties broken by eventId as a string, so ids compare
            // character by character: "10" sorts before "9".
            Arrays.sort(sorted, (e1, e2) -> {

                if (e1.sortableTime < e2.sortableTime) {
                    return -1;
                }

                if (e1.sortableTime > e2.sortableTime) {
                    return 1;
                }

                return e1.eventId.compareTo(e2.eventId);
            });

            return sorted;
        }

        private void publishEvents() {

            synchronized (getLock()) {

                MatchEvent[] events = buildSortedEvents();

                if (hasChanged(events)) {

                    state.events = events;
                    SoldanorCache.saveAll(SoldanorService.this, "matchEvents-" + state.matchKey, events);

                    for (MatchListener listener : state.listeners) {
                        handler.post(() -> {
                            try {
                                listener.onEvents(state.events);
                            } catch (Throwable t) {
                                Log.e(TAG, "unhandled listener exception", t);
                            }
                        });
                    }
                }
            }
        }

        private boolean hasChanged(MatchEvent[] events) {

            if (state.events == null || events.length != state.events.length) {
                return true;
            }

            for (int i = 0, length = state.events.length; i < length; ++i) {
                if (!state.events[i].equals(events[i])) {
                    return true;
                }
            }

            return false;
        }

        private MatchEventsHandler(MatchState state) {
            this.state = state;
            reset();
        }

        @Override
        public void onUpdate(int i, String s, UpdateInfo updateInfo) {

            String command = trimToNull(updateInfo.getNewValue("command"));
            String key = trimToNull(updateInfo.getNewValue("key"));

            AppState.logDebug(TAG, "MatchEventsHandler.onUpdate " + command + " " + key);

            if (!running) {
                return;
            }

            if (command == null || key == null) {
                return;
            }

            if (command.equals("DELETE")) {

                MatchEvent old = eventsByKey.remove(key);
                if (old != null && !snapShotPending) {
                    publishEvents();
                }

            } else if ("UPDATE".equals(command) || "ADD".equals(command)) {

                MatchEvent event = new MatchEvent();

                event.eventId = trimToNull(updateInfo.getNewValue("id"));
                event.time = trimToNull(updateInfo.getNewValue("time"));
                event.sortableTime = parseInt(updateInfo.getNewValue("sortabletime"));
                event.type = trimToNull(updateInfo.getNewValue("type"));
                event.player1 = trimToNull(updateInfo.getNewValue("player1"));
                event.player1Id = trimToNull(updateInfo.getNewValue("player1ID"));
                event.player2 = trimToNull(updateInfo.getNewValue("player2"));
                event.player2Id = trimToNull(updateInfo.getNewValue("player2ID"));
                event.side = trimToNull(updateInfo.getNewValue("side"));

                // skip invalid messages
                if (TextUtils.isEmpty(event.eventId) || event.type == null) {
                    return;
                }

                // Only rows with a non-empty id and a type reach the map, which also keeps eventId
                // non-null for the compareTo in the sort.
                eventsByKey.put(key, event);

                if (!snapShotPending) {
                    publishEvents();
                }
            }
        }

        @Override
        public void onUnsubscr(int i, String s) {
            AppState.logDebug(TAG, "MatchEventsHandler.onUnsubscr");
        }

        @Override
        public void onUnsubscrAll() {
            AppState.logDebug(TAG, "MatchEventsHandler.onUnsubscrAll");
            reset();
        }

        @Override
        public void onRawUpdatesLost(int i, String s, int i1) {
            AppState.logDebug(TAG, "MatchEventsHandler.onRawUpdatesLost " + i1);
        }

        @Override
        public void onSnapshotEnd(int i, String s) {

            AppState.logDebug(TAG, "MatchEventsHandler.onSnapshotEnd");

            if (!running) {
                return;
            }

            snapShotPending = false;

            publishEvents();
        }
    }

    /**
     * Listens to the single-row match table in MERGE mode. Each update rebuilds a whole Match from
     * all fields, publishes it if it differs, and switches the four stats tables on or off as
     * showStats changes.
     */
    private class MatchHandler implements HandyTableListener {

        private MatchState state;

        private void clearMatch() {
            state.match = null;
        }

        private void publishMatch(Match match) {

            synchronized (getLock()) {

                // match is freshly built and never null; by the equals contract a null stored
                // match counts as different, so the first update always publishes.
                if (!match.equals(state.match)) {

                    state.match = match;

                    SoldanorCache.save(SoldanorService.this, "match-" + state.matchKey, state.match);

                    for (MatchListener listener : state.listeners) {
                        handler.post(() -> {
                            try {
                                // Captures match rather than reading state.match, so each callback
                                // carries the value that triggered it.
                                listener.onMatch(match);
                            } catch (Throwable t) {
                                Log.e(TAG, "unhandled listener exception", t);
                            }
                        });
                    }
                }
            }
        }

        private MatchHandler(MatchState state) {
            this.state = state;
            clearMatch();
        }

        @Override
        public void onUpdate(int i, String s, UpdateInfo updateInfo) {

            AppState.logDebug(TAG, "MatchHandler.onUpdate");

            if (!running) {
                return;
            }

            Match match = new Match();

            // Fields are read by their server names; scores come from homeScore2 and awayScore2.
            // Absent or blank fields become null. Unlike MatchesHandler, scores are not defaulted
            // to "0" and no field is required.
            match.matchKey = trimToNull(updateInfo.getNewValue("optaMatch"));
            match.live = parseBoolean(updateInfo.getNewValue("live"));
            match.status = trimToNull(updateInfo.getNewValue("status"));
            match.localizedStatus = trimToNull(updateInfo.getNewValue("localizedStatus"));
            match.localizedExtendedStatus = trimToNull(updateInfo.getNewValue("localizedExtendedStatus"));
            match.showStats = parseBoolean(updateInfo.getNewValue("showStats"));
            match.competition = trimToNull(updateInfo.getNewValue("competition"));
            match.matchDay = trimToNull(updateInfo.getNewValue("matchday"));
            match.stadium = trimToNull(updateInfo.getNewValue("stadium"));
            // timestampUTC uses the yyyyMMddHHmm form; parseDate yields null when it is absent or
            // does not parse.
            match.datetime = parseDate(trimToNull(updateInfo.getNewValue("timestampUTC")));
            match.homeId = trimToNull(updateInfo.getNewValue("homeTeamId"));
            match.homeName = trimToNull(updateInfo.getNewValue("homeName"));
            match.homeLogoURL = trimToNull(updateInfo.getNewValue("homeLogoURL"));
            match.awayId = trimToNull(updateInfo.getNewValue("awayTeamId"));
            match.awayName = trimToNull(updateInfo.getNewValue("awayName"));
            match.awayLogoURL = trimToNull(updateInfo.getNewValue("awayLogoURL"));

            match.homeLightLogoURL = trimToNull(updateInfo.getNewValue("homeLightLogoURL"));
            match.awayLightLogoURL = trimToNull(updateInfo.getNewValue("awayLightLogoURL"));

            match.homeScore = trimToNull(updateInfo.getNewValue("homeScore2"));
            match.awayScore = trimToNull(updateInfo.getNewValue("awayScore2"));
            match.homePkScore = trimToNull(updateInfo.getNewValue("homePkScore"));
            match.awayPkScore = trimToNull(updateInfo.getNewValue("awayPkScore"));

            match.customData = trimToNull(updateInfo.getNewValue("customData"));

            match.homeManagerLastName = trimToNull(updateInfo.getNewValue("homeManagerLastName"));
            match.awayManagerLastName = trimToNull(updateInfo.getNewValue("awayManagerLastName"));

            match.homeScorers = trimToNull(updateInfo.getNewValue("homeScorers"));
            match.awayScorers = trimToNull(updateInfo.getNewValue("awayScorers"));

            // Published before the stats switch, so listeners receive the match before any lineup,
            // comment or event arrives.
            publishMatch(match);

            // statsActive makes this edge-triggered: repeated updates with showStats true
            // subscribe the four tables once, and only a change back to false unsubscribes them.
            if (match.showStats) {

                if (!state.statsActive) {

                    state.statsActive = true;

                    // Item names combine this match key with the competition current at this
                    // moment; these subscribe helpers do not take the service lock themselves.
                    subscribeHomePlayersTable(getCurrentCompetition(), state);
                    subscribeAwayPlayersTable(getCurrentCompetition(), state);
                    subscribeMatchCommentsTable(getCurrentCompetition(), state);
                    subscribeMatchEventsTable(getCurrentCompetition(), state);
                }
            } else {

                if (state.statsActive) {

                    state.statsActive = false;

                    // Each helper clears its subscription key, so a later showStats true
                    // subscribes fresh tables; the handlers' rows are cleared only when their own
                    // onUnsubscrAll runs reset.
                    unsubscribeHomePlayersTable(state);
                    unsubscribeAwayPlayersTable(state);
                    unsubscribeMatchCommentsTable(state);
                    unsubscribeMatchEventsTable(state);
                }
            }
        }

        @Override
        public void onUnsubscr(int i, String s) {
            AppState.logDebug(TAG, "MatchHandler.onUnsubscr");
        }

        @Override
        public void onUnsubscrAll() {
            AppState.logDebug(TAG, "MatchHandler.onUnsubscrAll");
            // Only the in-memory match is cleared; listeners are not notified and the cached copy
            // stays.
            clearMatch();
            // The table is gone (unsubscribed, or the connection ended): the next subscription
            // subscribes the stats tables again.
            state.live = false;
            state.statsActive = false;
        }

        @Override
        public void onRawUpdatesLost(int i, String s, int i1) {
            AppState.logDebug(TAG, "MatchHandler.onRawUpdatesLost " + i1);
        }

        @Override
        public void onSnapshotEnd(int i, String s) {
            AppState.logDebug(TAG, "MatchHandler.onSnapshotEnd");
        }
    }

    /**
     * Rows of the multimatch table keyed by the server key, published as an array sorted by
     * kick-off in which at least one match is flagged current whenever the array is non-empty.
     */
    private class MatchesHandler implements HandyTableListener {

        private volatile boolean snapShotPending;
        /**
         * reset replaces the map object rather than clearing it; the field is volatile, unlike in
         * the per-match handlers.
         */
        private volatile Map<String, Match> matchesByKey;

        private void reset() {
            matchesByKey = new HashMap<>();
            snapShotPending = true;
        }

        private Match[] buildSortedMatches() {

            Match[] sorted = new Match[matchesByKey.size()];
            boolean hasCurrent = false;
            int i = 0;

            for (Match match : matchesByKey.values()) {
                sorted[i++] = match;
                if (match.current) {
                    hasCurrent = true;
                }
            }

            // Selection sort ascending by datetime, a missing date counting as 0 so it would come
            // first. E.g. dates 300, 100, 200: the first pass swaps 100 to the front, the second
            // swaps 200 ahead of 300.
            for (i = 0; i < sorted.length - 1; ++i) {

                int indexOfMinDate = i;

                for (int j = i + 1; j < sorted.length; ++j) {

                    Match nextMatch = sorted[j];

                    long nextDate = nextMatch.datetime != null ? nextMatch.datetime.getTime() : 0;
                    long minDate = sorted[indexOfMinDate].datetime != null ? sorted[indexOfMinDate].datetime.getTime() : 0;

                    if (nextDate < minDate) {
                        indexOfMinDate = j;
                    }
                }

                if (indexOfMinDate != i) {
                    Match match = sorted[i];
                    sorted[i] = sorted[indexOfMinDate];
                    sorted[indexOfMinDate] = match;
                }
            }

            // With no row flagged current the latest kick-off becomes current. The flag is set on
            // the Match object held in matchesByKey, so it stays set on later rebuilds until that
            // row is replaced.
            if (!hasCurrent && sorted.length > 0) {
                sorted[sorted.length - 1].current = true;
            }

            return sorted;
        }

        private void publishMatches() {

            synchronized (getLock()) {

                Match[] matches = buildSortedMatches();

                if (hasChanged(matches)) {

                    // setMatches comes first so getMatches() returns the new array both to the
                    // cache write and to listeners that register afterwards.
                    setMatches(matches);
                    SoldanorCache.saveAll(SoldanorService.this, "matches", getMatches());

                    for (MatchesListener listener : matchesListeners) {
                        handler.post(() -> {
                            try {
                                listener.onMatches(matches);
                            } catch (Throwable t) {
                                Log.e(TAG, "unhandled listener exception", t);
                            }
                        });
                    }
                }
            }
        }

        private boolean hasChanged(Match[] matches) {

            // getMatches() can still hold the array loaded from the cache in onCreate, so if the
            // first snapshot after start matches the cached content exactly, nothing is published
            // or cached.
            if (getMatches() == null || matches.length != getMatches().length) {
                return true;
            }

            for (int i = 0, length = getMatches().length; i < length; ++i) {
                if (!getMatches()[i].equals(matches[i])) {
                    return true;
                }
            }

            return false;
        }

        private MatchesHandler() {
            reset();
        }

        @Override
        public void onUpdate(int i, String s, UpdateInfo updateInfo) {

            String command = trimToNull(updateInfo.getNewValue("command"));
            String key = trimToNull(updateInfo.getNewValue("key"));

            AppState.logDebug(TAG, "MatchesHandler.onUpdate " + command + " " + key);

            if (!running) {
                return;
            }

            if (command == null || key == null) {
                return;
            }

            if (command.equals("DELETE")) {

                if (matchesByKey.remove(key) != null && !snapShotPending) {
                    publishMatches();
                }

            } else if ("UPDATE".equals(command) || "ADD".equals(command)) {

                Match match = new Match();

                // parseBoolean is true only for the exact text "true" after trimming; "True", "1"
                // or a missing field give false.
                match.current = parseBoolean(updateInfo.getNewValue("current"));
                match.live = parseBoolean(updateInfo.getNewValue("live"));
                match.showStats = parseBoolean(updateInfo.getNewValue("showStats"));
                match.matchKey = trimToNull(updateInfo.getNewValue("optaMatch"));
                match.matchDay = trimToNull(updateInfo.getNewValue("matchday"));
                match.stadium = trimToNull(updateInfo.getNewValue("stadium"));
                match.competition = trimToNull(updateInfo.getNewValue("competition"));
                match.competitionId = trimToNull(updateInfo.getNewValue("optaCompetition"));
                match.datetime = parseDate(trimToNull(updateInfo.getNewValue("kickOffTimeUTC")));
                match.homeId = trimToNull(updateInfo.getNewValue("homeTeamId"));
                match.homeName = trimToNull(updateInfo.getNewValue("homeName"));
                match.awayName = trimToNull(updateInfo.getNewValue("awayName"));
                match.homeLogoURL = trimToNull(updateInfo.getNewValue("homeLogoURL"));
                match.awayLogoURL = trimToNull(updateInfo.getNewValue("awayLogoURL"));
                match.homeLightLogoURL = trimToNull(updateInfo.getNewValue("homeLightLogoURL"));
                match.awayLightLogoURL = trimToNull(updateInfo.getNewValue("awayLightLogoURL"));
                match.homeScore = trimToNull(updateInfo.getNewValue("homeScore2"));
                match.awayScore = trimToNull(updateInfo.getNewValue("awayScore2"));
                match.homePkScore = trimToNull(updateInfo.getNewValue("homePkScore"));
                match.awayPkScore = trimToNull(updateInfo.getNewValue("awayPkScore"));
                match.homeScorers = trimToNull(updateInfo.getNewValue("homeScorers"));
                match.awayScorers = trimToNull(updateInfo.getNewValue("awayScorers"));

                // A missing or blank score is shown as "0" on both sides, e.g. a match not yet
                // started reads 0 and 0.
                if (match.homeScore == null || StringUtils.isBlank(match.homeScore)) {
                    match.homeScore = "0";
                }
                if (match.awayScore == null || StringUtils.isBlank(match.awayScore)) {
                    match.awayScore = "0";
                }

                match.localizedExtendedStatus = trimToNull(updateInfo.getNewValue("localizedExtendedStatus"));
                match.status = trimToNull(updateInfo.getNewValue("status"));

                match.localizedStatus = trimToNull(updateInfo.getNewValue("localizedStatus"));
                // Without a localizedStatus from the server, MatchStatus.statusText builds one
                // from the raw status string.
                if (TextUtils.isEmpty(match.localizedStatus)) {
                    match.localizedStatus = MatchStatus.statusText(getBaseContext(), match.status);
                }

                // skip invalid status or date
                if (match.status == null || match.datetime == null) {
                    return;
                }

                // Rows without a status or a parseable kick-off return before this put, so an
                // UPDATE that turns an existing row invalid leaves the previous version in place.
                matchesByKey.put(key, match);

                if (!snapShotPending) {
                    publishMatches();
                }
            }
        }

        @Override
        public void onUnsubscr(int i, String s) {
            AppState.logDebug(TAG, "MatchesHandler.onUnsubscr");
        }

        @Override
        public void onUnsubscrAll() {
            AppState.logDebug(TAG, "MatchesHandler.onUnsubscrAll");
            reset();
        }

        @Override
        public void onRawUpdatesLost(int i, String s, int i1) {
            AppState.logDebug(TAG, "MatchesHandler.onRawUpdatesLost " + i1);
        }

        @Override
        public void onSnapshotEnd(int i, String s) {

            AppState.logDebug(TAG, "MatchesHandler.onSnapshotEnd");

            if (!running) {
                return;
            }

            snapShotPending = false;

            publishMatches();
        }
    }

    /**
     * Connection callbacks; only onClose acts, every other callback just logs.
     */
    private class ConnectionHandler implements ConnectionListener {

        @Override
        public void onActivityWarning(boolean b) {
            AppState.logDebug(TAG, "onActivityWarning " + b);
        }

        @Override
        public void onClose() {

            AppState.logDebug(TAG, "onClose");

            // After disconnect clears running a close does not reconnect; otherwise a new connect
            // thread creates a new LSClient and resubscribes from scratch.
            if (running) {
                startConnectThread();
            }
        }

        @Override
        public void onConnectionEstablished() {
            AppState.logDebug(TAG, "onConnectionEstablished");
        }

        @Override
        public void onDataError(PushServerException e) {
            AppState.logDebugError(TAG, "onDataError", e);
        }

        @Override
        public void onEnd(int i) {
            AppState.logDebug(TAG, "onEnd " + i);
        }

        @Override
        public void onFailure(PushConnException e) {
            AppState.logDebugError(TAG, "onFailure", e);
        }

        @Override
        public void onFailure(PushServerException e) {
            AppState.logDebugError(TAG, "onFailure", e);
        }

        @Override
        public void onNewBytes(long l) {
        }

        @Override
        public void onSessionStarted(boolean b) {
            AppState.logDebug(TAG, "onSessionStarted " + b);
        }
    }

    /**
     * Fixtures of the current competition keyed by the server key, published sorted by kick-off; a
     * new instance is made for every fixtures subscription.
     */
    private class FixturesHandler implements HandyTableListener {

        private volatile boolean snapShotPending;
        private volatile Map<String, FixturesEntry> fixturesByKey;

        private void reset() {
            fixturesByKey = new HashMap<>();
            snapShotPending = true;
        }

        private FixturesEntry[] buildSortedFixtures() {

            FixturesEntry[] sorted = new FixturesEntry[fixturesByKey.size()];
            int i = 0;

            for (FixturesEntry entry : fixturesByKey.values()) {
                sorted[i++] = entry;
            }

            // Selection sort ascending by kickOffTimeUTC, a missing time counting as 0; onUpdate
            // never stores an entry without one.
            for (i = 0; i < sorted.length - 1; ++i) {

                int indexOfMinDate = i;

                for (int j = i + 1; j < sorted.length; ++j) {

                    FixturesEntry nextEntry = sorted[j];

                    long nextDate = nextEntry.kickOffTimeUTC != null ? nextEntry.kickOffTimeUTC.getTime() : 0;
                    long minDate = sorted[indexOfMinDate].kickOffTimeUTC != null ? sorted[indexOfMinDate].kickOffTimeUTC.getTime() : 0;

                    if (nextDate < minDate) {
                        indexOfMinDate = j;
                    }
                }

                if (indexOfMinDate != i) {
                    FixturesEntry match = sorted[i];
                    sorted[i] = sorted[indexOfMinDate];
                    sorted[indexOfMinDate] = match;
                }
            }

            return sorted;
        }

        private void publishFixtures() {

            synchronized (getLock()) {

                FixturesEntry[] fixtures = buildSortedFixtures();

                if (hasChanged(fixtures)) {

                    setFixtures(fixtures);
                    SoldanorCache.saveAll(SoldanorService.this, "fixtures", getFixtures());

                    // Java monitors are reentrant, so taking the same lock again inside the outer
                    // block adds no blocking.
                    synchronized (getLock()) {
                        for (FixturesListener listener : fixturesListeners) {
                            handler.post(() -> {
                                try {
                                    listener.onFixturesUpdated(fixtures);
                                } catch (Throwable t) {
                                    Log.e(TAG, "unhandled listener exception", t);
                                }
                            });
                        }
                    }
                }
            }
        }

        private boolean hasChanged(FixturesEntry[] fixtures) {

            if (getFixtures() == null || fixtures.length != getFixtures().length) {
                return true;
            }

            for (int i = 0, length = getFixtures().length; i < length; ++i) {
                if (!getFixtures()[i].equals(fixtures[i])) {
                    return true;
                }
            }

            return false;
        }

        private FixturesHandler() {
            reset();
        }

        @Override
        public void onUpdate(int i, String s, UpdateInfo updateInfo) {

            String command = trimToNull(updateInfo.getNewValue("command"));
            String key = trimToNull(updateInfo.getNewValue("key"));

            AppState.logDebug(TAG, "FixturesHandler.onUpdate " + command + " " + key);

            if (!running) {
                return;
            }

            if (command == null || key == null) {
                return;
            }

            if (command.equals("DELETE")) {

                if (fixturesByKey.remove(key) != null && !snapShotPending) {
                    publishFixtures();
                }

            } else if ("UPDATE".equals(command) || "ADD".equals(command)) {

                FixturesEntry entry = new FixturesEntry();

                entry.matchKey = trimToNull(updateInfo.getNewValue("optaMatch"));
                entry.matchDay = trimToNull(updateInfo.getNewValue("matchday"));
                entry.location = trimToNull(updateInfo.getNewValue("location"));
                entry.competition = trimToNull(updateInfo.getNewValue("competition"));
                entry.kickOffTimeUTC = parseDate(trimToNull(updateInfo.getNewValue("kickOffTimeUTC")));
                entry.homeTeamName = trimToNull(updateInfo.getNewValue("homeName"));
                entry.awayTeamName = trimToNull(updateInfo.getNewValue("awayName"));
                entry.homeTeamLogoURL = trimToNull(updateInfo.getNewValue("homeLogoURL"));
                entry.awayTeamLogoURL = trimToNull(updateInfo.getNewValue("awayLogoURL"));
                entry.homeTeamId = trimToNull(updateInfo.getNewValue("homeTeamId"));
                entry.awayTeamId = trimToNull(updateInfo.getNewValue("awayTeamId"));
                entry.awayTeamId = trimToNull(updateInfo.getNewValue("awayTeamId"));
                entry.homeScore = trimToNull(updateInfo.getNewValue("homeScore2"));
                entry.awayScore = trimToNull(updateInfo.getNewValue("awayScore2"));
                entry.homePkScore = trimToNull(updateInfo.getNewValue("homePkScore"));
                entry.awayPkScore = trimToNull(updateInfo.getNewValue("awayPkScore"));

                if (entry.homeScore == null || StringUtils.isBlank(entry.homeScore)) {
                    entry.homeScore = "0";
                }
                if (entry.awayScore == null || StringUtils.isBlank(entry.awayScore)) {
                    entry.awayScore = "0";
                }

                entry.status = trimToNull(updateInfo.getNewValue("status"));

                entry.localizedStatus = trimToNull(updateInfo.getNewValue("localizedStatus"));
                if (TextUtils.isEmpty(entry.localizedStatus)) {
                    entry.localizedStatus = MatchStatus.statusText(getBaseContext(), entry.status);
                }

                // skip entries without status, date or team names
                if (entry.status == null || entry.kickOffTimeUTC == null || entry.homeTeamName == null || entry.awayTeamName == null) {
                    return;
                }

                // Entries missing status, kick-off or either team name returned above, so an
                // invalid UPDATE keeps the previous entry for its key.
                fixturesByKey.put(key, entry);

                if (!snapShotPending) {
                    publishFixtures();
                }
            }
        }

        @Override
        public void onUnsubscr(int i, String s) {
            AppState.logDebug(TAG, "FixturesHandler.onUnsubscr");
        }

        @Override
        public void onUnsubscrAll() {
            AppState.logDebug(TAG, "FixturesHandler.onUnsubscrAll");
            reset();
        }

        @Override
        public void onRawUpdatesLost(int i, String s, int i1) {
            AppState.logDebug(TAG, "FixturesHandler.onRawUpdatesLost " + i1);
        }

        @Override
        public void onSnapshotEnd(int i, String s) {

            AppState.logDebug(TAG, "FixturesHandler.onSnapshotEnd");

            if (!running) {
                return;
            }

            snapShotPending = false;

            publishFixtures();
        }
    }

    /**
     * Standings of one group id, owned by its StandingsState. Rows are grouped by their GroupID
     * field, groups ordered by string, rows within a group by position, and each row gets a
     * qualifyType: positive zones counted from the top, negative zones from the bottom.
     */
    private class StandingsHandler implements HandyTableListener {

        private StandingsState standingsState;

        private boolean snapShotPending;
        private Map<String, StandingsEntry> entriesByKey;

        private void reset() {
            entriesByKey = new HashMap<>();
            snapShotPending = true;
        }

        private StandingsEntry[] buildSortedStandings() {

            StandingsEntry[] sorted = new StandingsEntry[entriesByKey.size()];

            // groups stays sorted as ids arrive: each new id goes before the first existing id
            // that compares greater, so arrivals B, A, C yield A, B, C. A null group becomes "",
            // which sorts first.
            List<String> groups = new ArrayList<>();
            Map<String, List<StandingsEntry>> groupEntries = new HashMap<>();

            for (StandingsEntry entry : entriesByKey.values()) {

                // Rows without a GroupID are gathered under "" rather than dropped.
                String groupId = entry.group != null ? entry.group : "";

                List<StandingsEntry> entries;

                if (!groups.contains(groupId)) {

                    entries = new ArrayList<>();

                    int indexOfGroup = groups.size();

                    for (int i = 0, count = groups.size(); i < count; ++i) {
                        if (groupId.compareTo(groups.get(i)) < 0) {
                            indexOfGroup = i;
                            break;
                        }
                    }

                    groups.add(indexOfGroup, groupId);
                    groupEntries.put(groupId, entries);
                } else {
                    entries = groupEntries.get(groupId);
                }

                entries.add(entry);
            }

            int i = 0;

            for (String groupId : groups) {

                List<StandingsEntry> entries = groupEntries.get(groupId);
                if (entries == null) {
                    continue;
                }

                int indexOfEntry;

                // Selection sort by ascending position inside one group. E.g. positions 3, 1, 2:
                // the first pass swaps 1 to the front giving 1, 3, 2; the second swaps 2 ahead of
                // 3.
                for (indexOfEntry = 0; indexOfEntry < entries.size() - 1; ++indexOfEntry) {

                    StandingsEntry currentEntry = entries.get(indexOfEntry);
                    int indexOfMinPosition = indexOfEntry;

                    for (int j = indexOfEntry + 1; j < entries.size(); ++j) {

                        StandingsEntry nextEntry = entries.get(j);

                        if (nextEntry.position < currentEntry.position) {
                            currentEntry = nextEntry;
                            indexOfMinPosition = j;
                        }
                    }

                    if (indexOfMinPosition != indexOfEntry) {
                        StandingsEntry entry = entries.get(indexOfEntry);
                        entries.set(indexOfEntry, currentEntry);
                        entries.set(indexOfMinPosition, entry);
                    }
                }

                // Top-down pass from the leader: rows with a Qualify label get 1, 2, 3 and so on,
                // staying equal while the label repeats and rising when it changes; it stops at
                // the first unlabelled row.
                for (int j = 0; j < entries.size(); ++j) {
                    StandingsEntry entry = entries.get(j);
                    if (TextUtils.isEmpty(entry.qualify)) {
                        break;
                    }
                    if (j == 0) {
                        entry.qualifyType = 1;
                    } else if (TextUtils.equals(entry.qualify, entries.get(j - 1).qualify)) {
                        // same qualification zone
                        entry.qualifyType = entries.get(j - 1).qualifyType;
                    } else {
                        entry.qualifyType = entries.get(j - 1).qualifyType + 1;
                    }
                }

                // Bottom-up pass from the last row with -1, -2 and so on. For fresh rows
                // (qualifyType 0) labelled A, A, B, none, C, D, D the two passes give 1, 1, 2, 0,
                // -2, -1, -1.
                for (int j = entries.size() - 1; j >= 0; --j) {
                    StandingsEntry entry = entries.get(j);
                    // stop at entries already set by the top-down pass
                    if (entry.qualifyType != 0 || TextUtils.isEmpty(entry.qualify)) {
                        break;
                    }
                    if (j == entries.size() - 1) {
                        entry.qualifyType = -1;
                    } else if (TextUtils.equals(entry.qualify, entries.get(j + 1).qualify)) {
                        // same qualification zone
                        entry.qualifyType = entries.get(j + 1).qualifyType;
                    } else {
                        entry.qualifyType = entries.get(j + 1).qualifyType - 1;
                    }
                }

                // Groups are laid out one after another in their sorted order, filling the array
                // sized to all rows.
                for (StandingsEntry entry : entries) {
                    sorted[i++] = entry;
                }
            }

            return sorted;
        }

        private void publishStandings() {

            synchronized (getLock()) {

                StandingsEntry[] standings = buildSortedStandings();

                if (hasChanged(standings)) {

                    // Stored in the group's StandingsState and cached under "standings-" plus the
                    // group id, the key subscribeStandings loads from.
                    standingsState.entries = standings;
                    SoldanorCache.saveAll(SoldanorService.this, "standings-" + standingsState.groupId, standingsState.entries);

                    synchronized (getLock()) {
                        for (StandingsListener listener : standingsState.listeners) {
                            handler.post(() -> {
                                try {
                                    listener.onStandingsUpdated(standings);
                                } catch (Throwable t) {
                                    Log.e(TAG, "unhandled listener exception", t);
                                }
                            });
                        }
                    }
                }
            }
        }

        private boolean hasChanged(StandingsEntry[] standings) {

            if (standingsState.entries == null || standings.length != standingsState.entries.length) {
                return true;
            }

            for (int i = 0, length = standingsState.entries.length; i < length; ++i) {
                if (!standingsState.entries[i].equals(standings[i])) {
                    return true;
                }
            }

            return false;
        }

        private StandingsHandler(StandingsState standingsState) {
            this.standingsState = standingsState;
            reset();
        }

        @Override
        public void onUpdate(int i, String s, UpdateInfo updateInfo) {

            String command = trimToNull(updateInfo.getNewValue("command"));
            String key = trimToNull(updateInfo.getNewValue("key"));

            AppState.logDebug(TAG, "StandingsHandler.onUpdate " + command + " " + key);

            if (!running) {
                return;
            }

            if (command == null || key == null) {
                return;
            }

            if (command.equals("DELETE")) {

                if (entriesByKey.remove(key) != null && !snapShotPending) {
                    publishStandings();
                }

            } else if ("UPDATE".equals(command) || "ADD".equals(command)) {

                StandingsEntry entry = new StandingsEntry();

                try {
                    // Every count goes through parseInt, so one missing or non-numeric column,
                    // such as an empty Points, drops the whole row through the catch.
                    entry.group = trimToNull(updateInfo.getNewValue("GroupID"));
                    entry.position = parseInt(updateInfo.getNewValue("Position"));
                    entry.id = trimToNull(updateInfo.getNewValue("Id"));
                    entry.team = trimToNull(updateInfo.getNewValue("Team"));
                    entry.logoURL = trimToNull(updateInfo.getNewValue("LogoURL"));
                    entry.played = parseInt(updateInfo.getNewValue("Played"));
                    entry.won = parseInt(updateInfo.getNewValue("Won"));
                    entry.drawn = parseInt(updateInfo.getNewValue("Drawn"));
                    entry.lost = parseInt(updateInfo.getNewValue("Lost"));
                    entry.scored = parseInt(updateInfo.getNewValue("For"));
                    entry.against = parseInt(updateInfo.getNewValue("Against"));
                    entry.points = parseInt(updateInfo.getNewValue("Points"));
                    entry.qualify = trimToNull(updateInfo.getNewValue("Qualify"));
                    // Reset to 0 so the bottom-up pass in buildSortedStandings treats the new row
                    // as not yet numbered.
                    entry.qualifyType = 0;
                } catch (Exception ex) {
                    // ignore invalid message
                    return;
                }

                // Rows without a team name are dropped; an invalid update keeps any previous row
                // for its key.
                if (entry.team == null) {
                    return;
                }

                entriesByKey.put(key, entry);

                if (!snapShotPending) {
                    publishStandings();
                }
            }
        }

        @Override
        public void onUnsubscr(int i, String s) {
            AppState.logDebug(TAG, "StandingsHandler.onUnsubscr");
        }

        @Override
        public void onUnsubscrAll() {
            AppState.logDebug(TAG, "StandingsHandler.onUnsubscrAll");
            reset();
            // live false lets subscribeForLanguage or subscribeStandingsIfNeeded subscribe this
            // group again.
            standingsState.live = false;
        }

        @Override
        public void onRawUpdatesLost(int i, String s, int i1) {
            AppState.logDebug(TAG, "StandingsHandler.onRawUpdatesLost " + i1);
        }

        @Override
        public void onSnapshotEnd(int i, String s) {

            AppState.logDebug(TAG, "StandingsHandler.onSnapshotEnd");

            if (!running) {
                return;
            }

            snapShotPending = false;

            publishStandings();
        }
    }

    /**
     * Player cards of the current competition sorted by sequence. One instance is created per run
     * in initHandlers and reused for each player cards subscription.
     */
    private class PlayerCardsHandler implements HandyTableListener {

        private volatile boolean snapShotPending;
        private volatile Map<String, PlayerCard> cardsByKey;
        /**
         * Birth dates use the day/month/four-digit-year form, parsed in the default time zone;
         * this formatter instance is used only from onUpdate.
         */
        private final SimpleDateFormat birthDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

        private void reset() {
            cardsByKey = new HashMap<>();
            snapShotPending = true;
        }

        private int cardSequence(PlayerCard card) {
            return card.sequence;
        }

        private PlayerCard[] buildSortedCards() {

            PlayerCard[] sorted = new PlayerCard[cardsByKey.size()];
            int i = 0;

            for (PlayerCard card : cardsByKey.values()) {
                sorted[i++] = card;
            }

            // Same stable ascending sort by sequence as the lineup handlers.
            Arrays.sort(sorted, ComparatorFactory.comparingBy(card -> cardSequence(card)));

            return sorted;
        }

        private void publishPlayerCards() {

            synchronized (getLock()) {

                PlayerCard[] cards = buildSortedCards();

                if (hasChanged(cards)) {

                    // Stored before the cache write so registerPlayerCardsListener replays the new
                    // array.
                    setPlayerCards(cards);
                    SoldanorCache.saveAll(SoldanorService.this, "playerCards", getPlayerCards());

                    synchronized (getLock()) {
                        for (PlayerCardsListener listener : playerCardsListeners) {
                            handler.post(() -> {
                                try {
                                    listener.onPlayerCards(cards);
                                } catch (Throwable t) {
                                    Log.e(TAG, "unhandled listener exception", t);
                                }
                            });
                        }
                    }
                }
            }
        }

        private boolean hasChanged(PlayerCard[] cards) {

            if (getPlayerCards() == null || cards.length != getPlayerCards().length) {
                return true;
            }

            for (int i = 0, length = getPlayerCards().length; i < length; ++i) {
                if (!getPlayerCards()[i].equals(cards[i])) {
                    return true;
                }
            }

            return false;
        }

        private PlayerCardsHandler() {
            reset();
        }

        @Override
        public void onUpdate(int i, String s, UpdateInfo updateInfo) {

            String command = trimToNull(updateInfo.getNewValue("command"));
            String key = trimToNull(updateInfo.getNewValue("key"));

            AppState.logDebug(TAG, "PlayerCardsHandler.onUpdate " + command + " " + key);

            if (!running) {
                return;
            }

            if (command == null || key == null) {
                return;
            }

            if (command.equals("DELETE")) {

                if (cardsByKey.remove(key) != null && !snapShotPending) {
                    publishPlayerCards();
                }

            } else if ("UPDATE".equals(command) || "ADD".equals(command)) {

                PlayerCard entry = new PlayerCard();

                entry.sequence = parseInt(updateInfo.getNewValue("sequence"));
                entry.jersey = trimToNull(updateInfo.getNewValue("jersey"));
                entry.fullName = trimToNull(updateInfo.getNewValue("fullname"));
                entry.name = trimToNull(updateInfo.getNewValue("name"));
                entry.role = trimToNull(updateInfo.getNewValue("role"));
                entry.birthPlace = trimToNull(updateInfo.getNewValue("birthplace"));

                String birthDate = trimToNull(updateInfo.getNewValue("birthdate"));

                // An unparseable birth date leaves birthDate null rather than dropping the card.
                if (birthDate != null) {
                    try {
                        entry.birthDate = birthDateFormat.parse(birthDate);
                    } catch (ParseException ignored) {
                        entry.birthDate = null;
                    }
                }

                entry.age = trimToNull(updateInfo.getNewValue("age"));
                entry.height = trimToNull(updateInfo.getNewValue("height"));
                entry.weight = trimToNull(updateInfo.getNewValue("weight"));
                entry.playedInSeason = trimToNull(updateInfo.getNewValue("playedinseason"));
                entry.goalsScored = trimToNull(updateInfo.getNewValue("goalsscored"));
                entry.goalsConceded = trimToNull(updateInfo.getNewValue("goalsconceded"));
                entry.thumbUrl = trimToNull(updateInfo.getNewValue("thumb"));
                entry.imageUrl = trimToNull(updateInfo.getNewValue("image"));
                entry.title = trimToNull(updateInfo.getNewValue("title"));
                entry.description = trimToNull(updateInfo.getNewValue("description"));
                entry.playerteamhistory = trimToNull(updateInfo.getNewValue("playerteamhistory"));
                entry.playerUrl = trimToNull(updateInfo.getNewValue("playerURL"));

                // Cards without a name are dropped; an invalid update keeps any previous card for
                // its key.
                if (entry.name == null) {
                    return;
                }

                cardsByKey.put(key, entry);

                if (!snapShotPending) {
                    publishPlayerCards();
                }
            }
        }

        @Override
        public void onUnsubscr(int i, String s) {
            AppState.logDebug(TAG, "PlayerCardsHandler.onUnsubscr");
        }

        @Override
        public void onUnsubscrAll() {
            AppState.logDebug(TAG, "PlayerCardsHandler.onUnsubscrAll");
            reset();
        }

        @Override
        public void onRawUpdatesLost(int i, String s, int i1) {
            AppState.logDebug(TAG, "PlayerCardsHandler.onRawUpdatesLost " + i1);
        }

        @Override
        public void onSnapshotEnd(int i, String s) {

            AppState.logDebug(TAG, "PlayerCardsHandler.onSnapshotEnd");

            if (!running) {
                return;
            }

            snapShotPending = false;

            publishPlayerCards();
        }
    }

    /**
     * News items sorted newest first; only article and youtube rows are stored, their content
     * parsed from the JSON data field.
     */
    private class NewsHandler implements HandyTableListener {

        private volatile boolean snapShotPending;
        private volatile Map<String, News> newsByKey;

        private void reset() {
            newsByKey = new HashMap<>();
            snapShotPending = true;
        }

        private News[] buildSortedNews() {

            News[] sorted = new News[newsByKey.size()];
            int i = 0;

            for (News news : newsByKey.values()) {
                sorted[i++] = news;
            }

            // Selection sort descending by datetime, a missing date counting as 0 so undated items
            // go last. E.g. times 100, 300, 200 become 300, 200, 100.
            for (i = 0; i < sorted.length - 1; ++i) {

                int indexOfMaxDate = i;

                for (int j = i + 1; j < sorted.length; ++j) {

                    News nextNews = sorted[j];

                    long nextDate = nextNews.datetime != null ? nextNews.datetime.getTime() : 0;
                    long maxDate = sorted[indexOfMaxDate].datetime != null ? sorted[indexOfMaxDate].datetime.getTime() : 0;

                    if (nextDate > maxDate) {
                        indexOfMaxDate = j;
                    }
                }

                if (indexOfMaxDate != i) {
                    News news = sorted[i];
                    sorted[i] = sorted[indexOfMaxDate];
                    sorted[indexOfMaxDate] = news;
                }
            }

            return sorted;
        }

        private void publishNews() {

            synchronized (getLock()) {

                News[] news = buildSortedNews();

                if (hasChanged(news)) {

                    setNews(news);
                    SoldanorCache.saveAll(SoldanorService.this, "news", getNews());

                    for (NewsListener listener : newsListeners) {
                        handler.post(() -> {
                            try {
                                listener.onNews(news);
                            } catch (Throwable t) {
                                Log.e(TAG, "unhandled listener exception", t);
                            }
                        });
                    }
                }
            }
        }

        private boolean hasChanged(News[] news) {

            if (getNews() == null || news.length != getNews().length) {
                return true;
            }

            for (int i = 0, length = getNews().length; i < length; ++i) {
                if (!getNews()[i].equals(news[i])) {
                    return true;
                }
            }

            return false;
        }

        private NewsHandler() {
            reset();
        }

        @Override
        public void onUpdate(int i, String s, UpdateInfo updateInfo) {

            String command = trimToNull(updateInfo.getNewValue("command"));
            String key = trimToNull(updateInfo.getNewValue("key"));

            AppState.logDebug(TAG, "NewsHandler.onUpdate " + command + " " + key);

            if (!running) {
                return;
            }

            if (command == null || key == null) {
                return;
            }

            if (command.equals("DELETE")) {

                if (newsByKey.remove(key) != null && !snapShotPending) {
                    publishNews();
                }

            } else if ("UPDATE".equals(command) || "ADD".equals(command)) {

                String type = trimToNull(updateInfo.getNewValue("type"));

                // Rows of any other type are not stored, and an UPDATE changing a row to such a
                // type leaves the old row in place.
                if ("article".equals(type) || "youtube".equals(type)) {

                    NewsArticle entryInfo = new NewsArticle();

                    entryInfo.type = type;
                    entryInfo.id = trimToNull(updateInfo.getNewValue("id"));
                    entryInfo.datetime = parseDate(trimToNull(updateInfo.getNewValue("timestampUTC")));

                    String data = trimToNull(updateInfo.getNewValue("data"));

                    try {

                        if (data != null && data.length() > 0) {

                            JSONObject json = new JSONObject(data);

                            // getStringOrDefault turns a missing key into null and trimToNull
                            // turns blank text into null as well.
                            entryInfo.title = trimToNull(getStringOrDefault(json, "title", null));
                            entryInfo.subtitle = trimToNull(getStringOrDefault(json, "subtitle", null));
                            entryInfo.url = trimToNull(getStringOrDefault(json, "url", null));
                            entryInfo.youTubeId = trimToNull(getStringOrDefault(json, "youTubeID", null));
                            // Image URLs survive only if URLUtil accepts them as http or https;
                            // anything else becomes null.
                            entryInfo.imgURL = validHttpUrl(trimToNull(getStringOrDefault(json, "imgURL", null)));
                            String imgLargeURL = validHttpUrl(trimToNull(getStringOrDefault(json, "imgURLBig", null)));
                            String imgSmallURL = validHttpUrl(trimToNull(getStringOrDefault(json, "imgURLSmall", null)));
                            // Prefers imgURLBig, falls back to imgURLSmall, then caps its width
                            // parameter to the screen.
                            entryInfo.pictureUrl = withScreenWidth(SoldanorService.this, imgLargeURL, imgSmallURL);

                            entryInfo.content = trimToNull(getStringOrDefault(json, "content", null));

                            // isNull is true both for a missing key and for JSON null, so either
                            // leaves images null. A non-array value makes getJSONArray throw, and
                            // the catch skips the rest of the parsing while keeping fields already
                            // set.
                            if (!json.isNull("images")) {

                                List<NewsArticle.Image> images = new ArrayList<>();
                                JSONArray jsonArray = json.getJSONArray("images");

                                for (int j = 0; j < jsonArray.length(); ++j) {

                                    JSONObject imageNode = jsonArray.getJSONObject(j);

                                    String thumbUrl = imageNode.isNull("thumbnail") ? null : imageNode.optString("thumbnail");
                                    String imageUrl = imageNode.isNull("url") ? null : imageNode.optString("url");

                                    // An entry needs both a non-empty thumbnail and url; if none
                                    // qualify the result is an empty array rather than null.
                                    if (!TextUtils.isEmpty(thumbUrl) && !TextUtils.isEmpty(imageUrl)) {

                                        NewsArticle.Image article = new NewsArticle.Image();

                                        article.thumbUrl = thumbUrl;
                                        article.imageUrl = imageUrl;

                                        images.add(article);
                                    }
                                }

                                entryInfo.images = images.toArray(new NewsArticle.Image[0]);
                            } else {
                                entryInfo.images = null;
                            }

                            if (!json.isNull("videos")) {

                                List<NewsArticle.Video> videos = new ArrayList<>();
                                JSONArray jsonArray = json.getJSONArray("videos");

                                for (int j = 0; j < jsonArray.length(); ++j) {

                                    JSONObject imageNode = jsonArray.getJSONObject(j);

                                    String thumbUrl = imageNode.isNull("thumbnail") ? null : imageNode.optString("thumbnail");
                                    String videoUrl = imageNode.isNull("url") ? null : imageNode.optString("url");

                                    if (!TextUtils.isEmpty(thumbUrl) && !TextUtils.isEmpty(videoUrl)) {

                                        NewsArticle.Video article = new NewsArticle.Video();

                                        article.thumbUrl = thumbUrl;
                                        article.videoUrl = videoUrl;

                                        videos.add(article);
                                    }
                                }

                                entryInfo.videos = videos.toArray(new NewsArticle.Video[0]);
                            } else {
                                entryInfo.videos = null;
                            }
                        }
                    } catch (JSONException ex) {
                        // ignored
                    }

                    // A missing id or title, including when data was absent or malformed, drops
                    // the row and keeps any previous row for the key.
                    if (entryInfo.id == null || entryInfo.title == null) {
                        return;
                    }

                    newsByKey.put(key, entryInfo);
                }

                // Reached for unsupported types too; since nothing changed, hasChanged normally
                // suppresses the publish.
                if (!snapShotPending) {
                    publishNews();
                }
            }
        }

        @Override
        public void onUnsubscr(int i, String s) {
            AppState.logDebug(TAG, "NewsHandler.onUnsubscr");
        }

        @Override
        public void onUnsubscrAll() {
            AppState.logDebug(TAG, "NewsHandler.onUnsubscrAll");
            reset();
        }

        @Override
        public void onRawUpdatesLost(int i, String s, int i1) {
            AppState.logDebug(TAG, "NewsHandler.onRawUpdatesLost " + i1);
        }

        @Override
        public void onSnapshotEnd(int i, String s) {

            AppState.logDebug(TAG, "NewsHandler.onSnapshotEnd");

            if (!running) {
                return;
            }

            snapShotPending = false;

            publishNews();
        }
    }

    /**
     * Listens to the single data row: builds a Data of languages and competitions and, when the
     * chosen competition changes, resubscribes every competition-scoped table.
     */
    private class DataHandler implements HandyTableListener {

        private void handleData(Data data) {

            synchronized (getLock()) {

                // Data equal to the current value returns before caching or notifying; the first
                // update can match the copy loaded from the cache in onCreate.
                if (data.equals(getData())) {
                    return;
                }

                setData(data);

                SoldanorCache.save(SoldanorService.this, "data", getData());

                // The language chosen by pickLanguage is used as the competition string in every
                // table item name.
                String competition = pickLanguage(data);

                if (competition != null) {
                    // runConnectLoop already set the competition from cached Data before
                    // subscribing this table, so a first update with the same choice does not
                    // subscribe everything twice.
                    if (!competition.equals(getCurrentCompetition())) {
                        setCurrentCompetition(competition);
                        subscribeForLanguage(competition);
                    }
                }

                // Notifies on every accepted change, even when the competition stays the same.
                for (DataListener listener : getDataListeners()) {
                    getHandler().post(() -> {
                        try {
                            listener.onDataUpdated(data);
                        } catch (Throwable t) {
                            Log.e(TAG, "unhandled listener exception", t);
                        }
                    });
                }
            }
        }

        @Override
        public void onUpdate(int i, String s, UpdateInfo updateInfo) {

            AppState.logDebug(TAG, "DataHandler.onUpdate");

            if (!running) {
                return;
            }

            // Languages keep first-seen order, trimmed, with empty entries and duplicates skipped:
            // [" en", "en", "", "ja"] gives [en, ja].
            List<String> languages = new ArrayList<>();

            String languagesJSON = trimToNull(updateInfo.getNewValue("languages"));

            if (languagesJSON != null) {
                try {
                    JSONArray array = new JSONArray(languagesJSON);
                    for (int j = 0; j < array.length(); ++j) {
                        String language = array.getString(j);
                        if (!TextUtils.isEmpty(language)) {
                            language = language.trim();
                            if (!languages.contains(language)) {
                                languages.add(language);
                            }
                        }
                    }
                } catch (JSONException ex) {
                    AppState.logDebugError(TAG, "invalid json language list: " + languages, ex);
                }
            }

            List<Competition> competitions = new ArrayList<>();

            String competitionsJSON = trimToNull(updateInfo.getNewValue("competitions"));

            if (competitionsJSON != null) {
                try {
                    JSONArray array = new JSONArray(competitionsJSON);
                    for (int j = 0; j < array.length(); ++j) {
                        JSONObject competitionJson = array.getJSONObject(j);
                        if (competitionJson != null) {
                            // optString returns "" for a missing key, which trimToNull turns into
                            // null, so the item is logged and skipped below.
                            String code = trimToNull(competitionJson.optString("code"));
                            String name = trimToNull(competitionJson.optString("name"));
                            JSONObject localizedJson = competitionJson.optJSONObject("localized_name");
                            if (localizedJson != null) {
                                // A localized_name object overrides name with its entry for
                                // AppState.matchName when that entry is non-blank.
                                String localizedName = trimToNull(localizedJson.optString(AppState.matchName));
                                if (localizedName != null) {
                                    name = localizedName;
                                }
                            }
                            if (code != null && name != null) {
                                Competition competition = new Competition(code, name);
                                // contains relies on Competition.equals to skip repeated
                                // competitions.
                                if (!competitions.contains(competition)) {
                                    competitions.add(competition);
                                }
                            } else {
                                AppState.logDebug(TAG, "invalid json competition item, missing code or name: " + competitionJson);
                            }
                        }
                    }
                } catch (JSONException ex) {
                    AppState.logDebugError(TAG, "invalid json competition list: " + competitionsJSON, ex);
                }
            }

            // Empty lists become null arrays in Data.
            this.handleData(new Data(
                    languages.size() > 0 ? languages.toArray(new String[0]) : null,
                    competitions.size() > 0 ? competitions.toArray(new Competition[0]) : null
            ));
        }

        @Override
        public void onUnsubscr(int i, String s) {
            AppState.logDebug(TAG, "DataHandler.onUnsubscr");
        }

        @Override
        public void onUnsubscrAll() {
            AppState.logDebug(TAG, "DataHandler.onUnsubscrAll");
        }

        @Override
        public void onRawUpdatesLost(int i, String s, int i1) {
            AppState.logDebug(TAG, "DataHandler.onRawUpdatesLost " + i1);
        }

        @Override
        public void onSnapshotEnd(int i, String s) {
            AppState.logDebug(TAG, "DataHandler.onSnapshotEnd");
        }
    }

    /**
     * Only "true" after trimming is true; "TRUE", "1" and null are all false.
     */
    private static boolean parseBoolean(String value) {
        return "true".equals(trimToNull(value));
    }

    /**
     * Null and blank input throw NumberFormatException like malformed text, so callers need one
     * catch for all bad values; " 12 " gives 12.
     */
    private static int parseInt(String value) throws NumberFormatException {

        value = trimToNull(value);

        if (value == null) {
            throw new NumberFormatException("input string is null or empty");
        }

        return Integer.parseInt(value);
    }

    /**
     * Same rules as parseInt for long values.
     */
    private static long parseLong(String value) throws NumberFormatException {

        value = trimToNull(value);

        if (value == null) {
            throw new NumberFormatException("input string is null or empty");
        }

        return Long.parseLong(value);
    }

    /**
     * Parses feed timestamps of four-digit year, month, day, hour and minute as UTC; null input or
     * a parse failure gives null, the failure logged as a warning.
     */
    private static Date parseDate(String value) {

        if (value == null) {
            return null;
        }

        // A new formatter per call, so concurrent handler threads never share one
        // SimpleDateFormat.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyyMMddHHmm", Locale.US);
        inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {
            return inputFormat.parse(value);
        } catch (ParseException e) {
            Log.w(TAG, "unable to parse main feed datetime field with value " + value, e);
            return null;
        }
    }

    // Caps a "width" query parameter at the smaller screen side, at most 800
    private static String withScreenWidth(Context context, String url, String defaultUrl) {

        // The primary URL wins; the fallback is used only when the primary is null.
        String src = (url != null) ? url : defaultUrl;

        if (src == null) {
            return null;
        }

        Point size = new Point();

        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);

        // Smaller display side capped at 800, e.g. a 1080x1920 display gives 800 and a 720x1280
        // one gives 720.
        int x = Math.min(size.x, size.y);
        int width = x > 800 ? 800 : x;

        // Group 1 keeps the ? or & before width and group 3 the ampersands after the digits,
        // possibly none; e.g. "?width=1200&h=5" with width 720 becomes "?width=720&h=5". Only the
        // first width parameter changes; a URL without one is returned as is.
        Pattern pattern = Pattern.compile("([?&])width=(\\d+)((&*)|$)");

        Matcher matcher = pattern.matcher(src);

        if (matcher.find()) {

            String prefix = matcher.group(1);
            String postfix = matcher.group(3);

            return matcher.replaceFirst(prefix + "width=" + width + postfix);
        }

        return src;
    }

    /**
     * Returns the value only when URLUtil recognises it as http or https, otherwise null.
     */
    private static String validHttpUrl(String value) {
        if (value != null && (URLUtil.isHttpUrl(value) || URLUtil.isHttpsUrl(value))) {
            return value;
        } else {
            return null;
        }
    }

    /**
     * Normalizer used for nearly every field: null, "" and "   " give null, " a " gives "a".
     */
    private static String trimToNull(String input) {
        if (input == null) {
            return null;
        } else {
            input = input.trim();
            if (input.length() == 0) {
                return null;
            } else {
                return input;
            }
        }
    }

    /**
     * JSONObject.getString throws for a missing key, caught here to return the default; a present
     * non-string value is coerced, e.g. the number 5 becomes "5".
     */
    private static String getStringOrDefault(JSONObject json, String key, String defaultValue) {
        try {
            return json.getString(key);
        } catch (JSONException ex) {
            return defaultValue;
        }
    }

    /**
     * Matches AppState.matchName ignoring case, else takes the first listed language, else null;
     * e.g. [en, ja] gives ja when matchName is "JA" and en when it is "fr".
     */
    private String pickLanguage(Data data) {

        String language = null;
        String[] languages = data.getLanguages();

        if (languages != null) {
            for (String itLanguage : languages) {
                if (itLanguage.equalsIgnoreCase(AppState.matchName)) {
                    language = itLanguage;
                    break;
                }
            }
        }

        if (language != null) {
            return language;
        }

        if (languages != null && languages.length > 0) {
            return languages[0];
        }

        return null;
    }

    /**
     * Multimatch and news are always resubscribed; match and standings tables only for states not
     * yet live; fixtures and player cards only while they have listeners. Both callers, handleData
     * and runConnectLoop, hold the lock here.
     */
    private void subscribeForLanguage(String competition) {

        subscribeMultimatchTable(competition);
        subscribeNewsTable(competition);

        for (MatchState matchState : matchStates.values()) {
            // Live states keep their subscription under the previous competition; they are not
            // switched here.
            if (!matchState.live) {
                subscribeMatchTable(matchState.matchKey, competition, matchState);
            }
        }

        for (StandingsState standingsState : standingsStates.values()) {
            if (!standingsState.live) {
                subscribeStandingsTable(standingsState.groupId, competition, standingsState);
            }
        }

        // Player card listeners are not counted by the idle logic, but they decide here whether
        // the table is subscribed.
        if (playerCardsListeners.size() > 0) {
            subscribePlayerCardsTable(competition);
        }

        if (fixturesListeners.size() > 0) {
            subscribeFixturesTable(competition);
        }
    }

    /**
     * The data table's key is not kept, so nothing here unsubscribes it; it is replaced along with
     * the client on each new connection.
     */
    private void subscribeDataTable() {
        try {
            String[] itemNames = {getString(ThemeIds.dataItem)};
            String[] fieldNames = {"key", "command", "currentOptaMatch", "languages", "competitions"};
            ExtendedTableInfo table = new ExtendedTableInfo(itemNames, "MERGE", fieldNames, true);
            client.subscribeTable(table, dataHandler, true);
        } catch (Exception ex) {
            Log.e(TAG, "unable to subscribe data table", ex);
        }
    }

    /**
     * The previous multimatch subscription is dropped and a fresh MatchesHandler used, so rows
     * from the old competition are not mixed with the new one; one catch covers the item name
     * lookup and the subscribe.
     */
    private void subscribeMultimatchTable(String competition) {
        try {
            String[] itemNames = {getString(ThemeIds.multimatchItem, competition)};
            String[] fieldNames = {
                    "key", "command", "optaMatch", "current", "live", "showStats", "matchday",
                    "location", "competition", "optaCompetition", "kickOffTimeUTC", "homeTeamId",
                    "homeName", "awayName", "homeScore2", "stadium", "awayScore2", "homePkScore",
                    "awayPkScore", "status", "localizedStatus", "localizedExtendedStatus",
                    "homeLogoURL", "awayLogoURL", "homeLightLogoURL", "awayLightLogoURL",
                    "homeScorers", "awayScorers"
            };
            ExtendedTableInfo table = new ExtendedTableInfo(itemNames, "COMMAND", fieldNames, true);
            // A null key is a no-op, as on the first subscription after a connection.
            unsubscribeTable(multimatchSubscription);
            matchesHandler = new MatchesHandler();
            multimatchSubscription = client.subscribeTable(table, matchesHandler, true);
        } catch (Exception ex) {
            Log.e(TAG, "unable to subscribe multimatch table", ex);
        }
    }

    private void subscribeFixturesTable(String competition) {
        try {
            String[] itemNames = {getString(ThemeIds.fixturesItem, competition)};
            String[] fieldNames = {
                    "key", "command", "optaMatch", "groupID", "matchday", "location", "competition",
                    "kickOffTimeUTC", "homeName", "homeTeamId", "awayName", "awayTeamId",
                    "homeScore2", "awayLightLogoURL", "homeLightLogoURL", "awayScore2",
                    "homePkScore", "awayPkScore", "status", "localizedStatus", "homeLogoURL",
                    "awayLogoURL"
            };
            ExtendedTableInfo table = new ExtendedTableInfo(itemNames, "COMMAND", fieldNames, true);
            unsubscribeTable(fixturesSubscription);
            // A fresh handler per table, so the end of a table unsubscribed with the last listener
            // cannot reset the rows of the one that replaces it.
            fixturesHandler = new FixturesHandler();
            fixturesSubscription = client.subscribeTable(table, fixturesHandler, true);
        } catch (Exception ex) {
            Log.e(TAG, "unable to subscribe fixtures table", ex);
        }
    }

    /**
     * Reuses playerCardsHandler from initHandlers, whose rows are cleared only by its own
     * onUnsubscrAll.
     */
    private void subscribePlayerCardsTable(String competition) {
        try {
            String[] itemNames = {getString(ThemeIds.playerCardsItem, competition)};
            String[] fieldNames = {
                    "key", "command", "sequence", "jersey", "fullname", "name", "role",
                    "birthplace", "birthdate", "age", "height", "weight", "playedinseason",
                    "playerteamhistory", "goalsscored", "goalsconceded", "thumb", "image", "title",
                    "description", "playerURL"
            };
            ExtendedTableInfo table = new ExtendedTableInfo(itemNames, "COMMAND", fieldNames, true);
            unsubscribeTable(playerCardsSubscription);
            playerCardsSubscription = client.subscribeTable(table, playerCardsHandler, true);
        } catch (Exception ex) {
            Log.e(TAG, "unable to subscribe player cards table", ex);
        }
    }

    /**
     * Item name combines the group id and the competition.
     */
    private void subscribeStandingsTable(String groupId, String competition, StandingsState standingsState) {
        try {
            String[] itemNames = {getString(ThemeIds.standingsItem, groupId, competition)};
            String[] fieldNames = {
                    "key", "command", "Team", "Id", "LogoURL", "Position", "GroupID",
                    "Played", "Won", "Drawn", "Lost", "For", "Against", "Points", "Qualify"
            };
            ExtendedTableInfo table = new ExtendedTableInfo(itemNames, "COMMAND", fieldNames, true);
            standingsState.subscription = client.subscribeTable(table, standingsState.standingsHandler, true);
            // live is set only after subscribeTable returns without throwing, so a failed
            // subscribe leaves the group eligible on the next competition change or connection.
            standingsState.live = true;
        } catch (Exception ex) {
            Log.e(TAG, "unable to subscribe standings table", ex);
        }
    }

    /**
     * Subscribes the home lineup of state.matchKey; the away variant below differs only in item
     * name, key field and handler.
     */
    private void subscribeHomePlayersTable(String competition, MatchState state) {
        try {
            String[] itemNames = {getString(ThemeIds.homePlayersItem, state.matchKey, competition)};
            String[] fieldNames = {"key", "command", "sequence", "jersey", "lastName"};
            ExtendedTableInfo table = new ExtendedTableInfo(itemNames, "COMMAND", fieldNames, true);
            state.homePlayersSubscription = client.subscribeTable(table, state.homePlayersHandler, true);
        } catch (Exception ex) {
            Log.e(TAG, "unable to subscribe home players table", ex);
        }
    }

    private void subscribeAwayPlayersTable(String competition, MatchState state) {
        try {
            String[] itemNames = {getString(ThemeIds.awayPlayersItem, state.matchKey, competition)};
            String[] fieldNames = {"key", "command", "sequence", "jersey", "lastName"};
            ExtendedTableInfo table = new ExtendedTableInfo(itemNames, "COMMAND", fieldNames, true);
            state.awayPlayersSubscription = client.subscribeTable(table, state.awayPlayersHandler, true);
        } catch (Exception ex) {
            Log.e(TAG, "unable to subscribe away players table", ex);
        }
    }

    /**
     * The caller passes the chosen competition string as language.
     */
    private void subscribeNewsTable(String language) {
        try {
            String[] itemNames = {getString(ThemeIds.newsItem, language)};
            String[] fieldNames = {"key", "command", "id", "type", "timestampUTC", "data"};
            ExtendedTableInfo table = new ExtendedTableInfo(itemNames, "COMMAND", fieldNames, true);
            unsubscribeTable(newsSubscription);
            newsHandler = new NewsHandler();
            newsSubscription = client.subscribeTable(table, newsHandler, true);
        } catch (Exception ex) {
            Log.e(TAG, "unable to subscribe news table", ex);
        }
    }

    /**
     * MERGE mode, since the match table carries one item whose fields change in place.
     */
    @SuppressLint({"StringFormatMatches", "StringFormatInvalid"})
    private void subscribeMatchTable(String matchKey, String competition, MatchState state) {
        try {
            String[] itemNames = {getString(ThemeIds.matchItem, matchKey, competition)};
            String[] fieldNames = {
                    "key", "command", "live", "showStats", "competition", "matchday", "stadium",
                    "location", "timestampUTC", "homeTeamId", "homeName", "homeLogoURL",
                    "awayTeamId", "awayName", "awayLogoURL", "homeLightLogoURL", "awayLightLogoURL",
                    "homeScore2", "awayScore2", "homePkScore", "awayPkScore", "homeManagerLastName",
                    "awayManagerLastName", "localizedExtendedStatus", "homeScorers", "awayScorers",
                    "optaMatch", "status", "localizedStatus", "customData"
            };
            ExtendedTableInfo table = new ExtendedTableInfo(itemNames, "MERGE", fieldNames, true);
            state.matchSubscription = client.subscribeTable(table, state.matchHandler, true);
            // Set only on success, mirroring subscribeStandingsTable, so subscribeForLanguage
            // retries a match whose subscribe failed.
            state.live = true;
        } catch (Exception ex) {
            Log.e(TAG, "unable to subscribe match table", ex);
        }
    }

    /**
     * Events and comments tables are subscribed only from MatchHandler once showStats turns true.
     */
    @SuppressLint("StringFormatMatches")
    private void subscribeMatchEventsTable(String competition, MatchState state) {
        try {
            String[] itemNames = {getString(ThemeIds.matchEventsItem, state.matchKey, competition)};
            String[] fieldNames = {
                    "key", "command", "id", "sortabletime", "time", "type", "player1", "player1ID",
                    "player2", "player2ID", "side"
            };
            ExtendedTableInfo table = new ExtendedTableInfo(itemNames, "COMMAND", fieldNames, true);
            state.eventsSubscription = client.subscribeTable(table, state.eventsHandler, true);
        } catch (Exception ex) {
            Log.e(TAG, "unable to subscribe matchEvents table", ex);
        }
    }

    @SuppressLint("StringFormatMatches")
    private void subscribeMatchCommentsTable(String competition, MatchState state) {
        try {
            String[] itemNames = {getString(ThemeIds.matchCommentsItem, state.matchKey, competition)};
            String[] fieldNames = {"key", "command", "id", "sortabletime", "time", "icon", "description"};
            ExtendedTableInfo table = new ExtendedTableInfo(itemNames, "COMMAND", fieldNames, true);
            state.commentsSubscription = client.subscribeTable(table, state.commentsHandler, true);
        } catch (Exception ex) {
            Log.e(TAG, "unable to subscribe matchComments table", ex);
        }
    }

    /**
     * Each per-match unsubscribe clears its key even if the call throws, so the next subscribe
     * starts fresh.
     */
    private void unsubscribeHomePlayersTable(MatchState state) {
        if (state.homePlayersSubscription != null) {
            try {
                client.unsubscribeTable(state.homePlayersSubscription);
            } catch (Exception ex) {
                Log.e(TAG, "unable to unsubscribe home players table", ex);
            }
            // Clearing the key is what lets MatchHandler subscribe the stats tables again later.
            state.homePlayersSubscription = null;
        }
    }

    private void unsubscribeAwayPlayersTable(MatchState state) {
        if (state.awayPlayersSubscription != null) {
            try {
                client.unsubscribeTable(state.awayPlayersSubscription);
            } catch (Exception ex) {
                Log.e(TAG, "unable to unsubscribe away players table", ex);
            }
            state.awayPlayersSubscription = null;
        }
    }

    private void unsubscribeMatchTable(MatchState state) {
        if (state.matchSubscription != null) {
            try {
                client.unsubscribeTable(state.matchSubscription);
            } catch (Exception ex) {
                Log.e(TAG, "unable to unsubscribe match table", ex);
            }
            state.matchSubscription = null;
        }
    }

    private void unsubscribeMatchEventsTable(MatchState state) {
        if (state.eventsSubscription != null) {
            try {
                client.unsubscribeTable(state.eventsSubscription);
            } catch (Exception ex) {
                Log.e(TAG, "unable to unsubscribe matchEvents table", ex);
            }
            state.eventsSubscription = null;
        }
    }

    private void unsubscribeMatchCommentsTable(MatchState state) {
        if (state.commentsSubscription != null) {
            try {
                client.unsubscribeTable(state.commentsSubscription);
            } catch (Exception ex) {
                Log.e(TAG, "unable to unsubscribe matchComments table", ex);
            }
            state.commentsSubscription = null;
        }
    }

    /**
     * Skips a null client or key and serializes with the other lock holders; failures are logged,
     * not thrown.
     */
    private void unsubscribeTable(SubscribedTableKey key) {
        synchronized (getLock()) {
            if (client != null && key != null) {
                try {
                    client.unsubscribeTable(key);
                } catch (Exception ex) {
                    Log.e(TAG, "unable to unsubscribe table", ex);
                }
            }
        }
    }

    private String getCurrentCompetition() {
        return currentCompetition;
    }

    private void setCurrentCompetition(String competition) {
        this.currentCompetition = competition;
    }

    /**
     * Replaced on each connect attempt and nulled by disconnect; binder helpers check it for null
     * before subscribing.
     */
    private LSClient client;
    /**
     * running is set by initHandlers and cleared by disconnect, and every onUpdate checks it;
     * connected turns true after a connection opens and is cleared only by disconnect.
     */
    private boolean running, connected;
    /**
     * disconnect interrupts connectThread; idleThread holds the pending shutdown countdown, if
     * any.
     */
    private Thread connectThread, idleThread;
    private Data data;
    private List<DataListener> dataListeners;
    private DataHandler dataHandler;
    private List<MatchesListener> matchesListeners;
    private List<NewsListener> newsListeners;
    private List<FixturesListener> fixturesListeners;
    private List<PlayerCardsListener> playerCardsListeners;
    private MatchesHandler matchesHandler;
    private NewsHandler newsHandler;
    private FixturesHandler fixturesHandler;
    private PlayerCardsHandler playerCardsHandler;
    /**
     * The single monitor behind getLock(), also the object waitForIdle waits on.
     */
    private final Object lock = new Object();
    /**
     * Created in onCreate without a Looper argument, so listener callbacks run on the main thread.
     */
    private Handler handler;
    /**
     * Latest published arrays, seeded from the cache in onCreate and replayed to each newly
     * registered listener.
     */
    private Match[] matches;
    private News[] news;

    private FixturesEntry[] fixtures;

    private PlayerCard[] playerCards;

    /**
     * Null means not subscribed; runConnectLoop nulls all four after each new connection, so the
     * subscribe checks treat them as absent.
     */
    private SubscribedTableKey fixturesSubscription;
    private SubscribedTableKey playerCardsSubscription;
    private SubscribedTableKey multimatchSubscription;
    private SubscribedTableKey newsSubscription;

    /**
     * One state per match key with at least one listener; removed when its last listener leaves
     * and cleared by disconnect.
     */
    private Map<String, MatchState> matchStates;
    /**
     * One state per standings group id, with the same lifecycle as matchStates.
     */
    private Map<String, StandingsState> standingsStates;
    /**
     * Competition string used in item names; null until Data with at least one language is known.
     */
    private String currentCompetition;

    private Binder binder;

    /**
     * Loads cached copies before any connection exists, so the first listeners get data at once;
     * connecting waits until a listener registers and updateIdleState calls initHandlers.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        AppState.logDebug(TAG, "service created");

        // Expired entries are dropped before loading, so stale data is not replayed.
        SoldanorCache.clearExpired(this);

        data = SoldanorCache.load(this, "data", Data.class);
        matches = SoldanorCache.loadAll(this, "matches", Match.class);
        news = SoldanorCache.loadAll(this, "news", News.class);
        fixtures = SoldanorCache.loadAll(this, "fixtures", FixturesEntry.class);
        playerCards = SoldanorCache.loadAll(this, "playerCards", PlayerCard.class);

        running = false;
        connected = false;
        client = null;

        dataListeners = new ArrayList<>();
        matchesListeners = new ArrayList<>();
        newsListeners = new ArrayList<>();
        fixturesListeners = new ArrayList<>();
        playerCardsListeners = new ArrayList<>();

        matchStates = new HashMap<>();
        standingsStates = new HashMap<>();

        // Must be created on the main thread, which onCreate runs on.
        handler = new Handler();

        // Binder handed to clients. Each listener method works under the service lock; work that
        // talks to the client for one subscription runs on a new thread so the binder call returns
        // promptly.
        binder = new SoldanorService2.SoldanorServiceStub() {

            // Runs on its own thread; the state was already removed from matchStates, so only its
            // table keys are released here.
            private void unsubscribeMatchState(MatchState matchState) {

                synchronized (getLock()) {

                    if (getClient() != null) {
                        if (matchState.live) {
                            unsubscribeMatchTable(matchState);
                            unsubscribeHomePlayersTable(matchState);
                            unsubscribeAwayPlayersTable(matchState);
                            unsubscribeMatchCommentsTable(matchState);
                            unsubscribeMatchEventsTable(matchState);
                        }
                    }
                }
            }

            // Run on a separate thread started by subscribeMatch; client, live and competition are
            // checked again under the lock because they may have changed since the thread was
            // started.
            private void subscribeMatchIfNeeded(MatchState matchState, String matchKey) {

                synchronized (getLock()) {

                    if (getClient() != null) {
                        if (!matchState.live && getCurrentCompetition() != null) {
                            subscribeMatchTable(matchKey, getCurrentCompetition(), matchState);
                        }
                    }
                }
            }

            private void subscribeStandingsIfNeeded(StandingsState standingsState, String standingsId) {

                synchronized (getLock()) {

                    if (getClient() != null) {
                        if (!standingsState.live && getCurrentCompetition() != null) {
                            subscribeStandingsTable(standingsId, getCurrentCompetition(), standingsState);
                        }
                    }
                }
            }

            private void subscribeFixturesIfNeeded() {

                synchronized (getLock()) {

                    if (getClient() != null) {
                        if (fixturesSubscription == null && getCurrentCompetition() != null) {
                            subscribeFixturesTable(getCurrentCompetition());
                        }
                    }
                }
            }

            private void subscribePlayerCardsIfNeeded() {

                synchronized (getLock()) {

                    if (getClient() != null) {
                        if (playerCardsSubscription == null && getCurrentCompetition() != null) {
                            subscribePlayerCardsTable(getCurrentCompetition());
                        }
                    }
                }
            }

            // Sums data, matches, news and fixtures listeners plus every match and standings
            // listener; e.g. one news listener and two listeners of one match give 3. Player card
            // listeners are not counted.
            private int countListeners() {
                int count = getDataListeners().size() +
                        getMatchesListeners().size() +
                        getNewsListeners().size() +
                        getFixturesListeners().size();
                for (MatchState matchState : getMatchStates().values()) {
                    count += matchState.listeners.size();
                }
                for (StandingsState standingsState : getStandingsStates().values()) {
                    count += standingsState.listeners.size();
                }
                return count;
            }

            // Runs right after a listener is added, so a count of 1 means the count was 0 before:
            // any pending idle countdown is interrupted and forgotten.
            private void updateIdleState() {

                if (countListeners() == 1) {
                    if (getIdleThread() != null) {
                        getIdleThread().interrupt();
                        setIdleThread(null);
                    }
                }

                // First registration after start, or after an idle shutdown disconnected, creates
                // the handlers and starts connecting.
                if (!isRunning()) {
                    initHandlers();
                }
            }

            // stops the service once no listener has registered again within 15 seconds
            private void waitForIdle() {

                // wait releases the lock while it waits, so registrations proceed meanwhile; an
                // interrupt from updateIdleState or a newer startIdleWatch returns without
                // stopping.
                synchronized (getLock()) {

                    try {
                        getLock().wait(15000);
                    } catch (InterruptedException ignored) {
                        return;
                    }

                    // disconnect only while running; stopSelf is requested in either case.
                    if (isRunning()) {
                        disconnect();
                    }

                    stopSelf();
                }
            }

            // Called after each removal; a count of zero starts a new countdown, interrupting any
            // earlier one so only one runs.
            private void startIdleWatch() {

                if (countListeners() == 0) {
                    if (getIdleThread() != null) {
                        getIdleThread().interrupt();
                    }
                    setIdleThread(new Thread(this::waitForIdle));
                    getIdleThread().start();
                }
            }

            @Override
            public void registerLiveListener(DataListener dataListener) throws RemoteException {

                // Cached Data is replayed synchronously before the add; if the call throws
                // RemoteException the listener is not added and the error reaches the caller.
                synchronized (getLock()) {

                    if (getData() != null) {
                        dataListener.onDataUpdated(getData());
                    }

                    getDataListeners().add(dataListener);

                    updateIdleState();
                }
            }

            @Override
            public void unregisterLiveListener(DataListener dataListener) {

                // Removing an unregistered listener still runs startIdleWatch.
                synchronized (getLock()) {

                    getDataListeners().remove(dataListener);

                    startIdleWatch();
                }
            }

            @Override
            public void registerMatchesListener(MatchesListener matchesListener) throws RemoteException {

                synchronized (getLock()) {

                    if (getMatches() != null) {
                        matchesListener.onMatches(getMatches());
                    }

                    getMatchesListeners().add(matchesListener);

                    updateIdleState();
                }
            }

            @Override
            public void unregisterMatchesListener(MatchesListener matchesListener) {

                synchronized (getLock()) {

                    getMatchesListeners().remove(matchesListener);

                    startIdleWatch();
                }
            }

            @Override
            public void registerNewsListener(NewsListener newsListener) throws RemoteException {

                synchronized (getLock()) {

                    if (getNews() != null) {
                        newsListener.onNews(getNews());
                    }

                    getNewsListeners().add(newsListener);

                    updateIdleState();
                }
            }

            @Override
            public void unregisterNewsListener(NewsListener newsListener) {

                synchronized (getLock()) {

                    getNewsListeners().remove(newsListener);

                    startIdleWatch();
                }
            }

            @Override
            public void registerEventListener(FixturesListener fixturesListener) throws RemoteException {

                synchronized (getLock()) {

                    if (getFixtures() != null) {
                        fixturesListener.onFixturesUpdated(getFixtures());
                    }

                    getFixturesListeners().add(fixturesListener);

                    // Subscribes only when connected, with no fixtures table yet and a known
                    // competition; otherwise subscribeForLanguage picks the table up later because
                    // the list is now non-empty.
                    if (isConnected()) {
                        if (fixturesSubscription == null) {
                            if (getCurrentCompetition() != null) {
                                new Thread(() -> subscribeFixturesIfNeeded()).start();
                            }
                        }
                    }

                    updateIdleState();
                }
            }

            @Override
            public void unregisterEventListener(FixturesListener fixturesListener) {

                synchronized (getLock()) {

                    getFixturesListeners().remove(fixturesListener);

                    // The table goes with the last listener; clearing the key makes the next
                    // registration subscribe again.
                    if (getFixturesListeners().isEmpty() && fixturesSubscription != null) {
                        SubscribedTableKey key = fixturesSubscription;
                        fixturesSubscription = null;
                        // When not connected only the key is dropped; runConnectLoop clears
                        // subscription keys on the next connection anyway.
                        if (isConnected()) {
                            new Thread(() -> unsubscribeTable(key)).start();
                        }
                    }

                    startIdleWatch();
                }
            }

            @Override
            public void registerPlayerCardsListener(PlayerCardsListener playerCardsListener) throws RemoteException {

                synchronized (getLock()) {

                    if (getPlayerCards() != null) {
                        playerCardsListener.onPlayerCards(getPlayerCards());
                    }

                    getPlayerCardsListeners().add(playerCardsListener);

                    if (isConnected()) {
                        if (playerCardsSubscription == null) {
                            if (getCurrentCompetition() != null) {
                                new Thread(() -> subscribePlayerCardsIfNeeded()).start();
                            }
                        }
                    }

                    updateIdleState();
                }
            }

            @Override
            public void unregisterPlayerCardsListener(PlayerCardsListener playerCardsListener) {

                synchronized (getLock()) {

                    // Unlike fixtures, removing the last player cards listener keeps the table
                    // subscribed.
                    getPlayerCardsListeners().remove(playerCardsListener);

                    startIdleWatch();
                }
            }

            @Override
            public void subscribeMatch(String matchKey, MatchListener matchListener) throws RemoteException {

                // Null or empty keys are ignored without notifying the listener.
                if (matchKey == null || matchKey.length() == 0) {
                    return;
                }

                synchronized (getLock()) {

                    MatchState matchState;

                    // The first listener for a key creates its state with five handlers and seeds
                    // the arrays from the cache.
                    if (!getMatchStates().containsKey(matchKey)) {

                        matchState = new MatchState();

                        matchState.matchKey = matchKey;
                        matchState.matchHandler = new MatchHandler(matchState);
                        matchState.homePlayersHandler = new HomePlayersHandler(matchState);
                        matchState.awayPlayersHandler = new AwayPlayersHandler(matchState);
                        matchState.commentsHandler = new MatchCommentsHandler(matchState);
                        matchState.eventsHandler = new MatchEventsHandler(matchState);

                        matchState.match = SoldanorCache.load(SoldanorService.this, "match-" + matchKey, Match.class);
                        matchState.homePlayers = SoldanorCache.loadAll(SoldanorService.this, "matchHomePlayers-" + matchKey, MatchPlayer.class);
                        matchState.awayPlayers = SoldanorCache.loadAll(SoldanorService.this, "matchAwayPlayers-" + matchKey, MatchPlayer.class);
                        matchState.comments = SoldanorCache.loadAll(SoldanorService.this, "matchComments-" + matchKey, MatchComment.class);
                        matchState.events = SoldanorCache.loadAll(SoldanorService.this, "matchEvents-" + matchKey, MatchEvent.class);

                        // Not subscribed yet; subscribeMatchIfNeeded or subscribeForLanguage
                        // subscribes while live is false.
                        matchState.live = false;

                        if (matchState.match != null) {
                            matchListener.onMatch(matchState.match);
                        }

                        if (matchState.homePlayers != null) {
                            matchListener.onHomePlayers(matchState.homePlayers);
                        }

                        if (matchState.awayPlayers != null) {
                            matchListener.onAwayPlayers(matchState.awayPlayers);
                        }

                        if (matchState.comments != null) {
                            matchListener.onComments(matchState.comments);
                        }

                        if (matchState.events != null) {
                            matchListener.onEvents(matchState.events);
                        }

                        matchState.listeners.add(matchListener);

                        getMatchStates().put(matchKey, matchState);

                        // When not yet connected, subscribeForLanguage subscribes this state later
                        // because live is false.
                        if (isConnected() && getCurrentCompetition() != null) {
                            new Thread(() -> subscribeMatchIfNeeded(matchState, matchKey)).start();
                        }

                    } else {

                        // Adding the same listener twice registers it twice: it gets every
                        // callback twice and needs two unsubscribeMatch calls.
                        matchState = getMatchStates().get(matchKey);
                        if (matchState != null) {

                            if (matchState.match != null) {
                                matchListener.onMatch(matchState.match);
                            }

                            if (matchState.homePlayers != null) {
                                matchListener.onHomePlayers(matchState.homePlayers);
                            }

                            if (matchState.awayPlayers != null) {
                                matchListener.onAwayPlayers(matchState.awayPlayers);
                            }

                            if (matchState.comments != null) {
                                matchListener.onComments(matchState.comments);
                            }

                            if (matchState.events != null) {
                                matchListener.onEvents(matchState.events);
                            }

                            matchState.listeners.add(matchListener);
                        }
                    }

                    updateIdleState();
                }
            }

            @Override
            public void unsubscribeMatch(String matchKey, MatchListener matchListener) {

                if (matchKey == null || matchKey.length() == 0) {
                    return;
                }

                synchronized (getLock()) {

                    MatchState matchState = getMatchStates().get(matchKey);
                    if (matchState != null) {
                        // Only a listener that was actually registered counts; the last one
                        // removes the state and unsubscribes its tables on a new thread.
                        if (matchState.listeners.remove(matchListener)) {
                            if (matchState.listeners.size() == 0) {

                                getMatchStates().remove(matchKey);

                                // live guards the thread start, since a state never subscribed has
                                // no table keys to release.
                                if (isConnected() && matchState.live) {
                                    new Thread(() -> unsubscribeMatchState(matchState)).start();
                                }
                            }

                            startIdleWatch();
                        }
                    }
                }
            }

            @Override
            public void subscribeStandings(String groupId, StandingsListener standingsListener) throws RemoteException {

                if (groupId == null || groupId.length() == 0) {
                    return;
                }

                synchronized (getLock()) {

                    StandingsState standingsState;

                    // Same create-or-join flow as subscribeMatch, for one standings group.
                    if (!getStandingsStates().containsKey(groupId)) {

                        standingsState = new StandingsState();

                        standingsState.standingsHandler = new StandingsHandler(standingsState);
                        standingsState.groupId = groupId;
                        standingsState.entries = SoldanorCache.loadAll(SoldanorService.this, "standings-" + groupId, StandingsEntry.class);
                        standingsState.live = false;

                        if (standingsState.entries != null) {
                            standingsListener.onStandingsUpdated(standingsState.entries);
                        }

                        standingsState.listeners.add(standingsListener);

                        getStandingsStates().put(groupId, standingsState);

                        if (isConnected() && getCurrentCompetition() != null) {
                            new Thread(() -> subscribeStandingsIfNeeded(standingsState, groupId)).start();
                        }

                    } else {

                        standingsState = getStandingsStates().get(groupId);
                        if (standingsState != null) {

                            if (standingsState.entries != null) {
                                standingsListener.onStandingsUpdated(standingsState.entries);
                            }

                            standingsState.listeners.add(standingsListener);
                        }
                    }

                    updateIdleState();
                }
            }

            @Override
            public void unsubscribeStandings(String groupId, StandingsListener standingsListener) {

                if (groupId == null || groupId.length() == 0) {
                    return;
                }

                synchronized (getLock()) {

                    StandingsState standingsState = getStandingsStates().get(groupId);
                    if (standingsState != null) {
                        if (standingsState.listeners.remove(standingsListener)) {
                            if (standingsState.listeners.size() == 0) {
                                getStandingsStates().remove(groupId);
                                if (isConnected() && standingsState.live) {
                                    // Only the standings table key is released; the removed state
                                    // is not used again.
                                    new Thread(() -> unsubscribeTable(standingsState.subscription)).start();
                                }
                            }
                            startIdleWatch();
                        }
                    }
                }
            }
        };
    }

    /**
     * New handler objects drop any rows from a previous run; running is set before the connect
     * thread starts so its checks see it.
     */
    private void initHandlers() {

        synchronized (getLock()) {

            dataHandler = new DataHandler();
            matchesHandler = new MatchesHandler();
            newsHandler = new NewsHandler();
            fixturesHandler = new FixturesHandler();
            playerCardsHandler = new PlayerCardsHandler();

            running = true;

            startConnectThread();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppState.logDebug(TAG, "service destroyed");
    }

    /**
     * START_NOT_STICKY: the system does not recreate the service after killing it unless start
     * intents are pending.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppState.logDebug(TAG, "service started");
        return START_NOT_STICKY;
    }

    /**
     * Every bind receives the binder created in onCreate.
     */
    @Override
    public IBinder onBind(Intent intent) {
        AppState.logDebug(TAG, "service binded");
        return binder;
    }

    /**
     * Called from initHandlers and from onClose while running; the stored reference lets
     * disconnect interrupt the loop.
     */
    private void startConnectThread() {
        connectThread = new Thread(this::runConnectLoop);
        connectThread.start();
    }

    /**
     * running is cleared before the connection closes, so if closing triggers onClose no reconnect
     * starts and late updates are dropped.
     */
    private void disconnect() {

        synchronized (getLock()) {

            connected = false;
            running = false;

            if (connectThread != null) {
                connectThread.interrupt();
                connectThread = null;
            }

            if (client != null) {
                client.closeConnection();
                client = null;
            }

            // matchStates and standingsStates are cleared as well, so match and standings
            // listeners are forgotten and must subscribe again.
            dataHandler = null;
            matchesHandler = null;
            newsHandler = null;
            fixturesHandler = null;

            matchStates.clear();
            standingsStates.clear();
        }
    }

    // retries every 10 seconds until connected, interrupted or stopped
    private void runConnectLoop() {
        while (true) {

            // Server URL and adapter are read from AppState.appConfig on each attempt.
            ConnectionInfo connectionInfo = new ConnectionInfo();

            connectionInfo.pushServerUrl = AppState.appConfig.getPushServerUrl();
            connectionInfo.adapter = AppState.appConfig.getAdapter();

            try {
                // client is assigned before openConnection and reset to null if it throws.
                client = new LSClient();
                client.openConnection(connectionInfo, new ConnectionHandler());
            } catch (Exception ex) {

                Log.w(TAG, "unable to open light streamer connection", ex);

                client = null;

                // An interrupt during the pause, as from disconnect, ends the thread without
                // touching state.
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException ignored) {
                    return;
                }

                if (!running) {
                    break;
                }

                continue;
            }

            // Under the lock: mark connected, forget keys from any earlier client, resubscribe
            // competition tables from the known Data, then subscribe the data table whose updates
            // may switch competition again.
            synchronized (getLock()) {
                connected = true;
                multimatchSubscription = null;
                newsSubscription = null;
                fixturesSubscription = null;
                playerCardsSubscription = null;
                if (getData() != null) {
                    String language = pickLanguage(getData());
                    if (language != null) {
                        setCurrentCompetition(language);
                        subscribeForLanguage(language);
                    }
                }
                // Subscribed last, so a competition change from its first update replaces the
                // tables subscribed just above.
                subscribeDataTable();
            }

            break;
        }

        // Set outside the lock, so a connect thread started later by onClose can be overwritten
        // here.
        connectThread = null;
    }

    /**
     * Package-private accessors give the handlers and the binder one shared monitor.
     */
    Object getLock() {
        return lock;
    }

    boolean isRunning() {
        return running;
    }

    boolean isConnected() {
        return connected;
    }

    LSClient getClient() {
        return client;
    }

    List<DataListener> getDataListeners() {
        return dataListeners;
    }

    List<MatchesListener> getMatchesListeners() {
        return matchesListeners;
    }

    List<NewsListener> getNewsListeners() {
        return newsListeners;
    }

    List<FixturesListener> getFixturesListeners() {
        return fixturesListeners;
    }

    List<PlayerCardsListener> getPlayerCardsListeners() {
        return playerCardsListeners;
    }

    Map<String, MatchState> getMatchStates() {
        return matchStates;
    }

    Map<String, StandingsState> getStandingsStates() {
        return standingsStates;
    }

    Handler getHandler() {
        return handler;
    }

    Data getData() {
        return data;
    }

    private void setData(Data data) {
        this.data = data;
    }

    Match[] getMatches() {
        return matches;
    }

    private void setMatches(Match[] matches) {
        this.matches = matches;
    }

    News[] getNews() {
        return news;
    }

    private void setNews(News[] news) {
        this.news = news;
    }

    Thread getIdleThread() {
        return idleThread;
    }

    FixturesEntry[] getFixtures() {
        return fixtures;
    }

    private void setFixtures(FixturesEntry[] fixtures) {
        this.fixtures = fixtures;
    }

    PlayerCard[] getPlayerCards() {
        return playerCards;
    }

    private void setPlayerCards(PlayerCard[] cards) {
        this.playerCards = cards;
    }

    void setIdleThread(Thread thread) {
        this.idleThread = thread;
    }

    /**
     * Everything about one subscribed match: cached arrays, the five table handlers, their
     * subscription keys and its listeners. live means the match table is subscribed.
     */
    private static class MatchState {

        String matchKey;

        private boolean live;
        private Match match;
        private MatchPlayer[] homePlayers, awayPlayers;
        private MatchComment[] comments;
        private MatchEvent[] events;

        private MatchHandler matchHandler;
        private HomePlayersHandler homePlayersHandler;
        private AwayPlayersHandler awayPlayersHandler;
        private MatchCommentsHandler commentsHandler;
        private MatchEventsHandler eventsHandler;

        private SubscribedTableKey matchSubscription;
        private SubscribedTableKey homePlayersSubscription;
        private SubscribedTableKey awayPlayersSubscription;
        private SubscribedTableKey commentsSubscription;
        private SubscribedTableKey eventsSubscription;

        /**
         * True once the four stats tables were subscribed after showStats turned true; cleared
         * when showStats turns false or the match table is unsubscribed.
         */
        private boolean statsActive;

        /**
         * Plain ArrayList touched only under the service lock by the binder and by the publish
         * loops.
         */
        List<MatchListener> listeners = new ArrayList<>();
    }

    /**
     * One standings group: cached entries, its handler, its subscription key and its listeners;
     * live is set on a successful subscribe and cleared by the handler's onUnsubscrAll.
     */
    private static class StandingsState {

        String groupId;

        private boolean live;
        private StandingsEntry[] entries;
        private StandingsHandler standingsHandler;
        private SubscribedTableKey subscription;

        List<StandingsListener> listeners = new ArrayList<>();
    }
}
