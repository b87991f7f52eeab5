// Push-streaming client library (package renamed, most of it missing from the tree): written from
// what LSClient, its helpers and SoldanorService call; the wire protocol is the one of
// stubs/server/stubs/StreamServer.java (see ServerManager).
package com.soldanor.ls_client.mpn;

import com.soldanor.ls_client.LSClient;
import com.soldanor.ls_client.PushConnException;
import com.soldanor.ls_client.PushServerException;
import com.soldanor.ls_client.PushUserException;
import com.soldanor.ls_client.SubscrException;

/** Handle on a push-notification subscription. */
public interface MpnSubscription {
    /**
     * Declares four checked exception types, so every caller of a status check, and of deactivate
     * and modify below, must catch or rethrow each of them.
     */
    MpnStatusInfo checkStatus() throws SubscrException, PushServerException, PushUserException, PushConnException;
    void deactivate() throws SubscrException, PushServerException, PushUserException, PushConnException;
    LSClient getClient();
    /**
     * The same type that modify takes as its replacement value.
     */
    MpnInfo getMpnInfo();
    MpnKey getMpnKey();
    boolean isDeactivated();
    void modify(MpnInfo newInfo) throws SubscrException, PushServerException, PushUserException, PushConnException;
}
