// Stand-in for the push notification server (stubs/) that the push SDK's PnpClient and
// TokenRequester call: services.example (apic paths pnp/<member|nonmember>/...) and identity.example
// (engine/api/... paths). It issues access tokens (Basic client credentials checked against
// stubs/data/push/clients.txt, or a sign-in stand-in exchange token for a member), registers and
// unregisters devices (device id = FCM token), keeps each device's deny types and its pushed
// history, and answers errors as {"error", "error_description"}. State stays in memory for the run
// to read (device(...)); push(...) plays a send: it goes to registered devices that accept the type.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public final class PushServer implements HttpHandler {

    /** One device as the server keeps it. denyTypes stays null until the app first sets them. */
    public static final class Device {
        public boolean registered;
        public String userId;
        public String owner;
        public String options;
        public Map<String, Integer> denyTypes;
        public final List<JsonObject> history = new ArrayList<>();
    }

    private final Map<String, String> clients = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();

    public PushServer() throws IOException {
        for (String line : new String(StubServer.data("push/clients.txt"), StandardCharsets.UTF_8).split("\n")) {
            String[] f = line.trim().split("\\s+");
            if (f.length == 2 && !line.startsWith("#")) clients.put(f[0], f[1]);
        }
    }

    public synchronized Device device(String deviceId) {
        return devices.get(deviceId);
    }

    /** Sends a push of a type: each registered device that does not deny the type gets it in its history. */
    public synchronized List<String> push(String pushType, String message) {
        List<String> sentTo = new ArrayList<>();
        devices.forEach((id, device) -> {
            if (device.registered && (device.denyTypes == null || device.denyTypes.getOrDefault(pushType, 0) != 1)) {
                JsonObject entry = new JsonObject();
                entry.addProperty("requestId", UUID.randomUUID().toString());
                entry.addProperty("pushtype", pushType);
                entry.addProperty("message", message);
                entry.addProperty("registerDate", utc(new Date()));
                entry.addProperty("status", 0);
                device.history.add(entry);
                sentTo.add(id);
            }
        });
        return sentTo;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean get = "GET".equals(exchange.getRequestMethod());
        Map<String, String> params = StubServer.params(get ? exchange.getRequestURI().getRawQuery() : StubServer.body(exchange));
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        JsonObject out = new JsonObject();
        synchronized (this) {
            if (path.endsWith("/token/api/token")) {
                String owner = tokenOwner(path, auth);
                if (owner == null) {
                    error(exchange, 401, "invalid_client", "The exchange token or client credentials are not valid");
                    return;
                }
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, owner);
                out.addProperty("access_token", token);
                out.addProperty("token_type", "Bearer");
                out.addProperty("expires_in", 3600);
                send(exchange, 200, out);
                return;
            }
            String owner = auth == null ? null : tokens.get(auth.replaceFirst("^Bearer ", ""));
            String deviceId = params.getOrDefault("deviceid", "");
            if (owner == null) {
                error(exchange, 401, "invalid_token", "The access token is not valid");
                return;
            }
            if (deviceId.isEmpty()) {
                error(exchange, 400, "invalid_request", "deviceid is missing");
                return;
            }
            Device device = devices.computeIfAbsent(deviceId, id -> new Device());
            if (path.contains("unregister-android") || path.contains("UnregisterDevice")) {
                device.registered = false;
            } else if (path.contains("register-android") || path.contains("RegisterDevice")) {
                device.registered = true;
                device.owner = owner;
                device.userId = params.get("userid");
                device.options = params.get("options");
            } else if (path.contains("update-denytype") || path.contains("UpdateDenyType")) {
                if (device.denyTypes == null) device.denyTypes = new LinkedHashMap<>();
                for (Map.Entry<String, String> type : StubServer.params(params.getOrDefault("pushtype", "")).entrySet()) {
                    device.denyTypes.put(type.getKey(), Integer.parseInt(type.getValue()));
                }
            } else if (path.contains("get-denytype") || path.contains("GetDenyType")) {
                if (device.denyTypes != null) {
                    StringBuilder types = new StringBuilder();
                    device.denyTypes.forEach((k, v) -> types.append(types.length() == 0 ? "" : "&").append(k).append('=').append(v));
                    out.addProperty("pushtype", types.toString());
                }
            } else if (path.contains("get-pushhistory") || path.contains("GetPushedHistory")) {
                JsonArray data = new JsonArray();
                String type = params.get("pushtype");
                device.history.stream().filter(e -> type == null || type.equals(e.get("pushtype").getAsString())).forEach(data::add);
                out.add("data", data);
            } else {
                error(exchange, 404, "not_found", "No push API at " + path);
                return;
            }
        }
        send(exchange, 200, out);
    }

    /** "nonmember:<client id>" for valid Basic client credentials, "member:<subject>" for a known exchange token. */
    private String tokenOwner(String path, String auth) {
        if (auth == null || auth.isEmpty()) return null;
        if (auth.startsWith("Basic ")) {
            String[] pair = new String(Base64.getUrlDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
            return path.contains("/nonmember/") && pair.length == 2 && sha256(pair[0] + ":" + pair[1]).equals(clients.get(pair[0]))
                    ? "nonmember:" + pair[0] : null;
        }
        String subject = null;
        try {
            HttpHandler signIn = StubServer.start().handler("login.club.example");
            if (signIn instanceof SignInServer) subject = ((SignInServer) signIn).exchangeTokens.get(auth);
        } catch (Exception e) {
            return null;
        }
        return path.contains("/member/") && subject != null ? "member:" + subject.split(" ")[0] : null;
    }

    private static void error(HttpExchange exchange, int code, String error, String description) throws IOException {
        JsonObject out = new JsonObject();
        out.addProperty("error", error);
        out.addProperty("error_description", description);
        send(exchange, code, out);
    }

    private static void send(HttpExchange exchange, int code, JsonObject body) throws IOException {
        StubServer.send(exchange, code, "application/json", body.toString());
    }

    private static String utc(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
