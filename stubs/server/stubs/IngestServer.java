// Stand-in for the ingest server of the location SDK (stubs/): POST upload_log takes a batch
// {"events":[{"id":..,"prod":..,"payload":{..}}, ...]}, keeps each event for the run to read and
// answers the ids it took. The Authorization token is not checked.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class IngestServer implements HttpHandler {

    private final List<JsonObject> events = new ArrayList<>();

    /** The events taken so far, in arrival order. */
    public synchronized List<JsonObject> events() {
        return new ArrayList<>(events);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JsonElement batch = "POST".equals(exchange.getRequestMethod()) && exchange.getRequestURI().getPath().endsWith("/upload_log")
                ? JsonParser.parseString(StubServer.body(exchange)) : null;
        if (batch == null || !batch.isJsonObject() || !batch.getAsJsonObject().has("events")) {
            StubServer.send(exchange, 400, "application/json", "{\"status\":\"error\",\"message\":\"expected {\\\"events\\\":[...]}\"}");
            return;
        }
        JsonArray ids = new JsonArray();
        synchronized (this) {
            for (JsonElement event : batch.getAsJsonObject().getAsJsonArray("events")) {
                events.add(event.getAsJsonObject());
                ids.add(event.getAsJsonObject().get("id"));
            }
        }
        JsonObject data = new JsonObject();
        data.add("ids", ids);
        JsonObject body = new JsonObject();
        body.addProperty("status", "success");
        body.add("data", data);
        StubServer.send(exchange, 200, "application/json", body.toString());
    }
}
