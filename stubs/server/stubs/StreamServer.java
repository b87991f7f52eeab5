// Stand-in for the live-data streaming server (push.club.example) that SoldanorService reaches through
// the push-streaming client library (com.soldanor.ls_client). It speaks the client's protocol, written
// down in com/soldanor/ls_client/ServerManager.java: POST /session opens a streamed session, POST /control
// adds or deletes tables on it. Items are read from stubs/data/stream/<adapter set>/<item>.tsv (a header
// line of field names, then one row per line, tab-separated; rows of COMMAND items carry a "key").
// A test or run changes data with POST /push (form: item, key for COMMAND rows, command DELETE to remove
// one, and the fields to set) and every session subscribed to that item gets the update; POST /drop cuts
// every open session without a word, as a network failure would. Messages sent by clients are kept in
// messages().
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class StreamServer implements HttpHandler {

    /** Puts an end to a session's stream when it reaches the head of its queue. */
    private static final String CUT = "\u0000cut";

    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /** adapter set + "/" + item name -> rows by key ("" for the one row of a MERGE item). */
    private final Map<String, Map<String, Map<String, String>>> items = new LinkedHashMap<>();
    private final List<String> messages = Collections.synchronizedList(new ArrayList<>());

    private static final class Table {
        final String[] items;
        final String[] fields;
        final boolean command;

        Table(String[] items, String[] fields, boolean command) {
            this.items = items;
            this.fields = fields;
            this.command = command;
        }
    }

    private static final class Session {
        final String adapter;
        final Map<String, Table> tables = new ConcurrentHashMap<>();
        final BlockingQueue<String> lines = new LinkedBlockingQueue<>();

        Session(String adapter) {
            this.adapter = adapter;
        }
    }

    public List<String> messages() {
        return messages;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = StubServer.params(StubServer.body(exchange));
        switch (exchange.getRequestURI().getPath()) {
            case "/session" -> stream(exchange, form);
            case "/control" -> StubServer.send(exchange, 200, "text/plain", control(form) + "\n");
            case "/push" -> StubServer.send(exchange, 200, "text/plain", push(form) + "\n");
            case "/drop" -> {
                int count = sessions.size();
                sessions.values().forEach(session -> session.lines.add(CUT));
                StubServer.send(exchange, 200, "text/plain", "OK," + count + "\n");
            }
            default -> StubServer.send(exchange, 404, "text/plain", "not found");
        }
    }

    // ---- sessions

    private void stream(HttpExchange exchange, Map<String, String> form) throws IOException {
        String adapter = form.getOrDefault("adapter", "DEFAULT");
        exchange.getResponseHeaders().set("Content-Type", "text/plain");
        exchange.sendResponseHeaders(200, 0);
        OutputStream out = exchange.getResponseBody();
        if (!Files.isDirectory(Path.of("stubs/data/stream", adapter))) {
            write(out, "ERR,2,Unknown adapter set " + adapter);
            out.close();
            return;
        }
        String id = UUID.randomUUID().toString();
        Session session = new Session(adapter);
        sessions.put(id, session);
        try {
            write(out, "OK," + id);
            while (true) {
                String line = session.lines.poll(5, TimeUnit.SECONDS);
                if (CUT.equals(line)) break;
                write(out, line == null ? "PROBE" : line);
            }
        } catch (IOException | InterruptedException e) {
            // the client went away
        } finally {
            sessions.remove(id);
            out.close();
        }
    }

    private static void write(OutputStream out, String line) throws IOException {
        out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    private String control(Map<String, String> form) throws IOException {
        Session session = sessions.get(form.getOrDefault("session", ""));
        if (session == null) {
            return "ERR,20,Session not found";
        }
        String op = form.getOrDefault("op", "");
        switch (op) {
            case "add": {
                String table = form.get("table");
                String[] names = form.getOrDefault("items", "").trim().split(" +");
                String[] fields = form.getOrDefault("fields", "").trim().split(" +");
                String mode = form.getOrDefault("mode", "MERGE");
                if (table == null || names[0].isEmpty() || fields[0].isEmpty()) {
                    return "ERR,23,Bad table";
                }
                if (!mode.equals("MERGE") && !mode.equals("COMMAND")) {
                    return "ERR,24,Unsupported mode " + mode;
                }
                synchronized (this) {
                    for (String name : names) {
                        if (rows(session.adapter, name) == null) {
                            return "ERR,21,Unknown item " + name;
                        }
                    }
                    Table subscribed = new Table(names, fields, mode.equals("COMMAND"));
                    session.tables.put(table, subscribed);
                    if (Boolean.parseBoolean(form.get("snapshot"))) {
                        for (int pos = 1; pos <= names.length; pos++) {
                            for (Map<String, String> row : rows(session.adapter, names[pos - 1]).values()) {
                                session.lines.add(update(table, pos, subscribed, "ADD", row));
                            }
                            session.lines.add("EOS," + table + "," + pos);
                        }
                    }
                }
                return "OK";
            }
            case "delete":
                return session.tables.remove(form.getOrDefault("table", "")) != null ? "OK" : "ERR,19,Table not found";
            case "reconf":
            case "constrain":
                // no throttling here: every update goes out as it comes
                return "OK";
            case "msg":
                messages.add(form.getOrDefault("message", ""));
                return "OK";
            default:
                if (op.startsWith("mpn_")) {
                    return "ERR,60,Push notifications are not enabled on this server";
                }
                return "ERR,22,Unknown request " + op;
        }
    }

    // ---- data

    /** The rows of an item, loaded from its data file on first use; null when there is none. */
    private Map<String, Map<String, String>> rows(String adapter, String item) throws IOException {
        String id = adapter + "/" + item;
        if (!items.containsKey(id)) {
            Path file = Path.of("stubs/data/stream", adapter, item + ".tsv");
            if (!item.matches("[A-Za-z0-9_-]+") || !Files.isRegularFile(file)) {
                return null;
            }
            Map<String, Map<String, String>> rows = new LinkedHashMap<>();
            List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
            String[] header = lines.get(0).split("\t", -1);
            for (String line : lines.subList(1, lines.size())) {
                if (line.isBlank()) continue;
                String[] cells = line.split("\t", -1);
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 0; i < header.length && i < cells.length; i++) {
                    if (!cells[i].isEmpty()) row.put(header[i], cells[i]);
                }
                rows.put(row.getOrDefault("key", ""), row);
            }
            items.put(id, rows);
        }
        return items.get(id);
    }

    private static String update(String table, int pos, Table subscribed, String command, Map<String, String> row) {
        StringBuilder line = new StringBuilder("U,").append(table).append(',').append(pos).append(',');
        for (int i = 0; i < subscribed.fields.length; i++) {
            String field = subscribed.fields[i];
            String value = subscribed.command && field.equals("command") ? command : row.get(field);
            if (i > 0) line.append('|');
            line.append(value == null ? "#" : URLEncoder.encode(value, StandardCharsets.UTF_8));
        }
        return line.toString();
    }

    /**
     * Changes one row of an item in every adapter set that has it and sends the row as it now is to
     * the sessions subscribed to it. Answers with the number of tables told.
     */
    private synchronized String push(Map<String, String> form) throws IOException {
        String item = form.remove("item");
        String command = form.remove("command");
        String key = form.getOrDefault("key", "");
        int told = 0;
        try (var adapters = Files.list(Path.of("stubs/data/stream"))) {
            for (Path adapter : adapters.toList()) {
                rows(adapter.getFileName().toString(), item);
            }
        }
        boolean found = false;
        for (Map.Entry<String, Map<String, Map<String, String>>> entry : items.entrySet()) {
            if (!entry.getKey().endsWith("/" + item)) continue;
            found = true;
            String adapter = entry.getKey().substring(0, entry.getKey().length() - item.length() - 1);
            Map<String, Map<String, String>> rows = entry.getValue();
            Map<String, String> row;
            String sent;
            if ("DELETE".equals(command)) {
                row = rows.remove(key);
                if (row == null) continue;
                row = Map.of("key", key);
                sent = "DELETE";
            } else {
                row = rows.get(key);
                sent = row == null ? "ADD" : "UPDATE";
                if (row == null) {
                    row = new LinkedHashMap<>();
                    rows.put(key, row);
                }
                row.putAll(form);
            }
            for (Session session : sessions.values()) {
                if (!session.adapter.equals(adapter)) continue;
                for (Map.Entry<String, Table> table : session.tables.entrySet()) {
                    String[] names = table.getValue().items;
                    for (int pos = 1; pos <= names.length; pos++) {
                        if (names[pos - 1].equals(item)) {
                            session.lines.add(update(table.getKey(), pos, table.getValue(), sent, row));
                            told++;
                        }
                    }
                }
            }
        }
        return found ? "OK," + told : "ERR,21,Unknown item " + item;
    }
}
