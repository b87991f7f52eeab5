// Push-streaming client library (package renamed, most of it missing from the tree): written from
// what LSClient, its helpers and SoldanorService call; the wire protocol is the one of
// stubs/server/stubs/StreamServer.java (see ServerManager).
package com.soldanor.ls_client;

/** Counts the message requests taken into the current batch and tells its listener of each. */
class BatchMonitor {
    /**
     * Read and replaced under this object's lock; null means batching is counted but nobody is
     * told.
     */
    private BatchListener listener;
    private int batched = 0;

    synchronized void setListener(BatchListener listener) { this.listener = listener; }

    /**
     * Increments the count and copies the listener under the lock, then calls the listener outside
     * it. A listener that calls back into this monitor therefore never waits on a lock held by its
     * own caller.
     */
    void onRequestBatched() {
        BatchListener current;
        synchronized (this) {
            batched++;
            current = listener;
        }
        if (current != null) current.onMessageBatched();
    }

    /**
     * True from construction or a reset() until the next onRequestBatched.
     */
    synchronized boolean isEmpty() { return batched == 0; }

    synchronized void reset() { batched = 0; }
}
