/*
 * Subscribes a listener to one match once bound to the service, and unsubscribes it with the same
 * match id and listener before the binding is released.
 */
package tv.tok.visselkobe.soldanor;

import android.content.Context;
import android.os.RemoteException;

public class MatchClient extends ServiceClient {

    private MatchListener listener;
    private String matchId;

    public MatchClient(Context context, String matchId, MatchListener listener) {
        super(context, "MatchClient");
        this.matchId = matchId;
        this.listener = listener;
    }

    @Override
    void performOnConnect(SoldanorService2 service) throws RemoteException {
        service.subscribeMatch(matchId, listener);
    }

    @Override
    void performOnDisconnect(SoldanorService2 service) throws RemoteException {
        service.unsubscribeMatch(matchId, listener);
    }
}
