// Push-streaming client library (package renamed, most of it missing from the tree): written from
// what LSClient, its helpers and SoldanorService call; the wire protocol is the one of
// stubs/server/stubs/StreamServer.java (see ServerManager).
package com.soldanor.ls_client.mpn;

/** Server-side id of a push-notification subscription. */
public class MpnKey {
    /**
     * Opaque id taken from server answers and sent back as the key pair.
     */
    private final String key;

    public MpnKey(String key) { this.key = key; }

    public String getKey() { return key; }

    @Override
    public boolean equals(Object o) {
        // Equality and hash both use only the string, so keys parsed from different answers match,
        // as the map from inquireMpn needs.
        return o instanceof MpnKey && key.equals(((MpnKey) o).key);
    }

    @Override
    public int hashCode() { return key.hashCode(); }

    @Override
    public String toString() { return key; }
}
