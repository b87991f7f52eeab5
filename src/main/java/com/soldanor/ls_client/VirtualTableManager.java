// Push-streaming client library (package renamed, most of it missing from the tree): written from
// what LSClient, its helpers and SoldanorService call; the wire protocol is the one of
// stubs/server/stubs/StreamServer.java (see ServerManager).
package com.soldanor.ls_client;

/** Items of one table info subscribed one by one, each under its own key. */
class VirtualTableManager {
    private final ExtendedTableInfo info;
    private final HandyTableListener listener;

    VirtualTableManager(ExtendedTableInfo info, HandyTableListener listener) {
        this.info = info;
        this.listener = listener;
    }

    int size() {
        // One managed item for each name in the info's group.
        return info.itemNames().length;
    }

    /** The table of the item at index (0-based); the listener sees its position in the group. */
    TableManager itemManager(int index) throws SubscrException {
        // A one-item info keeping the mode, fields and snapshot flag; an index past the group
        // throws ArrayIndexOutOfBoundsException.
        ExtendedTableInfo one = new ExtendedTableInfo(
                new String[]{info.itemNames()[index]}, info.getMode(), info.fieldNames(), info.isSnapshot());
        // The server reports position 1 for the single item, and firstPos index + 1 turns that
        // into its place in the group: index 2 is reported as 3.
        return new FullTableManager(one, listener, false, index + 1);
    }
}
