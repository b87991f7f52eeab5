// Stand-in for the geofence server of the location SDK (stubs/): POST api/geofence/fetch answers
// the fences it holds whose centre lies within the asked radius of the asked point (seeded from
// stubs/data/geofence/fences.json); GET api/geofence/last_updated_time answers when its fences
// last changed, which setFences (for the run) moves on. The Authorization token is not checked.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;

public final class GeofenceServer implements HttpHandler {

    private JsonArray fences;
    private String lastUpdateTime;

    public GeofenceServer() throws IOException {
        setFences(JsonParser.parseString(new String(StubServer.data("geofence/fences.json"), StandardCharsets.UTF_8)).getAsJsonArray());
    }

    /** Replaces the fences held for the rest of the run. */
    public synchronized void setFences(JsonArray fences) {
        this.fences = fences;
        lastUpdateTime = Instant.now().toString();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("GET".equals(exchange.getRequestMethod()) && path.endsWith("/api/geofence/last_updated_time")) {
            JsonObject data = new JsonObject();
            synchronized (this) {
                data.addProperty("lastUpdateTime", lastUpdateTime);
            }
            send(exchange, data);
        } else if ("POST".equals(exchange.getRequestMethod()) && path.endsWith("/api/geofence/fetch")) {
            JsonObject request = JsonParser.parseString(StubServer.body(exchange)).getAsJsonObject();
            double lat = request.get("latitude").getAsDouble();
            double lon = request.get("longitude").getAsDouble();
            double radius = request.get("radius").getAsDouble();
            JsonArray found = new JsonArray();
            synchronized (this) {
                for (JsonElement fence : fences) {
                    JsonObject f = fence.getAsJsonObject();
                    if (metres(lat, lon, f.get("latitude").getAsDouble(), f.get("longitude").getAsDouble()) <= radius) {
                        found.add(f);
                    }
                }
            }
            JsonObject data = new JsonObject();
            data.add("geofences", found);
            send(exchange, data);
        } else {
            StubServer.send(exchange, 404, "application/json", "{\"status\":\"error\",\"message\":\"not found\"}");
        }
    }

    private static void send(HttpExchange exchange, JsonObject data) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("status", "success");
        body.add("data", data);
        StubServer.send(exchange, 200, "application/json", body.toString());
    }

    /** Great-circle distance in metres. */
    static double metres(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }
}
