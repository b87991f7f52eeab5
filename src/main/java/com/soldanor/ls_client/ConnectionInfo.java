// Push-streaming client library (package renamed, most of it missing from the tree): written from
// what LSClient, its helpers and SoldanorService call; the wire protocol is the one of
// stubs/server/stubs/StreamServer.java (see ServerManager).
package com.soldanor.ls_client;

/** Where and how to open a session. */
public class ConnectionInfo implements Cloneable {
    public String pushServerUrl;
    public String adapter;
    public String user;
    /**
     * Both flags start false; all fields stay public and may be changed at any time.
     */
    public boolean enableStreamSense = false;
    public boolean isPolling = false;

    /**
     * Shallow copy. The String fields are shared, which is harmless because Strings are immutable.
     * The AssertionError cannot be reached because the class implements Cloneable.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
