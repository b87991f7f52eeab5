// Push-streaming client library (package renamed, most of it missing from the tree): written from
// what LSClient, its helpers and SoldanorService call; the wire protocol is the one of
// stubs/server/stubs/StreamServer.java (see ServerManager).
package com.soldanor.ls_client;

/** A message for the server; sequence names the ordering group (null for none). */
public class MessageInfo {
    public final String message;
    /**
     * Both fields are final and unchecked, so a null message or sequence is stored as given.
     */
    public final String sequence;

    public MessageInfo(String message, String sequence) {
        this.message = message;
        this.sequence = sequence;
    }
}
