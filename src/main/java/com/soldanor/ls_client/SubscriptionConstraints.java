// Push-streaming client library (package renamed, most of it missing from the tree): written from
// what LSClient, its helpers and SoldanorService call; the wire protocol is the one of
// stubs/server/stubs/StreamServer.java (see ServerManager).
package com.soldanor.ls_client;

/** Limits asked for a subscribed table; null leaves the server default. */
public class SubscriptionConstraints {
    /**
     * Sent in a reconf request through String.valueOf, so 2.5 goes out as "2.5"; while null, no
     * maxFrequency pair is sent at all.
     */
    public Double maxFrequency;
}
