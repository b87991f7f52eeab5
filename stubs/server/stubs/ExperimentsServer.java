// Stand-in for the experiments server (stubs/) of the experiments SDK (manifest meta-data
// PitariEndPoint). GET /access_token trades an exchange token issued by the sign-in stand-in
// (header "authorization") for an access token. GET / serves the experiments of the organisation
// (query orgId) held in stubs/data/experiments/<orgId>.json, those of the requested status (query
// status, RUNNING when absent), each with its validity window (experimentStartDate/EndDate, GMT).
// It answers only requests signed as the SDK signs them (hash = SHA-1 hex of salt + time), with the
// analytics "Rp" cookie, and, when an authorization header is sent, a token this run issued.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.NoSuchFileException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ExperimentsServer implements HttpHandler {

    /** The salt the SDK signs with for a non-staging endpoint. */
    private static final String SALT = "YOUR_HASH_SALT";

    /** access token -> the exchange token it was issued for. */
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String auth = ex.getRequestHeaders().getFirst("authorization");
        if (path.equals("/access_token")) {
            if (auth == null || !signIn().exchangeTokens.containsKey(auth)) {
                error(ex, 401, "invalid_token", "unknown exchange token");
                return;
            }
            String token = "pat-" + UUID.randomUUID();
            accessTokens.put(token, auth);
            StubServer.send(ex, 200, "application/json", "{\"access_token\":\"" + token + "\"}");
            return;
        }
        if (!path.equals("/") && !path.isEmpty()) {
            error(ex, 404, "not_found", path);
            return;
        }
        Map<String, String> q = StubServer.params(ex.getRequestURI().getRawQuery());
        String cookie = ex.getRequestHeaders().getFirst("cookie");
        if (!"ANDROID".equals(q.get("platform")) || q.get("orgId") == null || q.get("time") == null) {
            error(ex, 400, "invalid_request", "orgId, platform and time are required");
        } else if (!sha1(SALT + q.get("time")).equals(q.get("hash"))) {
            error(ex, 401, "invalid_signature", "hash does not match time");
        } else if (cookie == null || !cookie.matches("(^|.*;\\s*)Rp=[^;]+.*")) {
            error(ex, 400, "invalid_request", "Rp cookie is required");
        } else if (auth != null && !accessTokens.containsKey(auth)
                && !signIn().accessTokens.containsKey(auth.replaceFirst("^OAuth2 ", ""))) {
            error(ex, 401, "invalid_token", "unknown access token");
        } else {
            JsonArray held;
            try {
                held = JsonParser.parseString(new String(StubServer.data("experiments/" + q.get("orgId") + ".json"),
                        StandardCharsets.UTF_8)).getAsJsonArray();
            } catch (NoSuchFileException e) {
                error(ex, 404, "not_found", "unknown organisation " + q.get("orgId"));
                return;
            }
            String status = q.getOrDefault("status", "RUNNING");
            JsonArray out = new JsonArray();
            for (JsonElement experiment : held) {
                if (status.equals(experiment.getAsJsonObject().get("status").getAsString())) out.add(experiment);
            }
            StubServer.send(ex, 200, "application/json", out.toString());
        }
    }

    private static SignInServer signIn() throws IOException {
        try {
            return (SignInServer) StubServer.start().handler("login.club.example");
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static void error(HttpExchange ex, int code, String error, String message) throws IOException {
        StubServer.send(ex, code, "application/json",
                "{\"status\":\"" + code + "\",\"error\":\"" + error + "\",\"message\":\"" + message + "\"}");
    }

    private static String sha1(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
