/*
 * Keeps the player card list in one process-wide instance and hands it to callers. The list is
 * read from SoldanorCache first and fetched as JSON through Volley when a refresh is requested or
 * nothing is available. loadPlayers either returns the in-memory list at once or starts a request.
 * A response is parsed card by card, sorted by role and then by sequence, stored in cards and
 * passed to the callback. Failures reach only the optional ErrorCallback.
 */
package tv.tok.visselkobe.ui.fragments.playercards;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.tok.visselkobe.R;
import tv.tok.visselkobe.soldanor.SoldanorCache;
import tv.tok.visselkobe.soldanor.PlayerCard;
import tv.tok.visselkobe.utils.ResponseParser;

public class PlayersRepository {

    public interface PlayersLoadedCallback {
        void onPlayersLoaded(List<PlayerCard> players);
    }

    public interface ErrorCallback {
        void onError(Exception error);
    }

    /**
     * Eagerly created single instance; every fragment that calls getInstance shares its list and
     * request queue.
     */
    private static final PlayersRepository INSTANCE = new PlayersRepository();

    /**
     * Shared by all callers; sortAndStore replaces it wholesale, and nothing here clears it.
     */
    private List<PlayerCard> cards;

    /**
     * Created lazily from the application context, so the queue does not keep a reference to an
     * activity.
     */
    private RequestQueue requestQueue;

    private PlayersRepository() {}

    public static PlayersRepository getInstance() {
        return INSTANCE;
    }

    public void loadPlayers(Context context, PlayersLoadedCallback callback, ErrorCallback errorCallback, boolean refresh) {
        // The disk cache is consulted only while nothing is held in memory; a null result leaves
        // cards as it was.
        if (cards == null || cards.isEmpty()) {
            PlayerCard[] cached = SoldanorCache.loadAll(context, "playerCards", PlayerCard.class);
            if (cached != null) {
                // Arrays.asList gives a fixed-size list backed by the cached array.
                cards = Arrays.asList(cached);
            }
        }

        // With refresh true a request is made even when data exists, and the existing list is not
        // delivered first. SquadFragment passes true and waits for the network;
        // PlayerDetailFragment passes false and gets the list immediately when one is present.
        if (refresh || cards == null || cards.isEmpty()) {
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(context.getApplicationContext());
            }
            RequestQueue queue = requestQueue;
            JsonArrayRequest request = new JsonArrayRequest(
                    Request.Method.GET,
                    context.getString(R.string.api_player_cards),
                    null,
                    response -> parseResponse(callback, errorCallback, response),
                    error -> notifyError(errorCallback, error));
            queue.add(request);
        } else {
            // Synchronous path: the callback runs before loadPlayers returns.
            callback.onPlayersLoaded(cards);
        }
    }

    private void parseResponse(PlayersLoadedCallback callback, ErrorCallback errorCallback, JSONArray jsonArray) {
        try {
            ArrayList<PlayerCard> loaded = new ArrayList<>();

            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    // A card that fails to parse is skipped, so one bad entry drops only that
                    // player instead of the whole list.
                    try {
                        PlayerCard card = ResponseParser.parsePlayerCard(jsonObject);
                        loaded.add(card);
                    } catch (Exception ignored) {
                    }
                }
            }

            // An empty response still replaces the stored list with an empty one and calls back
            // with it.
            sortAndStore(loaded);
            callback.onPlayersLoaded(cards);
        } catch (Exception ex) {
            if (errorCallback != null) {
                errorCallback.onError(ex);
            }
        }
    }

    private static void notifyError(ErrorCallback errorCallback, VolleyError error) {
        if (errorCallback != null) {
            errorCallback.onError(error);
        }
    }

    private void sortAndStore(ArrayList<PlayerCard> loaded) {
        // Orders cards GK, DF, MF, FW by ROLE sort value and then by sequence within a role; for
        // example, a DF with sequence 20 comes before an MF with sequence 3. role must match an
        // enum name after upper-casing, or valueOf throws IllegalArgumentException; a null role
        // throws as well.
        Collections.sort(loaded, (c1, c2) -> {
            ROLE role1 = ROLE.valueOf(c1.role.toUpperCase());
            ROLE role2 = ROLE.valueOf(c2.role.toUpperCase());

            int result = Integer.compare(ROLE.getSortOrder(role1), ROLE.getSortOrder(role2));
            if (result == 0) {
                result = Integer.compare(c1.sequence, c2.sequence);
            }

            return result;
        });

        this.cards = loaded;
    }

    /**
     * sort is the display rank of each role, from 0 for GK to 3 for FW.
     */
    private enum ROLE {
        GK(0),
        DF(1),
        MF(2),
        FW(3);

        private int sort;

        ROLE(int sort) {
            this.sort = sort;
        }

        static int getSortOrder(ROLE role) {
            return role.sort;
        }
    }
}
