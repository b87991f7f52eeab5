// Stand-in for the club site's news feed (stubs/), www.club.example/fc/news/api/: answers the news
// items of the asked year for the asked reader type ("member": fan-club news, "nonmember": general
// news), from stubs/data/news/news.json.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class NewsServer implements HttpHandler {

    private final JsonArray news;

    public NewsServer() throws IOException {
        news = JsonParser.parseString(new String(StubServer.data("news/news.json"), StandardCharsets.UTF_8)).getAsJsonArray();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = StubServer.params(exchange.getRequestURI().getRawQuery());
        if (!exchange.getRequestURI().getPath().equals("/fc/news/api/") || !query.containsKey("type")) {
            StubServer.send(exchange, 404, "text/plain", "not found");
            return;
        }
        JsonArray items = new JsonArray();
        for (JsonElement e : news) {
            JsonObject item = e.getAsJsonObject();
            if (item.get("type").getAsString().equals(query.get("type"))
                    && item.get("year").getAsString().equals(query.get("year"))) {
                JsonObject copy = item.deepCopy();
                copy.remove("type");
                items.add(copy);
            }
        }
        JsonObject out = new JsonObject();
        out.add("item", items);
        StubServer.send(exchange, 200, "application/json", out.toString());
    }
}
