// Push-streaming client library (package renamed, most of it missing from the tree): written from
// what LSClient, its helpers and SoldanorService call; the wire protocol is the one of
// stubs/server/stubs/StreamServer.java (see ServerManager).
package com.soldanor.ls_client;

import com.soldanor.ls_client.mpn.MpnInfo;
import com.soldanor.ls_client.mpn.MpnKey;
import com.soldanor.ls_client.mpn.MpnRegistrationIdChangeInfo;
import com.soldanor.ls_client.mpn.MpnStatusInfo;
import com.soldanor.ls_client.mpn.MpnSubscriptionStatus;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

/**
 * One session with the push server. The wire protocol is plain text over HTTPS, one line a message:
 * <pre>
 * POST {pushServerUrl}/session   form: adapter, user  -> a streamed answer: first line
 *     "OK,{session}" or "ERR,{code},{message}", then one line per event:
 *     "U,{table},{item pos},{v1}|{v2}|..."   an update: the values of the table's fields in order,
 *                                            each URL-encoded, "#" for none
 *     "EOS,{table},{item pos}"               end of the item's snapshot
 *     "PROBE"                                keep-alive
 *     "END,{cause}"                          the server ends the session
 * POST {pushServerUrl}/control   form: session, op, ... -> "OK" or "OK,{data}" or "ERR,{code},{message}"
 *     op=add      table, items, fields (space-separated), mode (MERGE or COMMAND), snapshot
 *     op=delete   table
 *     op=reconf   table, maxFrequency          op=constrain   maxBandwidth
 *     op=msg      message, sequence, prog      op=mpn_*       push notifications
 * </pre>
 * Control requests go out one by one as they are made; batching calls only keep count.
 */
class ServerManager {
    private static final Logger protLogger = Logger.getLogger("com.soldanor.ls_client.protocol");

    private final ConnectionInfo connInfo;
    private final MyServerListener listener;
    private final Map<Integer, TableManager> tables = new HashMap<>();
    /**
     * Message sends call onRequestBatched on it before each request, and closing a message batch
     * resets it before the nesting count drops.
     */
    private final BatchMonitor messageBatch = new BatchMonitor();
    /**
     * Streamed answer of the session request; close disconnects it, and it stays null if connect
     * never got that far.
     */
    private HttpURLConnection stream;
    /**
     * Reader over the stream's body: connect takes its first line, then readEvents reads the rest.
     */
    private MyLineReader reader;
    /**
     * Session id taken from the "OK,{session}" line; control puts it first in every control
     * request.
     */
    private String session;
    /**
     * Table keys start at 1 and only grow, so within one session a key is never reused, even after
     * its table is removed.
     */
    private int nextTable = 1;
    /**
     * Message progressives start at 1; each numbered send takes the next one under the monitor.
     */
    private int nextProg = 1;
    /**
     * Depth of open batches: raised by batchRequests, lowered by closeBatch and unbatchRequest,
     * never below zero.
     */
    private int batching = 0;
    /**
     * Set once by close; after that control requests, subscriptions and batches throw
     * PhaseException, and readEvents does not notify again.
     */
    private boolean closed = false;

    ServerManager(ConnectionInfo connInfo, MyServerListener listener) {
        this.connInfo = connInfo;
        this.listener = listener;
    }

