// Push-streaming client library (package renamed, most of it missing from the tree): written from
// what LSClient, its helpers and SoldanorService call; the wire protocol is the one of
// stubs/server/stubs/StreamServer.java (see ServerManager).
package com.soldanor.ls_client;

/** A table subscribed as a whole, under one key. */
class FullTableManager extends TableManager {
    /**
     * Kept as given for the table's users; this class itself never reads it.
     */
    final boolean sync;

    FullTableManager(SimpleTableInfo info, HandyTableListener listener, boolean sync) {
        // firstPos defaults to 1, matching HandyTableListener positions, which count from 1.
        this(info, listener, sync, 1);
    }

    FullTableManager(SimpleTableInfo info, HandyTableListener listener, boolean sync, int firstPos) {
        super(info, listener, firstPos);
        this.sync = sync;
    }
}
