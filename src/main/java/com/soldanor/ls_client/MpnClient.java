// Push-streaming client library (package renamed, most of it missing from the tree): written from
// what LSClient, its helpers and SoldanorService call; the wire protocol is the one of
// stubs/server/stubs/StreamServer.java (see ServerManager).
package com.soldanor.ls_client;

import com.soldanor.ls_client.mpn.MpnRegistrationIdChangeInfo;

/** A connected client as the registrar sees it. */
interface MpnClient {
    /**
     * Asks this client to move its server-side state to the new registration id. The result
     * describes the change, and the four checked exceptions cover subscription, server, refusal
     * and connection failures.
     */
    MpnRegistrationIdChangeInfo changeMpnRegistrationId()
            throws SubscrException, PushServerException, PushUserException, PushConnException;
}
