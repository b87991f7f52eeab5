// Push-streaming client library (package renamed, most of it missing from the tree): written from
// what LSClient, its helpers and SoldanorService call; the wire protocol is the one of
// stubs/server/stubs/StreamServer.java (see ServerManager).
package com.soldanor.ls_client;

/** Session events, called on the session thread. */
public interface ConnectionListener {
    /**
     * The two onFailure overloads separate an unreadable server answer from a broken connection.
     * ExtConnectionListener treats both, like onClose and onEnd, as proof that streaming did not
     * start.
     */
    void onConnectionEstablished();
    void onSessionStarted(boolean isPolling);
    void onNewBytes(long bytes);
    void onDataError(PushServerException e);
    void onActivityWarning(boolean warningOn);
    void onClose();
    void onEnd(int cause);
    void onFailure(PushServerException e);
    void onFailure(PushConnException e);
}
