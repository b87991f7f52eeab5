// Push-streaming client library (package renamed, most of it missing from the tree): written from
// what LSClient, its helpers and SoldanorService call; the wire protocol is the one of
// stubs/server/stubs/StreamServer.java (see ServerManager).
package com.soldanor.ls_client;

/**
 * Passes a session's events to the listener of the client's current phase, so a session that was
 * replaced or closed reaches nobody. onClosed is told once.
 */
class MyServerListener {
    private final LSClient client;
    /**
     * Passed to getActiveListener on every event instead of caching a listener.
     */
    private final int phase;
    private boolean closed = false;
    private boolean ended = false;

    /** listener is the one of this phase: the client hands it out while the phase is current. */
    MyServerListener(LSClient client, ConnectionListener listener, int phase) {
        this.client = client;
        this.phase = phase;
    }

    /**
     * Checks ended under this object's lock, but asks the client outside it, so a blocking client
     * call never holds this monitor.
     */
    private ConnectionListener active() {
        synchronized (this) {
            if (ended) return null;
        }
        return client.getActiveListener(phase);
    }

    /**
     * Every forwarder looks the listener up anew and drops the event when the lookup returns null.
     */
    void onConnectionEstablished() {
        ConnectionListener l = active();
        if (l != null) l.onConnectionEstablished();
    }

    void onSessionStarted(boolean isPolling) {
        ConnectionListener l = active();
        if (l != null) l.onSessionStarted(isPolling);
    }

    void onNewBytes(long bytes) {
        ConnectionListener l = active();
        if (l != null) l.onNewBytes(bytes);
    }

    void onDataError(PushServerException e) {
        ConnectionListener l = active();
        if (l != null) l.onDataError(e);
    }

    void onFailure(PushConnException e) {
        ConnectionListener l = active();
        if (l != null) l.onFailure(e);
    }

    void onEnd(int cause) {
        ConnectionListener l = active();
        if (l != null) l.onEnd(cause);
    }

    /**
     * The session is over. closingListener is the one to tell (the client has already let it go
     * when it closes on purpose); null tells the listener still active, if any.
     */
    void onClosed(ConnectionListener closingListener) {
        // The flag is flipped under the lock before anyone is told, so concurrent or repeated
        // onClosed calls reach at most one listener.
        synchronized (this) {
            if (closed) return;
            closed = true;
        }
        // An explicit closingListener is told even after onEndMessages, because only active()
        // checks ended.
        ConnectionListener l = closingListener != null ? closingListener : active();
        if (l != null) l.onClose();
    }

    /** No further event of this session is passed on. */
    synchronized void onEndMessages() {
        ended = true;
    }
}
