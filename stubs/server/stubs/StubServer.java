// Stand-in servers (stubs/): one HTTPS server on port 443 of this machine that hands each request
// to the stand-in registered for its Host header. Tests and the start command call StubServer.start();
// the build (build/Prepare.java) writes the certificate the test JVM trusts and the hosts file that
// points every host in stubs/hosts.txt, and each host the code hands to ApiFactory.createService, at
// 127.0.0.1 (or $STUB_IP). Each stand-in keeps its state in memory for the run to read, and its seed
// data under stubs/data/.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    private static StubServer running;

    private final Map<String, HttpHandler> hosts = new ConcurrentHashMap<>();
    private final HttpsServer server;

    private StubServer() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(Path.of("target/stubs.p12").toFile())) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        String ip = Files.readAllLines(Path.of("target/hosts")).get(0).split(" ")[0];
        server = HttpsServer.create(new InetSocketAddress(ip, 443), 64);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::dispatch);
        server.start();
    }

    /** Starts the stand-ins once per JVM and returns them. */
    public static synchronized StubServer start() throws Exception {
        if (running == null) {
            running = new StubServer();
            // each stand-in, one line: running.register("host", new XServer());
            running.register("push.club.example", new StreamServer());
            running.register("login.club.example", new SignInServer());
            running.register("rat.example", new AnalyticsCollectorServer());
            PushServer push = new PushServer();
            running.register("services.example", push);
            running.register("identity.example", push);
            running.register("experiments.example", new ExperimentsServer());
            running.register("crm.club.example", new CrmServer());
            ContentServer content = new ContentServer();
            running.register("app.club.example", content);
            running.register("app.team.example", content);
            running.register("app.example", content);
            GatewayServer gateway = new GatewayServer();
            running.register("gateway-api.gateway.example", gateway);
            running.register("gateway-api.example", gateway);
            running.register("api.club-tickets.example", new TicketServer());
            running.register("www.club.example", new NewsServer());
            GeofenceServer geofence = new GeofenceServer();
            running.register("geofence.api.example", geofence);
            running.register("stg-geofence.api.example", geofence);
            IngestServer ingest = new IngestServer();
            running.register("ingest.api.example", ingest);
            running.register("stg-ingest.api.example", ingest);
        }
        return running;
    }

    public void register(String host, HttpHandler handler) {
        hosts.put(host, handler);
    }

    /** The stand-in registered for a host, for a run to read its state. */
    public HttpHandler handler(String host) {
        return hosts.get(host);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "");
        HttpHandler handler = hosts.get(host);
        // the member-information engine, at whichever host the code names for it, is the sign-in stand-in's
        if (handler == null && exchange.getRequestURI().getPath().startsWith("/engine/api/MemberInformation/")) {
            handler = hosts.get("login.club.example");
        }
        try {
            if (handler == null) {
                send(exchange, 404, "text/plain", "no stand-in for " + host);
            } else {
                handler.handle(exchange);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    // ---- helpers for the stand-ins

    public static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Decodes a query string or a form body. */
    public static Map<String, String> params(String encoded) {
        Map<String, String> out = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) return out;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return out;
    }

    public static void send(HttpExchange exchange, int code, String contentType, String body) throws IOException {
        send(exchange, code, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A seed file under stubs/data/. */
    public static byte[] data(String path) throws IOException {
        return Files.readAllBytes(Path.of("stubs/data", path));
    }
}
