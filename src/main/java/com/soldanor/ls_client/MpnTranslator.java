// Push-streaming client library (package renamed, most of it missing from the tree): written from
// what LSClient, its helpers and SoldanorService call; the wire protocol is the one of
// stubs/server/stubs/StreamServer.java (see ServerManager).
package com.soldanor.ls_client;

import com.soldanor.ls_client.mpn.MpnInfo;
import com.soldanor.ls_client.mpn.MpnKey;

import java.util.List;
import java.util.Map;

/** Reads the server JSON answers about push-notification subscriptions. */
interface MpnTranslator {
    /**
     * Both methods read the same kind of JSON answer into different shapes, and both throw
     * SubscrException or PushServerException when it cannot be read.
     */
    List<MpnInfo> extractList(String json) throws SubscrException, PushServerException;
    Map<MpnKey, MpnInfo> extractMap(String json) throws SubscrException, PushServerException;
}
