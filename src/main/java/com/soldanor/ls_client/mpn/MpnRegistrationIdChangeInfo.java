// Push-streaming client library (package renamed, most of it missing from the tree): written from
// what LSClient, its helpers and SoldanorService call; the wire protocol is the one of
// stubs/server/stubs/StreamServer.java (see ServerManager).
package com.soldanor.ls_client.mpn;

/** A device registration id replaced on the server: how many subscriptions moved. */
public class MpnRegistrationIdChangeInfo {
    private final String oldRegistrationId;
    private final String newRegistrationId;
    /**
     * Parsed by ServerManager from the mpn_change answer; the two ids are the previous and current
     * ids sent with that request.
     */
    private final int changedSubscriptions;

    public MpnRegistrationIdChangeInfo(String oldRegistrationId, String newRegistrationId, int changedSubscriptions) {
        this.oldRegistrationId = oldRegistrationId;
        this.newRegistrationId = newRegistrationId;
        this.changedSubscriptions = changedSubscriptions;
    }
}
