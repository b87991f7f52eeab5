// Push-streaming client library (package renamed, most of it missing from the tree): written from
// what LSClient, its helpers and SoldanorService call; the wire protocol is the one of
// stubs/server/stubs/StreamServer.java (see ServerManager).
package com.soldanor.ls_client;

import com.soldanor.ls_client.mpn.MpnRegistrationListener;

/** Keeps the device registration id and the clients that must follow its changes. */
interface MpnRegistrar {
    /**
     * Clients and listeners are managed by explicit add and remove pairs; nothing here removes
     * them automatically.
     */
    void addConnectedClient(MpnClient client);
    void removeConnectedClient(MpnClient client);
    void addListener(MpnRegistrationListener listener);
    void removeListener(MpnRegistrationListener listener);
    String getPackageName();
    String getRegistrationId();
    /**
     * Together with isPendingRegistrationIdChange, this lets a client tell whether its server
     * state still uses the older id.
     */
    String getPreviousRegistrationId();
    boolean isPendingRegistrationIdChange();
}
