// Push-streaming client library (package renamed, most of it missing from the tree): written from
// what LSClient, its helpers and SoldanorService call; the wire protocol is the one of
// stubs/server/stubs/StreamServer.java (see ServerManager).
package com.soldanor.ls_client;

/** Told when a queued message has been taken into a batch. */
interface BatchListener {
    /**
     * BatchMonitor.onRequestBatched calls this after raising its count, outside the monitor's
     * lock.
     */
    void onMessageBatched();
}
