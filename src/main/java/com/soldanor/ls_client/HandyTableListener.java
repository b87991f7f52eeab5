// Push-streaming client library (package renamed, most of it missing from the tree): written from
// what LSClient, its helpers and SoldanorService call; the wire protocol is the one of
// stubs/server/stubs/StreamServer.java (see ServerManager).
package com.soldanor.ls_client;

/** Updates of a subscribed table; item positions count from 1. */
public interface HandyTableListener {
    /**
     * itemName is passed along with itemPos, so a listener can key its rows by either one.
     */
    void onUpdate(int itemPos, String itemName, UpdateInfo update);
    void onSnapshotEnd(int itemPos, String itemName);
    /**
     * lostUpdates is the number of updates reported as lost for that item.
     */
    void onRawUpdatesLost(int itemPos, String itemName, int lostUpdates);
    void onUnsubscr(int itemPos, String itemName);
    /**
     * Covers the whole table at once, with no item position or name.
     */
    void onUnsubscrAll();
}
