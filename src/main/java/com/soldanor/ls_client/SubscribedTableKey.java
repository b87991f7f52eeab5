// Push-streaming client library (package renamed, most of it missing from the tree): written from
// what LSClient, its helpers and SoldanorService call; the wire protocol is the one of
// stubs/server/stubs/StreamServer.java (see ServerManager).
package com.soldanor.ls_client;

/** Handle of a subscribed table; its value names the table on the server. */
public class SubscribedTableKey {
    /**
     * The number ServerManager sent as "table"; a null value marks a handle with no table, which
     * findTables, detachTables and unsubscrTables skip.
     */
    private final Integer keyValue;

    SubscribedTableKey(Integer keyValue) {
        this.keyValue = keyValue;
    }

    public Integer getKeyValue() { return keyValue; }
}
