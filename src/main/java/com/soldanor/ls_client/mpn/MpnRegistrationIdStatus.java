// Push-streaming client library (package renamed, most of it missing from the tree): written from
// what LSClient, its helpers and SoldanorService call; the wire protocol is the one of
// stubs/server/stubs/StreamServer.java (see ServerManager).
package com.soldanor.ls_client.mpn;

/** How a registration id compares with the stored one. */
public enum MpnRegistrationIdStatus {
    /**
     * Declaration order fixes the ordinals 0, 1 and 2, so reordering changes ordinal() and
     * compareTo results.
     */
    FirstUse, NotChanged, Changed
}
