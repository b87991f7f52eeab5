// Push-streaming client library (package renamed, most of it missing from the tree): written from
// what LSClient, its helpers and SoldanorService call; the wire protocol is the one of
// stubs/server/stubs/StreamServer.java (see ServerManager).
package com.soldanor.ls_client.mpn;

/** Active: watching; Triggered: its trigger fired and it stopped. */
public enum MpnSubscriptionStatus {
    /**
     * Declaration order sets the ordinals: Active is 0 and Triggered is 1, so reordering changes
     * ordinal() and compareTo results.
     */
    Active, Triggered
}
