// Push-streaming client library (package renamed, most of it missing from the tree): written from
// what LSClient, its helpers and SoldanorService call; the wire protocol is the one of
// stubs/server/stubs/StreamServer.java (see ServerManager).
package com.soldanor.ls_client;

/**
 * A table to subscribe: group names its items and schema its fields, each a space-separated list.
 */
public class SimpleTableInfo implements Cloneable {
    /**
     * Item names separated by spaces; itemNames splits them, and ServerManager sends the group as
     * is for push-notification activation.
     */
    String group;
    String mode;
    String schema;
    boolean snapshot;
    /**
     * Sent as adapter when activating push notifications; when it is null, the pair is left out.
     */
    String adapterSet;
    String dataAdapter;

    public SimpleTableInfo(String group, String mode, String schema, boolean snapshot) {
        this.group = group;
        this.mode = mode;
        this.schema = schema;
        this.snapshot = snapshot;
    }

    public String getGroup() { return group; }
    public String getSchema() { return schema; }
    public String getMode() { return mode; }
    public boolean isSnapshot() { return snapshot; }
    public String getAdapterSet() { return adapterSet; }
    public void setAdapterSet(String adapterSet) { this.adapterSet = adapterSet; }

    /** This client has no unfiltered dispatching, no distinct snapshot length and no selector. */
    public boolean isUnfilteredDispatching() { return false; }
    public int getDistinctSnapshotLength() { return 0; }
    public String getSelector() { return null; }

    /**
     * Trimmed, then split on runs of spaces: " A  B " gives ["A", "B"].
     */
    String[] itemNames() { return group.trim().split(" +"); }
    String[] fieldNames() { return schema.trim().split(" +"); }

    @Override
    public Object clone() {
        try {
            // A shallow copy; all fields are strings or a boolean, so the copy can be changed
            // through setAdapterSet without touching the original.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // Never reached, because the class implements Cloneable.
            throw new AssertionError(e);
        }
    }
}
