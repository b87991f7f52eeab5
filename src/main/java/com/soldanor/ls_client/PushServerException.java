// Push-streaming client library (package renamed, most of it missing from the tree): written from
// what LSClient, its helpers and SoldanorService call; the wire protocol is the one of
// stubs/server/stubs/StreamServer.java (see ServerManager).
package com.soldanor.ls_client;

/** The server answered something the client cannot read (code 7: bad response). */
public class PushServerException extends Exception {
    /**
     * The code is stored as a field and also written into the message, so getMessage and
     * getErrorCode agree. No constructor takes a cause.
     */
    private final int errorCode;

    public PushServerException(int errorCode) {
        super("Unexpected server response, code " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() { return errorCode; }
}
