// Push-streaming client library (package renamed, most of it missing from the tree): written from
// what LSClient, its helpers and SoldanorService call; the wire protocol is the one of
// stubs/server/stubs/StreamServer.java (see ServerManager).
package com.soldanor.ls_client;

/** The server refused a request: its error code and message. */
public class PushUserException extends Exception {
    /**
     * The message is the server's text as given, and the code is reachable only through
     * getErrorCode; PushServerException instead puts its code into the message.
     */
    private final int errorCode;

    public PushUserException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() { return errorCode; }
}
