// Push-streaming client library (package renamed, most of it missing from the tree): written from
// what LSClient, its helpers and SoldanorService call; the wire protocol is the one of
// stubs/server/stubs/StreamServer.java (see ServerManager).
package com.soldanor.ls_client.mpn;

/** Outcome of the device registration and of registration id changes. */
public interface MpnRegistrationListener {
    /**
     * Gets the registration id together with how it compares with the stored id.
     */
    void registrationSucceeded(String registrationId, MpnRegistrationIdStatus status);
    /**
     * Failures arrive as a plain Exception, so any exception type may be passed.
     */
    void registrationFailed(Exception e);
    /**
     * Receives the info built from an mpn_change answer, including how many subscriptions moved.
     */
    void registrationIdChangeSucceeded(MpnRegistrationIdChangeInfo info);
    void registrationIdChangeFailed(Exception e);
}
