// Stand-in for the ticket server (stubs/): sessions opened with a member's access token, the
// member's tickets listed by match day in pages, details, resale links, transfer by share link,
// revoke, confirm or reject by the receiver, and visitor registration (user mapping). Tickets are
// seeded from stubs/data/tickets/tickets.json and change owner and state in memory as the calls do.
// Every call needs the App-Secret header; all but login need "TokenId: <login token>", and an
// unknown or expired session answers 401 with error code ER1001.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class TicketServer implements HttpHandler {

    /** The App-Secret the app sends (it ships only as ciphertext in the app). */
    private static final String APP_SECRET = "stand-in-app-secret-7f3a";
    private static final String RECEIVE_LINK = "https://www.club-tickets.example/receive-ticket?ticket_id=";

    private final Map<String, JsonObject> tickets = new LinkedHashMap<>();
    /** login token -> member (the access token the session was opened with) */
    private final Map<String, String> sessions = new LinkedHashMap<>();

    public TicketServer() throws IOException {
        String seed = new String(StubServer.data("tickets/tickets.json"), StandardCharsets.UTF_8);
        for (JsonElement e : JsonParser.parseString(seed).getAsJsonArray()) {
            JsonObject t = e.getAsJsonObject();
            if (!t.has("user_mapped")) t.addProperty("user_mapped", false);
            tickets.put(t.get("ticket_id").getAsString(), t);
        }
    }

    /** A ticket's current record, for a run to read. */
    public synchronized JsonObject ticket(String id) {
        return tickets.get(id).deepCopy();
    }

    /** Ends every open session, as the server does when they time out. */
    public synchronized void expireSessions() {
        sessions.clear();
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        if (!APP_SECRET.equals(exchange.getRequestHeaders().getFirst("App-Secret"))) {
            error(exchange, 403, "ER0403", "Invalid App-Secret.");
            return;
        }
        String path = exchange.getRequestURI().getPath();
        String token = exchange.getRequestHeaders().getFirst("TokenId");
        String body = StubServer.body(exchange);
        JsonObject params = body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        if (path.equals("/api/v2/session/login/")) {
            if (token == null || token.isBlank()) {
                error(exchange, 400, "ER0400", "An access token is required.");
                return;
            }
            String loginToken = UUID.randomUUID().toString();
            sessions.put(loginToken, token);
            JsonObject out = ok();
            out.addProperty("login_token", loginToken);
            json(exchange, out);
            return;
        }
        if (path.equals("/api/v2/session/logout/")) {
            // the app logs out with the member's access token
            if (!sessions.values().removeIf(token::equals)) {
                error(exchange, 401, "ER1001", "The session has expired.");
                return;
            }
            json(exchange, ok());
            return;
        }
        String member = token == null ? null : sessions.get(token);
        if (member == null) {
            error(exchange, 401, "ER1001", "The session has expired. Please log in again.");
            return;
        }
        Map<String, String> query = StubServer.params(exchange.getRequestURI().getRawQuery());
        String queryId = query.containsKey("ticket_id")
                ? new String(Base64.getDecoder().decode(query.get("ticket_id")), StandardCharsets.UTF_8) : null;
        switch (path) {
            case "/api/v2/ticket/list/" -> list(exchange, member, params);
            case "/api/v2/ticket/details/" -> details(exchange, member, params,
                    "True".equals(exchange.getRequestHeaders().getFirst("Transfer-Confirm")));
            case "/api/v2/ticket/resale/" -> {
                JsonObject t = owned(exchange, member, str(params, "ticket_id"));
                if (t == null) return;
                if (!t.get("enable_resale").getAsBoolean()) {
                    error(exchange, 400, "ER2001", "This ticket can't be resold.");
                    return;
                }
                JsonObject out = ok();
                out.addProperty("httplink", "https://api.club-tickets.example/resale/" + t.get("ticket_id").getAsString());
                json(exchange, out);
            }
            case "/api/v2/ticket/transfer/" -> {
                JsonObject t = owned(exchange, member, queryId);
                if (t == null) return;
                t.addProperty("transfer_enabled", false);
                JsonObject out = ok();
                String encoded = Base64.getEncoder().encodeToString(queryId.getBytes(StandardCharsets.UTF_8));
                out.addProperty("dynamic_link", RECEIVE_LINK + java.net.URLEncoder.encode(encoded, StandardCharsets.UTF_8));
                json(exchange, out);
            }
            case "/api/v2/ticket/revoke/" -> {
                JsonObject t = owned(exchange, member, queryId);
                if (t == null) return;
                t.addProperty("transfer_enabled", true);
                json(exchange, ok());
            }
            case "/api/v2/ticket/confirm/", "/api/v2/ticket/reject/" -> {
                JsonObject t = queryId == null ? null : tickets.get(queryId);
                if (t == null || t.get("transfer_enabled").getAsBoolean() || t.get("owner").getAsString().equals(member)) {
                    error(exchange, 400, "ER3001", "This ticket is not being transferred to you.");
                    return;
                }
                if (path.endsWith("/confirm/")) {
                    t.addProperty("owner", member);
                    if (!t.has("user_mapped")) t.addProperty("user_mapped", false);
                }
                t.addProperty("transfer_enabled", true);
                json(exchange, ok());
            }
            case "/api/v2/ticket/user-mapping/" -> {
                JsonObject t = owned(exchange, member, str(params, "ticket_id"));
                if (t == null) return;
                for (String key : params.keySet()) {
                    if (key.startsWith("user_")) t.add(key, params.get(key));
                }
                t.addProperty("user_mapped", true);
                t.addProperty("user_easy_id", "easy-" + t.get("ticket_id").getAsString());
                json(exchange, ok());
            }
            default -> error(exchange, 404, "ER0404", "No such call.");
        }
    }

    private void list(HttpExchange exchange, String member, JsonObject params) throws IOException {
        int page = Math.max(1, params.has("page") ? params.get("page").getAsInt() : 1);
        int limit = Math.max(1, params.has("limit") ? params.get("limit").getAsInt() : 20);
        String type = str(params, "type");
        // one row per match day and venue, in date order
        Map<String, JsonObject> rows = new LinkedHashMap<>();
        tickets.values().stream()
                .filter(t -> t.get("owner").getAsString().equals(member))
                .filter(t -> type == null || type.equals(t.get("type").getAsString()))
                .sorted((a, b) -> a.get("start_on").getAsString().compareTo(b.get("start_on").getAsString()))
                .forEach(t -> {
                    JsonObject row = rows.computeIfAbsent(t.get("start_on").getAsString() + "/" + t.get("venue_id"), k -> {
                        JsonObject r = new JsonObject();
                        for (String key : new String[]{"open_on", "start_on", "venue_id", "performance_subtitle", "performance_subtitle2"}) {
                            r.add(key, t.get(key));
                        }
                        r.add("performance_venue", t.get("venue_name"));
                        r.addProperty("tickets_count", 0);
                        r.addProperty("unmapped_users_ticket_count", 0);
                        return r;
                    });
                    row.addProperty("tickets_count", row.get("tickets_count").getAsInt() + 1);
                    if (!t.get("user_mapped").getAsBoolean()) {
                        row.addProperty("unmapped_users_ticket_count", row.get("unmapped_users_ticket_count").getAsInt() + 1);
                    }
                });
        List<JsonObject> all = new ArrayList<>(rows.values());
        JsonArray pageRows = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(all.size(), page * limit); i++) {
            pageRows.add(all.get(i));
        }
        JsonObject result = new JsonObject();
        result.addProperty("current_page", page);
        result.addProperty("total_tickets", all.size());
        result.add("tickets", pageRows);
        JsonObject out = ok();
        out.add("result", result);
        json(exchange, out);
    }

    private void details(HttpExchange exchange, String member, JsonObject params, boolean transferConfirm) throws IOException {
        JsonObject out = ok();
        String id = str(params, "ticket_id");
        if (id != null) {
            JsonObject t = tickets.get(id);
            // the receiver of a transfer may read the ticket it is offered
            boolean offered = t != null && transferConfirm && !t.get("transfer_enabled").getAsBoolean();
            if (t == null || !(offered || t.get("owner").getAsString().equals(member))) {
                error(exchange, 404, "ER0404", "No such ticket.");
                return;
            }
            out.add("result", detail(t));
        } else {
            String startOn = str(params, "start_on");
            int venueId = params.has("venue_id") ? params.get("venue_id").getAsInt() : -1;
            JsonArray result = new JsonArray();
            for (JsonObject t : tickets.values()) {
                if (t.get("owner").getAsString().equals(member) && t.get("venue_id").getAsInt() == venueId
                        && t.get("start_on").getAsString().equals(startOn)) {
                    result.add(detail(t));
                }
            }
            out.add("result", result);
        }
        json(exchange, out);
    }

    private static JsonObject detail(JsonObject t) {
        JsonObject d = t.deepCopy();
        d.remove("owner");
        d.remove("type");
        d.addProperty("utid", "UT-" + t.get("ticket_id").getAsString());
        if (!d.has("user_easy_id")) d.addProperty("user_easy_id", "None");
        d.addProperty("gate_entry_at", "None");
        d.addProperty("user_open_id", "None");
        d.addProperty("purchaser_open_id", "None");
        return d;
    }

    private JsonObject owned(HttpExchange exchange, String member, String id) throws IOException {
        JsonObject t = id == null ? null : tickets.get(id);
        if (t == null || !t.get("owner").getAsString().equals(member)) {
            error(exchange, 404, "ER0404", "No such ticket.");
            return null;
        }
        return t;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static JsonObject ok() {
        JsonObject out = new JsonObject();
        out.addProperty("success", true);
        return out;
    }

    private static void error(HttpExchange exchange, int code, String errorCode, String message) throws IOException {
        JsonObject out = new JsonObject();
        out.addProperty("success", false);
        out.addProperty("error_code", errorCode);
        out.addProperty("error_msg", message);
        StubServer.send(exchange, code, "application/json", out.toString());
    }

    private static void json(HttpExchange exchange, JsonObject out) throws IOException {
        StubServer.send(exchange, 200, "application/json", out.toString());
    }
}
