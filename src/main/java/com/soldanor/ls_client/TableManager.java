// Push-streaming client library (package renamed, most of it missing from the tree): written from
// what LSClient, its helpers and SoldanorService call; the wire protocol is the one of
// stubs/server/stubs/StreamServer.java (see ServerManager).
package com.soldanor.ls_client;

/**
 * A subscribed table on the client side: hands the server lines for it to its listener, and tells
 * the listener once when it is unsubscribed (by the client or because the session ended).
 */
abstract class TableManager {
    final SimpleTableInfo info;
    final HandyTableListener listener;
    /** Position reported for the first item of this table (1, or the item position in a group). */
    private final int firstPos;
    /** Read without the monitor, so a listener is never called while holding it. */
    private volatile boolean unsubscribed = false;

    TableManager(SimpleTableInfo info, HandyTableListener listener, int firstPos) {
        this.info = info;
        this.listener = listener;
        this.firstPos = firstPos;
    }

    String[] itemNames() { return info.itemNames(); }
    String[] fieldNames() { return info.fieldNames(); }

    private String itemName(int pos) {
        // Server positions are 1-based; out-of-range positions give a null name instead of an
        // exception. With items "A B", position 2 gives "B" and position 3 gives null.
        String[] items = itemNames();
        return pos >= 1 && pos <= items.length ? items[pos - 1] : null;
    }

    void update(int pos, String[] values) {
        if (!unsubscribed) {
            // Positions are shifted by firstPos: with firstPos 4, server position 1 reaches the
            // listener as 4. Field names and values are paired by order.
            listener.onUpdate(firstPos + pos - 1, itemName(pos), new UpdateInfo(fieldNames(), values));
        }
    }

    void snapshotEnd(int pos) {
        if (!unsubscribed) {
            listener.onSnapshotEnd(firstPos + pos - 1, itemName(pos));
        }
    }

    void notifyUnsub() {
        // The flag is set under the monitor so that client unsubscribe and session end cannot both
        // notify; onUnsubscrAll is called outside it.
        synchronized (this) {
            if (unsubscribed) {
                return;
            }
            unsubscribed = true;
        }
        listener.onUnsubscrAll();
    }
}
