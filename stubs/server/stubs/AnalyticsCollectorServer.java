// Stand-in for the analytics collector (stubs/): the endpoint of the analytics SDK (manifest
// meta-data RATEndpoint). A GET hands out the "rp" cookie (a new random value unless the request
// already carries one); a POST takes a batch, the body "cpkg_none=" followed by a JSON array of
// event objects, and keeps each accepted batch, with the Cookie header it came with, in memory for
// the run to read. Anything else is a 400.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class AnalyticsCollectorServer implements HttpHandler {

    private static final String PREFIX = "cpkg_none=";

    private final List<List<String>> batches = new ArrayList<>();
    private final List<String> cookies = new ArrayList<>();

    /** The Cookie header of each accepted batch, in arrival order (empty when it had none). */
    public synchronized List<String> cookies() {
        return new ArrayList<>(cookies);
    }

    /** The accepted batches in arrival order, each a list of event JSON objects as sent. */
    public synchronized List<List<String>> batches() {
        return new ArrayList<>(batches);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if ("GET".equals(exchange.getRequestMethod())) {
            String cookies = exchange.getRequestHeaders().getFirst("Cookie");
            if (cookies == null || !cookies.matches("(^|.*;\\s*)rp=.*")) {
                String rp = UUID.randomUUID().toString().replace("-", "");
                exchange.getResponseHeaders().add("Set-Cookie", "rp=" + rp + "; Path=/; Max-Age=31536000");
            }
            StubServer.send(exchange, 200, "text/plain", "");
            return;
        }
        String body = StubServer.body(exchange);
        List<String> events = body.startsWith(PREFIX) ? objects(body.substring(PREFIX.length()).strip()) : null;
        if (!"POST".equals(exchange.getRequestMethod()) || events == null || events.isEmpty()) {
            StubServer.send(exchange, 400, "text/plain", "expected cpkg_none=[{...}, ...]");
            return;
        }
        synchronized (this) {
            batches.add(events);
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            cookies.add(cookie == null ? "" : cookie);
        }
        StubServer.send(exchange, 200, "text/plain", "");
    }

    /** Splits a JSON array into its top-level objects, or null when it is not an array of objects. */
    static List<String> objects(String array) {
        if (!array.startsWith("[") || !array.endsWith("]")) return null;
        List<String> out = new ArrayList<>();
        int depth = 0, start = -1;
        boolean inString = false;
        for (int i = 1; i < array.length() - 1; i++) {
            char c = array.charAt(i);
            if (inString) {
                if (c == '\\') i++;
                else if (c == '"') inString = false;
            } else if (c == '"') {
                if (depth == 0) return null;
                inString = true;
            } else if (c == '{' || c == '[') {
                if (depth++ == 0) {
                    if (c == '[') return null;
                    start = i;
                }
            } else if (c == '}' || c == ']') {
                if (--depth < 0) return null;
                if (depth == 0) out.add(array.substring(start, i + 1));
            } else if (depth == 0 && c != ',' && !Character.isWhitespace(c)) {
                return null;
            }
        }
        return depth == 0 && !inString ? out : null;
    }
}
