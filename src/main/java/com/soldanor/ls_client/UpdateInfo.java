// Push-streaming client library (package renamed, most of it missing from the tree): written from
// what LSClient, its helpers and SoldanorService call; the wire protocol is the one of
// stubs/server/stubs/StreamServer.java (see ServerManager).
package com.soldanor.ls_client;

/** One update of an item: the values of the subscribed fields (null where the row has none). */
public class UpdateInfo {
    private final String[] fields;
    private final String[] values;

    UpdateInfo(String[] fields, String[] values) {
        this.fields = fields;
        this.values = values;
    }

    public String getNewValue(String field) {
        // Looks up by position, up to the shorter array; an unknown field, or one past the values,
        // gives null. With a duplicated name, the first one wins.
        for (int i = 0; i < fields.length && i < values.length; i++) {
            if (fields[i].equals(field)) {
                return values[i];
            }
        }
        return null;
    }
}
