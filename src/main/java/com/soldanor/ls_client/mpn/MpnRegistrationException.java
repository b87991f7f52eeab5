// Push-streaming client library (package renamed, most of it missing from the tree): written from
// what LSClient, its helpers and SoldanorService call; the wire protocol is the one of
// stubs/server/stubs/StreamServer.java (see ServerManager).
package com.soldanor.ls_client.mpn;

/** Device registration for push notifications cannot start; errorCode is the services result. */
public class MpnRegistrationException extends Exception {
    private final int errorCode;

    /**
     * Message and code are stored as given; no cause is kept, so the code is the only detail
     * beyond the text.
     */
    public MpnRegistrationException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() { return errorCode; }
}
