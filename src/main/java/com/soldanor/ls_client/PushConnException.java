// Push-streaming client library (package renamed, most of it missing from the tree): written from
// what LSClient, its helpers and SoldanorService call; the wire protocol is the one of
// stubs/server/stubs/StreamServer.java (see ServerManager).
package com.soldanor.ls_client;

/** The connection to the server failed or broke. */
public class PushConnException extends Exception {
    /**
     * Three constructors: message only, cause only (Throwable then takes the cause's toString as
     * the message), or both.
     */
    public PushConnException(String message) { super(message); }
    public PushConnException(Throwable cause) { super(cause); }
    public PushConnException(String message, Throwable cause) { super(message, cause); }
}
