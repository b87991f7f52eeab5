// Stand-in for the gateway API (stubs/): the signed-in member's stamp-card attendances, stamp cards,
// reward exchange and fan-club courses (a run may lapse them: lapseCourses). Seeded from
// stubs/data/gateway/; an exchange marks the reward as exchanged in memory for the rest of the run.
// Every call needs "Authorization: OAuth2 <token>" and an X-Client-Id header; paths are matched by
// their end, so a base url with a path works.
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class GatewayServer implements HttpHandler {

    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    private final JsonArray attendances;
    private final JsonArray cards;
    private final JsonObject courses;
    private boolean coursesLapsed;

    public GatewayServer() throws IOException {
        attendances = read("attendances.json").getAsJsonArray();
        cards = read("stamp_cards.json").getAsJsonArray();
        courses = read("courses.json").getAsJsonObject();
    }

    /** Lapses the member's courses (each is answered with status 0, as after its period), or brings them back. */
    public synchronized void lapseCourses(boolean lapsed) {
        coursesLapsed = lapsed;
    }

    private static JsonElement read(String name) throws IOException {
        return JsonParser.parseString(new String(StubServer.data("gateway/" + name), StandardCharsets.UTF_8));
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = StubServer.params(exchange.getRequestURI().getRawQuery());
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("OAuth2 ") || auth.substring(7).isBlank()) {
            error(exchange, 401, "Authorization is required.");
            return;
        }
        if (exchange.getRequestHeaders().getFirst("X-Client-Id") == null) {
            error(exchange, 403, "X-Client-Id is required.");
            return;
        }
        String method = exchange.getRequestMethod();
        if (method.equals("GET") && path.endsWith("/visselapp/stamp-cards/attendances")) {
            JsonObject out = new JsonObject();
            out.add("attendance_logs", ofServiceAndYear(attendances, "attend_datetime", query));
            json(exchange, out);
        } else if (method.equals("GET") && path.endsWith("/visselapp/stamp-cards/cards")) {
            JsonObject out = new JsonObject();
            out.add("stamp_cards", ofServiceAndYear(cards, "start_datetime", query));
            json(exchange, out);
        } else if (method.equals("POST") && path.endsWith("/visselapp/stamp-cards/rewards/exchange")) {
            exchange(exchange, query);
        } else if (method.equals("GET") && path.endsWith("/clubapp/subs-users/courses")) {
            JsonObject out = courses.deepCopy();
            if (coursesLapsed) {
                out.getAsJsonArray("courses").forEach(c -> c.getAsJsonObject().addProperty("status", 0));
            }
            json(exchange, out);
        } else {
            error(exchange, 404, "No such API: " + method + " " + path);
        }
    }

    /** The entries of the asked service whose date field falls in the asked year. */
    private static JsonArray ofServiceAndYear(JsonArray all, String dateField, Map<String, String> query) {
        JsonArray out = new JsonArray();
        for (JsonElement e : all) {
            JsonObject o = e.getAsJsonObject();
            if (!String.valueOf(o.get("service_id").getAsInt()).equals(query.get("service_id"))) continue;
            if (!o.get(dateField).getAsString().startsWith(query.getOrDefault("year", "") + "-")) continue;
            JsonObject copy = o.deepCopy();
            copy.remove("service_id");
            out.add(copy);
        }
        return out;
    }

    private void exchange(HttpExchange exchange, Map<String, String> query) throws IOException {
        JsonObject body;
        try {
            body = JsonParser.parseString(StubServer.body(exchange)).getAsJsonObject();
        } catch (RuntimeException e) {
            error(exchange, 400, "Invalid request body.");
            return;
        }
        JsonElement id = body.get("reward_id");
        for (JsonElement c : cards) {
            JsonObject card = c.getAsJsonObject();
            if (!String.valueOf(card.get("service_id").getAsInt()).equals(query.get("service_id"))) continue;
            for (JsonElement r : card.getAsJsonArray("rewards")) {
                JsonObject reward = r.getAsJsonObject();
                if (id == null || reward.get("stamp_mission_reward_id").getAsInt() != id.getAsInt()) continue;
                if (reward.get("exchanged_flg").getAsInt() == 1) {
                    error(exchange, 400, "This reward has already been exchanged.");
                } else if (attendedDays(card) < reward.get("threshold").getAsInt()) {
                    error(exchange, 400, "Not enough stamps for this reward.");
                } else {
                    reward.addProperty("exchanged_flg", 1);
                    reward.addProperty("exchanged_date", format(new Date()));
                    json(exchange, reward);
                }
                return;
            }
        }
        error(exchange, 404, "No such reward.");
    }

    /** Stamps on a card: one per type and day of attendance within the card's period. */
    private int attendedDays(JsonObject card) {
        Date start = parse(card.get("start_datetime").getAsString());
        Date end = parse(card.get("end_datetime").getAsString());
        Set<String> days = new HashSet<>();
        for (JsonElement e : attendances) {
            JsonObject log = e.getAsJsonObject();
            if (log.get("service_id").getAsInt() != card.get("service_id").getAsInt()) continue;
            String at = log.get("attend_datetime").getAsString();
            Date date = parse(at);
            if (date.before(start) || date.after(end)) continue;
            days.add(log.get("type").getAsInt() + "/" + at.substring(0, 10));
        }
        return days.size();
    }

    private static Date parse(String value) {
        try {
            return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(value);
        } catch (ParseException e) {
            throw new IllegalArgumentException(value, e);
        }
    }

    private static String format(Date date) {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date);
    }

    private static void json(HttpExchange exchange, JsonElement body) throws IOException {
        StubServer.send(exchange, 200, "application/json", new Gson().toJson(body));
    }

    private static void error(HttpExchange exchange, int code, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        JsonArray errors = new JsonArray();
        errors.add(error);
        JsonObject out = new JsonObject();
        out.add("errors", errors);
        StubServer.send(exchange, code, "application/json", new Gson().toJson(out));
    }
}
