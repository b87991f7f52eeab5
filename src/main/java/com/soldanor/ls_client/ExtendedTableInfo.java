// Push-streaming client library (package renamed, most of it missing from the tree): written from
// what LSClient, its helpers and SoldanorService call; the wire protocol is the one of
// stubs/server/stubs/StreamServer.java (see ServerManager).
package com.soldanor.ls_client;

/** A table given by its item and field names. */
public class ExtendedTableInfo extends SimpleTableInfo {
    private final String[] items;
    private final String[] fields;

    public ExtendedTableInfo(String[] items, String mode, String[] fields, boolean snapshot) throws SubscrException {
        // join runs before the superclass constructor and throws SubscrException on bad names, so
        // no instance can exist with an empty list, a null, an empty name or a space in a name.
        super(join(items), mode, join(fields), snapshot);
        // Stores copies, so a caller changing its array afterwards does not change the table.
        this.items = items.clone();
        this.fields = fields.clone();
    }

    /** Names are joined with spaces on the wire, so none may be empty or hold a space. */
    private static String join(String[] names) throws SubscrException {
        if (names == null || names.length == 0) {
            throw new SubscrException("No names given");
        }
        for (String name : names) {
            if (name == null || name.isEmpty() || name.contains(" ")) {
                throw new SubscrException("Invalid name: " + name);
            }
        }
        // Items {"a","b"} become "a b" on the wire; the space ban keeps splitting that string back
        // into names unambiguous.
        return String.join(" ", names);
    }

    public String[] getItems() { return items.clone(); }

    /**
     * Returns the internal array without copying, for package code only; getItems gives outsiders
     * a clone.
     */
    @Override
    String[] itemNames() { return items; }

    @Override
    String[] fieldNames() { return fields; }
}
