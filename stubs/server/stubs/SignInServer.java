// Stand-in for the sign-in service (a plain stand-in that lets the sign-in SDK run): OpenID and
// CAT discovery documents, authorize (answers with a redirect carrying a code), token (code for
// tokens), the artifacts batch (exchange tokens, Ra/Rz cookies, refresh token), revocation, the
// RAE access-token endpoint, the member-name call (names from stubs/data/signin/names.json) and the
// member-info call (the OpenID, sealed with the app's store key once a run gives it: openIdKey).
// State lives in memory for the run.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class SignInServer implements HttpHandler {
    public static final String SUBJECT = "member-1";
    private static final long YEAR_SECONDS = 365L * 24 * 3600;

    /** code -> client id; session (refresh) token -> subject; exchange token -> subject and scope; access token -> subject. */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    public final Map<String, String> sessions = new ConcurrentHashMap<>();
    public final Map<String, String> exchangeTokens = new ConcurrentHashMap<>();
    public final Map<String, String> accessTokens = new ConcurrentHashMap<>();

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String host = "https://" + ex.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String path = ex.getRequestURI().getPath();
        switch (path) {
            // An OpenID provider's discovery document must also carry jwks_uri,
            // response_types_supported, subject_types_supported and
            // id_token_signing_alg_values_supported. This one gives only the issuer, the endpoints
            // and token_authority_uri.
            case "/.well-known/openid-configuration" -> StubServer.send(ex, 200, "application/json",
                "{\"issuer\":\"" + host + "\",\"authorization_endpoint\":\"" + host + "/authorize\","
                    + "\"token_endpoint\":\"" + host + "/token\",\"revocation_endpoint\":\"" + host + "/revoke\","
                    + "\"token_authority_uri\":\"" + host + "\"}");
            case "/api/v1/discovery/configuration" -> StubServer.send(ex, 200, "application/json",
                "{\"batch_endpoint\":\"" + host + "/api/v1/multi\",\"credential_encryption_endpoint\":null}");
            case "/authorize" -> authorize(ex);
            case "/token" -> token(ex, host);
            case "/api/v1/multi" -> artifacts(ex);
            case "/revoke" -> {
                sessions.remove(StubServer.params(StubServer.body(ex)).get("token"));
                StubServer.send(ex, 200, "application/json", "{}");
            }
            case "/apic/access_token" -> accessToken(ex);
            case "/engine/api/MemberInformation/GetUserInfoSafe/20170926" -> {
                String subject = accessTokens.get(StubServer.params(StubServer.body(ex)).getOrDefault("access_token", ""));
                if (subject == null) StubServer.send(ex, 401, "application/json", "{\"error\":\"invalid_token\"}");
                else StubServer.send(ex, 200, "application/json", "{\"openId\":\"" + seal("open-" + subject) + "\"}");
            }
            case "/engine/api/MemberInformation/GetName/20110901" -> {
                JsonElement token = JsonParser.parseString(StubServer.body(ex)).getAsJsonObject().get("access_token");
                String subject = token == null ? null : accessTokens.get(token.getAsString());
                JsonElement name = subject == null ? null : JsonParser.parseString(
                    new String(StubServer.data("signin/names.json"), StandardCharsets.UTF_8)).getAsJsonObject().get(subject);
                if (name == null) StubServer.send(ex, 401, "application/json", "{\"error\":\"invalid_token\"}");
                else StubServer.send(ex, 200, "application/json", name.toString());
            }
            default -> StubServer.send(ex, 404, "text/plain", "no such endpoint " + path);
        }
    }

    /**
     * The key the member-info service shares with the app; once a run gives it (the app's store
     * key), the OpenID is answered sealed as the app opens it (AesGcmCipher.decryptFromStore:
     * Base64 of a 16-byte IV, cipher text and tag). Unset, it is answered plain.
     */
    public volatile String openIdKey;

    private String seal(String openId) {
        if (openIdKey == null) return openId;
        try {
            byte[] iv = new byte[16];
            new java.security.SecureRandom().nextBytes(iv);
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(
                openIdKey.getBytes(StandardCharsets.UTF_8), "AES"), new javax.crypto.spec.GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(openId.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + sealed.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(sealed, 0, out, iv.length, sealed.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private void authorize(HttpExchange ex) throws IOException {
        Map<String, String> q = StubServer.params(ex.getRequestURI().getRawQuery());
        String redirect = q.get("redirect_uri");
        // No sign-in page is shown here, and any client_id and redirect_uri are accepted, so the
        // code is issued at once. An OAuth 2.0 server first authenticates the user and checks the
        // redirect_uri against the client's registration.
        if (redirect == null || !"code".equals(q.get("response_type")) || q.get("client_id") == null) {
            StubServer.send(ex, 400, "text/plain", "invalid_request");
            return;
        }
        String code = UUID.randomUUID().toString();
        codes.put(code, q.get("client_id"));
        String location = redirect + "?code=" + code
            + (q.get("state") == null ? "" : "&state=" + URLEncoder.encode(q.get("state"), StandardCharsets.UTF_8));
        ex.getResponseHeaders().set("Location", location);
        StubServer.send(ex, 302, "text/plain", "");
    }

    private void token(HttpExchange ex, String host) throws IOException {
        Map<String, String> form = StubServer.params(StubServer.body(ex));
        String clientId = codes.remove(form.getOrDefault("code", ""));
        // Only the grant type, the code and the client_id are checked; a redirect_uri or PKCE
        // code_verifier sent with the code is ignored. An OAuth 2.0 server rejects a redirect_uri
        // unlike the one in the authorize request and a code_verifier that does not match the
        // challenge.
        if (!"authorization_code".equals(form.get("grant_type")) || clientId == null || !clientId.equals(form.get("client_id"))) {
            StubServer.send(ex, 400, "application/json", "{\"error\":\"invalid_grant\",\"error_description\":\"unknown code\"}");
            return;
        }
        String session = "rt-" + UUID.randomUUID();
        sessions.put(session, SUBJECT);
        long now = System.currentTimeMillis() / 1000;
        String claims = "{\"iss\":\"" + host + "\",\"sub\":\"" + SUBJECT + "\",\"aud\":\"" + clientId
            + "\",\"iat\":" + now + ",\"exp\":" + (now + YEAR_SECONDS) + "}";
        // A JWT with alg none has an empty third part, but here that part holds Base64url text. A
        // parser that keeps the unsecured-JWT rules would therefore not take this ID token as
        // unsecured.
        String idToken = b64("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + b64(claims) + "." + b64("unsigned");
        StubServer.send(ex, 200, "application/json", "{\"token_type\":\"Bearer\",\"access_token\":\"" + session
            + "\",\"expires_in\":" + YEAR_SECONDS + ",\"id_token\":\"" + idToken + "\"}");
    }

    private void artifacts(HttpExchange ex) throws IOException {
        if (ex.getRequestHeaders().getFirst("Authorization") == null) {
            StubServer.send(ex, 401, "application/json", "{\"error\":\"unsigned request\"}");
            return;
        }
        JsonObject request = JsonParser.parseString(StubServer.body(ex)).getAsJsonObject();
        String grant = request.getAsJsonObject("grant").get("value").getAsString();
        String subject = sessions.get(grant);
        if (subject == null) {
            StubServer.send(ex, 401, "application/json", "{\"error\":\"invalid_grant\"}");
            return;
        }
        String expiry = date(System.currentTimeMillis() + 3600_000L);
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : request.getAsJsonObject("artifacts").entrySet()) {
            switch (e.getKey()) {
                case "tokens::exchange" -> {
                    JsonArray tokens = new JsonArray();
                    for (JsonElement spec : e.getValue().getAsJsonArray()) {
                        String token = "xt-" + UUID.randomUUID();
                        StringBuilder scope = new StringBuilder();
                        JsonElement scopes = spec.getAsJsonObject().get("scope");
                        if (scopes != null && scopes.isJsonArray()) {
                            for (JsonElement one : scopes.getAsJsonArray()) scope.append(scope.length() == 0 ? "" : " ").append(one.getAsString());
                        }
                        exchangeTokens.put(token, subject + "\n" + scope);
                        tokens.add(token(token, expiry));
                    }
                    out.add(e.getKey(), tokens);
                }
                case "cookie::ra", "cookie::rz" -> {
                    String name = e.getKey().endsWith("ra") ? "Ra" : "Rz";
                    String value = name.toLowerCase() + "-" + UUID.randomUUID();
                    JsonObject cookie = new JsonObject();
                    cookie.addProperty("cookie", value);
                    cookie.addProperty("cookie_full", name + "=" + value + "; Path=/; Secure; HttpOnly");
                    out.add(e.getKey(), cookie);
                }
                case "token::refresh" -> {
                    String refreshed = "rt-" + UUID.randomUUID();
                    sessions.remove(grant);
                    sessions.put(refreshed, subject);
                    out.add(e.getKey(), token(refreshed, date(System.currentTimeMillis() + YEAR_SECONDS * 1000)));
                }
                default -> { }
            }
        }
        JsonObject body = new JsonObject();
        body.add("artifacts", out);
        StubServer.send(ex, 200, "application/json", body.toString());
    }

    private void accessToken(HttpExchange ex) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String exchange = auth == null ? null : exchangeTokens.get(auth.replaceFirst("^Bearer ", ""));
        if (exchange == null) {
            StubServer.send(ex, 401, "application/json", "{\"error\":\"invalid_token\"}");
            return;
        }
        String token = "at-" + UUID.randomUUID();
        String[] granted = exchange.split("\n", 2);
        accessTokens.put(token, granted[0]);
        String scope = granted[1];
        StubServer.send(ex, 200, "application/json",
            "{\"access_token\":\"" + token + "\",\"token_type\":\"OAuth2\",\"expires_in\":3600,\"scope\":\"" + scope + "\"}");
    }

    private static JsonObject token(String value, String expireAt) {
        JsonObject token = new JsonObject();
        token.addProperty("token", value);
        token.addProperty("expire_at", expireAt);
        return token;
    }

    private static String date(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    private static String b64(String text) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
