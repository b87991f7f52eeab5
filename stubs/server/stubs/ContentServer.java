// Stand-in for the content servers (stubs/): static JSON and image files the app fetches by path,
// e.g. https://app.club.example/media/club/forceUpdate/android_version_production.json. Files come
// from stubs/data/content/<host>/<path>; a PUT to a path replaces that file for the rest of the run,
// as publishing does on the real server.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ContentServer implements HttpHandler {

    private final Map<String, byte[]> published = new ConcurrentHashMap<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String key = host + exchange.getRequestURI().getPath();
        if (key.contains("..")) {
            StubServer.send(exchange, 400, "text/plain", "bad path");
            return;
        }
        switch (exchange.getRequestMethod()) {
            case "PUT":
                published.put(key, exchange.getRequestBody().readAllBytes());
                StubServer.send(exchange, 204, "text/plain", new byte[0]);
                return;
            case "GET":
                byte[] body = published.get(key);
                Path file = Path.of("stubs/data/content", key);
                if (body == null && Files.isRegularFile(file)) {
                    body = Files.readAllBytes(file);
                }
                if (body == null) {
                    StubServer.send(exchange, 404, "text/plain", "not found: " + key);
                } else {
                    if (typeOf(key).startsWith("image/")) {
                        // Images may be kept a while, as a media server's answers allow.
                        exchange.getResponseHeaders().set("Cache-Control", "max-age=3600");
                    }
                    StubServer.send(exchange, 200, typeOf(key), body);
                }
                return;
            default:
                StubServer.send(exchange, 405, "text/plain", "method not allowed");
        }
    }

    private static String typeOf(String path) {
        if (path.endsWith(".json")) return "application/json";
        if (path.endsWith(".png")) return "image/png";
        if (path.endsWith(".jpg")) return "image/jpeg";
        return "application/octet-stream";
    }
}
