// Stand-in for the CRM registration server (stubs/): the URL of the crm_register_url string resource.
// POST /api/register takes the form access_token (the member's OpenID), app and token, checks that
// token is the hex SHA-256 of access_token + app + the shared secret (stubs/data/crm/secret.txt, the
// value the app ships encrypted), and keeps each accepted registration by OpenID for the run to read.
// A bad hash is a 403, a missing field a 400.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CrmServer implements HttpHandler {

    private final Map<String, String> registrations = new ConcurrentHashMap<>();

    /** The app name each registered OpenID was registered with. */
    public Map<String, String> registrations() {
        return Map.copyOf(registrations);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod()) || !"/api/register".equals(exchange.getRequestURI().getPath())) {
            StubServer.send(exchange, 404, "application/json", "{\"result\":\"not found\"}");
            return;
        }
        Map<String, String> form = StubServer.params(StubServer.body(exchange));
        String openId = form.get("access_token"), app = form.get("app"), token = form.get("token");
        if (openId == null || openId.isEmpty() || app == null || app.isEmpty() || token == null) {
            StubServer.send(exchange, 400, "application/json", "{\"result\":\"missing field\"}");
            return;
        }
        String secret = new String(StubServer.data("crm/secret.txt"), StandardCharsets.UTF_8).strip();
        if (!sha256Hex(openId + app + secret).equals(token)) {
            StubServer.send(exchange, 403, "application/json", "{\"result\":\"bad token\"}");
            return;
        }
        boolean known = registrations.put(openId, app) != null;
        StubServer.send(exchange, 200, "application/json", "{\"result\":\"" + (known ? "updated" : "registered") + "\"}");
    }

    private static String sha256Hex(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
