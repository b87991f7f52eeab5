// Push-streaming client library (package renamed, most of it missing from the tree): written from
// what LSClient, its helpers and SoldanorService call; the wire protocol is the one of
// stubs/server/stubs/StreamServer.java (see ServerManager).
package com.soldanor.ls_client.mpn;

/** State of a push-notification subscription on the server. */
public class MpnStatusInfo {
    /**
     * Parsed by inquireMpnStatus from the text before the first comma; names that are not
     * constants are rejected there.
     */
    private final MpnSubscriptionStatus status;
    /**
     * The text after the first comma, kept as is; it is null when the answer had no comma.
     */
    private final String statusTimestamp;

    public MpnStatusInfo(MpnSubscriptionStatus status, String statusTimestamp) {
        this.status = status;
        this.statusTimestamp = statusTimestamp;
    }

    public MpnSubscriptionStatus getStatus() { return status; }
}
