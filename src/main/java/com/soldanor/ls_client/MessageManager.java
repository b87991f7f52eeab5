// Push-streaming client library (package renamed, most of it missing from the tree): written from
// what LSClient, its helpers and SoldanorService call; the wire protocol is the one of
// stubs/server/stubs/StreamServer.java (see ServerManager).
package com.soldanor.ls_client;

/** A message on its way to the server, with its progressive number. */
class MessageManager {
    final MessageInfo info;
    private final SendMessageListener listener;
    /**
     * Zero until setProg assigns a number, so an outcome reported before that carries 0.
     */
    private int prog;

    MessageManager(MessageInfo info, SendMessageListener listener) {
        this.info = info;
        this.listener = listener;
    }

    /**
     * Synchronized so that processed and failed, run on any thread, see the last number setProg
     * stored.
     */
    synchronized int getProg() { return prog; }
    synchronized void setProg(int prog) { this.prog = prog; }

    void processed() {
        // A null listener makes both outcomes silent; no exception is raised.
        if (listener != null) listener.onProcessed(getProg());
    }

    void failed(Exception e) {
        if (listener != null) listener.onError(getProg(), e);
    }
}