    /**
     * Tasks run in order on one daemon thread with the given name, so a pending task does not keep
     * the JVM alive.
     */
    static ExecutorService createSingleThreadExecutor(final String name) {
        return Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r, name);
            thread.setDaemon(true);
            return thread;
        });
    }

    ConnectionInfo getConnInfo() {
        return connInfo;
    }

    // ---- session

    void connect() throws PushConnException, PushServerException, PushUserException {
        // A LinkedHashMap keeps adapter before user in the body; post leaves out either one if it
        // is null.
        Map<String, String> form = new LinkedHashMap<>();
        form.put("adapter", connInfo.adapter);
        form.put("user", connInfo.user);
        try {
            stream = post("session", form);
            // The stream may stay quiet between events for longer than the 10-second read timeout
            // set by post, so the timeout is turned off here, where a timeout would fail the read.
            stream.setReadTimeout(0);
            reader = new MyLineReader(stream.getInputStream(), 4096);
        } catch (IOException e) {
            // An I/O failure while opening or reading headers becomes a PushConnException, and
            // session stays null.
            throw new PushConnException(e);
        }
        // The first line decides the outcome: "OK,s1" gives session "s1", an "ERR" line throws
        // PushUserException, and end of stream throws PushConnException. start must come after
        // this, because readEvents reads on from the line after it.
        session = answer(reader.readLine());
    }

    /** Starts reading the session's events on a thread of its own. */
    void start() {
        // A daemon thread, so an open session does not keep the JVM alive; it reads from the
        // reader that connect set up.
        Thread thread = new Thread(this::readEvents, "Session thread");
        thread.setDaemon(true);
        thread.start();
    }

    private void readEvents() {
        // Both calls come before the first event line is read, on the session thread.
        listener.onConnectionEstablished();
        listener.onSessionStarted(connInfo.isPolling);
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                // One extra byte is counted for the line ending that readLine strips, so "PROBE"
                // counts 6.
                listener.onNewBytes(line.length() + 1);
                handle(line);
            }
        } catch (PushConnException e) {
            // A read failure after close is the expected end of a stream this side closed, so it
            // is not reported.
            if (!isClosed()) {
                listener.onFailure(e);
            }
        }
        // The server ended or dropped the session: its tables are over, then the listener is told.
        TableManager[] managers;
        // Only one of the two close paths gets the tables: if the client closed first, this thread
        // returns without telling anyone.
        synchronized (this) {
            if (closed) return;
            managers = close();
        }
        // Listeners are called outside the monitor, so they may call back into this object without
        // blocking the session.
        for (TableManager manager : managers) {
            manager.notifyUnsub();
        }
        listener.onClosed(null);
    }

    private void handle(String line) {
        // A limit of 4 keeps every comma after the third in the values part: "U,3,1,a,b" splits
        // into "U", "3", "1", "a,b".
        String[] parts = line.split(",", 4);
        try {
            switch (parts[0]) {
                case "U": {
                    // Lines for a table that is not registered, because it was detached or never
                    // added, are dropped.
                    TableManager manager = table(parts[1]);
                    if (manager != null) manager.update(Integer.parseInt(parts[2]), values(parts[3]));
                    break;
                }
                case "EOS": {
                    TableManager manager = table(parts[1]);
                    if (manager != null) manager.snapshotEnd(Integer.parseInt(parts[2]));
                    break;
                }
                case "END":
                    listener.onEnd(Integer.parseInt(parts[1]));
                    break;
                default:
                    // PROBE and anything unknown carry nothing
                    break;
            }
        } catch (RuntimeException e) {
            // A missing part or a non-numeric table, position or cause lands here; the line is
            // skipped and reading goes on.
            protLogger.finer("Bad line from server: " + line);
            listener.onDataError(new PushServerException(7));
        }
    }

    /**
     * Synchronized because caller threads add and remove tables while the session thread looks
     * them up; a non-numeric key throws NumberFormatException, which handle catches.
     */
    private synchronized TableManager table(String key) {
        return tables.get(Integer.parseInt(key));
    }

    private static String[] values(String encoded) {
        // Limit -1 keeps trailing empty parts, so each field keeps its slot; for example
        // "x|#|y%20z" gives "x", null, "y z".
        String[] values = encoded.split("\\|", -1);
        for (int i = 0; i < values.length; i++) {
            values[i] = "#".equals(values[i]) ? null : URLDecoder.decode(values[i], StandardCharsets.UTF_8);
        }
        return values;
    }

    synchronized boolean isClosed() {
        return closed;
    }

    /** Ends the session on this side and hands back the tables it held; later calls get none. */
    TableManager[] close() {
        TableManager[] managers;
        synchronized (this) {
            // A second close returns an empty array, so each table is handed out, and notified,
            // only once.
            if (closed) return new TableManager[0];
            closed = true;
            managers = tables.values().toArray(new TableManager[0]);
            // The map is cleared under the monitor, so handle finds no table after close and drops
            // late lines.
            tables.clear();
        }
        // The disconnect happens outside the monitor; stream is null when connect never opened it.
        if (stream != null) {
            stream.disconnect();
        }
        return managers;
    }

    // ---- requests

    private HttpURLConnection post(String path, Map<String, String> form) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : form.entrySet()) {
            // op callers pass null for parameters left unset, such as maxFrequency or status, and
            // those pairs are dropped here.
            if (entry.getValue() == null) continue;
            if (body.length() > 0) body.append('&');
            // Only values are encoded; the keys are fixed protocol names.
            body.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        // Trailing slashes are stripped so the path joins with exactly one: a base ending
        // "/push//" gives ".../push/control".
        String base = connInfo.pushServerUrl.replaceAll("/+$", "");
        HttpURLConnection connection = (HttpURLConnection) new URL(base + "/" + path).openConnection();
        // Both timeouts are 10 seconds; connect turns the read timeout off for the session stream
        // only.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // Writing the body sends the request; callers then read the answer through getInputStream.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return connection;
    }

    /** Reads an answer line: its data after "OK,", or the server's refusal as an exception. */
    private static String answer(String line) throws PushConnException, PushServerException, PushUserException {
        if (line == null) {
            throw new PushConnException("Connection closed by the server");
        }
        // A bare "OK" yields empty data, which deactivateMpn, for one, turns into an empty list.
        if (line.equals("OK")) {
            return "";
        }
        if (line.startsWith("OK,")) {
            return line.substring(3);
        }
        if (line.startsWith("ERR,")) {
            // A limit of 3 keeps commas in the message: "ERR,12,bad, again" gives code 12 and
            // message "bad, again".
            String[] parts = line.split(",", 3);
            try {
                // Only the NumberFormatException from parseInt is caught, so the PushUserException
                // thrown here still reaches the caller.
                throw new PushUserException(Integer.parseInt(parts[1]), parts.length > 2 ? parts[2] : "");
            } catch (NumberFormatException e) {
                throw new PushServerException(7);
            }
        }
        // Any line that is neither OK nor ERR is an unreadable answer.
        throw new PushServerException(7);
    }

    private String control(Map<String, String> form)
            throws PhaseException, PushConnException, PushServerException, PushUserException {
        Map<String, String> request = new LinkedHashMap<>();
        // The closed check and the session read share one monitor block, so no request is built
        // for a session that is already closed.
        synchronized (this) {
            if (closed) throw new PhaseException();
            request.put("session", session);
        }
        // The op comes after session in the body, followed by its own pairs in the order given.
        request.putAll(form);
        try {
            HttpURLConnection connection = post("control", request);
            MyLineReader in = new MyLineReader(connection.getInputStream(), 1024);
            try {
                // Only the first line of the answer is read.
                return answer(in.readLine());
            } finally {
                // The connection is dropped in finally, so the answer line is read even when it
                // turns into an exception.
                connection.disconnect();
            }
        } catch (IOException e) {
            // Connection failures, and HTTP error statuses (which make getInputStream throw),
            // become PushConnException.
            throw new PushConnException(e);
        }
    }

    /**
     * Pairs alternate key and value: op("delete", "table", "5") gives {op=delete, table=5}. A
     * trailing key with no value is dropped, and null values are kept until post drops them.
     */
    private static Map<String, String> op(String op, String... pairs) {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("op", op);
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            form.put(pairs[i], pairs[i + 1]);
        }
        return form;
    }

    // ---- tables

    SubscribedTableKey subscrTable(TableManager manager, boolean batchable)
            throws PhaseException, PushConnException, PushServerException, PushUserException {
        int key;
        synchronized (this) {
            if (closed) throw new PhaseException();
            // Taking the key and registering the table in one block means two concurrent
            // subscriptions never share a key.
            key = nextTable++;
            // registered before the request, as the snapshot may arrive before its answer
            tables.put(key, manager);
        }
        try {
            // Item and field lists are joined again with single spaces, so a group of " A  B " is
            // sent as "A B".
            control(op("add", "table", String.valueOf(key),
                    "items", String.join(" ", manager.itemNames()),
                    "fields", String.join(" ", manager.fieldNames()),
                    "mode", manager.info.getMode(),
                    "snapshot", String.valueOf(manager.info.isSnapshot())));
        } catch (PhaseException | PushConnException | PushServerException | PushUserException e) {
            // Any refusal or failure removes the table, so nothing is left registered; lines that
            // arrived before the answer have already reached its listener.
            synchronized (this) {
                tables.remove(key);
            }
            throw e;
        }
        return new SubscribedTableKey(key);
    }

    SubscribedTableKey[] subscrItems(VirtualTableManager manager, boolean batchable)
            throws PhaseException, PushConnException, PushServerException, PushUserException, SubscrException {
        SubscribedTableKey[] keys = new SubscribedTableKey[manager.size()];
        for (int i = 0; i < keys.length; i++) {
            // Each item becomes its own add request under its own key; a failure stops the loop
            // and is thrown, and items added before it stay registered.
            keys[i] = subscrTable(manager.itemManager(i), batchable);
        }
        return keys;
    }

    synchronized TableManager[] findTables(SubscribedTableKey[] keys) {
        TableManager[] managers = new TableManager[keys.length];
        for (int i = 0; i < keys.length; i++) {
            // The result lines up with keys; a key with no value, or one not registered, gives
            // null at that index.
            managers[i] = keys[i].getKeyValue() == null ? null : tables.get(keys[i].getKeyValue());
        }
        return managers;
    }

    synchronized TableManager[] detachTables(SubscribedTableKey[] keys) {
        TableManager[] managers = new TableManager[keys.length];
        for (int i = 0; i < keys.length; i++) {
            // Once removed, later lines for these tables are dropped by handle, even while the
            // server still sends them.
            managers[i] = keys[i].getKeyValue() == null ? null : tables.remove(keys[i].getKeyValue());
        }
        return managers;
    }

    void unsubscrTables(SubscribedTableKey[] keys, boolean batchable)
            throws PhaseException, PushConnException, PushServerException, SubscrException {
        for (SubscribedTableKey key : keys) {
            // Keys with no value are skipped; after the first refused delete, no further deletes
            // are sent.
            if (key.getKeyValue() == null) continue;
            try {
                control(op("delete", "table", String.valueOf(key.getKeyValue())));
            } catch (PushUserException e) {
                // Only the refusal text is kept; the server's error code is not carried into
                // SubscrException.
                throw new SubscrException(e.getMessage());
            }
        }
    }

    void constrainTables(SubscribedTableKey[] keys, SubscriptionConstraints constraints)
            throws PhaseException, PushConnException, PushServerException, SubscrException {
        for (SubscribedTableKey key : keys) {
            try {
                // A null maxFrequency leaves the pair out, so the reconf request carries only the
                // table.
                control(op("reconf", "table", String.valueOf(key.getKeyValue()),
                        "maxFrequency", constraints.maxFrequency == null ? null : String.valueOf(constraints.maxFrequency)));
            } catch (PushUserException e) {
                throw new SubscrException(e.getMessage());
            }
        }
    }

    void changeConstraints(ConnectionConstraints constraints)
            throws PhaseException, PushConnException, PushServerException {
        try {
            // A null maxBandwidth leaves the pair out of the constrain request.
            control(op("constrain",
                    "maxBandwidth", constraints.maxBandwidth == null ? null : String.valueOf(constraints.maxBandwidth)));
        } catch (PushUserException e) {
            // A refusal is raised as a PushServerException with the server's code.
            throw new PushServerException(e.getErrorCode());
        }
    }

    // ---- batches (requests are sent at once; these keep the nesting count only)

    void batchRequests(int expected) throws PhaseException {
        synchronized (this) {
            // Opening a batch on a closed session fails at once with PhaseException.
            if (closed) throw new PhaseException();
            batching++;
        }
    }

    synchronized void closeBatch() {
        // The count stops at zero, so an extra close does nothing.
        if (batching > 0) batching--;
    }

    synchronized void unbatchRequest() {
        if (batching > 0) batching--;
    }

    void batchMessageRequests(int expected) throws PhaseException {
        batchRequests(expected);
    }

    void closeMessageBatch() {
        // The message monitor is reset first, then the nesting level opened by
        // batchMessageRequests is closed.
        messageBatch.reset();
        closeBatch();
    }

    // ---- messages

    void sendMessage(String message) throws PhaseException, PushConnException, PushServerException, PushUserException {
        // A plain message carries neither sequence nor prog.
        control(op("msg", "message", message));
    }

    int sendMessage(MessageManager manager, boolean autoBatch)
            throws PhaseException, PushConnException, PushServerException, PushUserException, SubscrException {
        int prog;
        synchronized (this) {
            // Taken under the monitor, so concurrent sends get distinct numbers 1, 2, 3 and so on.
            prog = nextProg++;
        }
        // The manager holds its number before the request, so it already has it when failed or
        // processed is called.
        manager.setProg(prog);
        sendMessage(manager, prog);
        return prog;
    }

    void sendMessage(MessageManager manager, int prog)
            throws PhaseException, PushConnException, PushServerException, PushUserException, SubscrException {
        messageBatch.onRequestBatched();
        try {
            // A null sequence leaves that pair out of the request.
            control(op("msg", "message", manager.info.message, "sequence", manager.info.sequence,
                    "prog", String.valueOf(prog)));
        } catch (PushUserException | PushServerException | PushConnException e) {
            // The manager hears of the failure before the same exception is rethrown; a
            // PhaseException from a closed session passes by without calling failed.
            manager.failed(e);
            throw e;
        }
        // processed is called only after an OK answer.
        manager.processed();
    }

    // ---- push notifications

    private static String registrationId() {
        // With no registrar the id is null, and post then leaves the device pair out.
        return LSClient.registrar == null ? null : LSClient.registrar.getRegistrationId();
    }

    MpnRegistrationIdChangeInfo changeMpnRegistrationId(boolean batchable)
            throws PhaseException, PushConnException, PushServerException, PushUserException {
        String previous = LSClient.registrar.getPreviousRegistrationId();
        String current = registrationId();
        // The answer data is the number of subscriptions moved: "OK,3" gives 3, and anything
        // non-numeric becomes a PushServerException.
        String changed = control(op("mpn_change", "previous", previous, "device", current));
        try {
            return new MpnRegistrationIdChangeInfo(previous, current, Integer.parseInt(changed));
        } catch (NumberFormatException e) {
            throw new PushServerException(7);
        }
    }

    MpnKey activateMpn(MpnInfo info, boolean coalescing, boolean batchable)
            throws PhaseException, PushConnException, PushServerException, PushUserException {
        SimpleTableInfo table = info.getTableInfo();
        // The key is the answer data after "OK,"; null collapse key, trigger or adapter set are
        // left out of the request.
        return new MpnKey(control(op("mpn_activate", "device", registrationId(),
                "items", table.getGroup(), "fields", table.getSchema(), "mode", table.getMode(),
                "adapter", table.getAdapterSet(), "collapseKey", info.getCollapseKey(),
                "trigger", info.getTriggerExpression(), "coalescing", String.valueOf(coalescing))));
    }

    List<MpnKey> deactivateMpn(MpnSubscriptionStatus status, boolean batchable)
            throws PhaseException, PushConnException, PushServerException, PushUserException {
        String keys = control(op("mpn_deactivate", "device", registrationId(),
                "status", status == null ? null : status.name()));
        List<MpnKey> out = new ArrayList<>();
        // The answer data holds space-separated keys: "OK,k1 k2" gives two keys, and a bare "OK"
        // gives an empty list.
        for (String key : keys.split(" ")) {
            if (!key.isEmpty()) out.add(new MpnKey(key));
        }
        return out;
    }

    void deactivateMpn(MpnKey key, boolean batchable)
            throws PhaseException, PushConnException, PushServerException, PushUserException {
        control(op("mpn_deactivate", "device", registrationId(), "key", key.getKey()));
    }

    MpnInfo inquireMpn(MpnKey key, boolean batchable)
            throws PhaseException, PushConnException, PushServerException, PushUserException, SubscrException {
        List<MpnInfo> infos = LSClient.jsonTranslator.extractList(
                control(op("mpn_inquire", "device", registrationId(), "key", key.getKey())));
        // An answer with no entries counts as an unreadable answer; when there are several, only
        // the first is returned.
        if (infos.isEmpty()) {
            throw new PushServerException(7);
        }
        return infos.get(0);
    }

    Map<MpnKey, MpnInfo> inquireMpn(MpnSubscriptionStatus status, boolean batchable)
            throws PhaseException, PushConnException, PushServerException, PushUserException, SubscrException {
        return LSClient.jsonTranslator.extractMap(control(op("mpn_inquire", "device", registrationId(),
                "status", status == null ? null : status.name())));
    }

    MpnStatusInfo inquireMpnStatus(MpnKey key, boolean batchable)
            throws PhaseException, PushConnException, PushServerException, PushUserException {
        // The data is split at the first comma only: the status name comes before it, and the
        // timestamp is everything after it, or null when there is no comma.
        String[] parts = control(op("mpn_status", "device", registrationId(), "key", key.getKey())).split(",", 2);
        try {
            return new MpnStatusInfo(MpnSubscriptionStatus.valueOf(parts[0]), parts.length > 1 ? parts[1] : null);
        } catch (IllegalArgumentException e) {
            // A status name that is not one of the enum's constants is treated as an unreadable
            // answer.
            throw new PushServerException(7);
        }
    }

    void modifyMpn(MpnKey key, MpnInfo info, boolean batchable)
            throws PhaseException, PushConnException, PushServerException, PushUserException {
        // A null collapse key or trigger leaves that pair out, so only the values given are sent.
        control(op("mpn_modify", "device", registrationId(), "key", key.getKey(),
                "collapseKey", info.getCollapseKey(), "trigger", info.getTriggerExpression()));
    }
}
