/*
 * Subscribes a standings listener under a standings id once bound to the service, and unsubscribes
 * the same id and listener pair before the binding is released.
 */
package tv.tok.visselkobe.soldanor;

import android.content.Context;
import android.os.RemoteException;

public class StandingsClient extends ServiceClient {

    private StandingsListener listener;
    private String standingsId;

    public StandingsClient(Context context, String standingsId, StandingsListener listener) {
        super(context, "StandingsClient");
        this.standingsId = standingsId;
        this.listener = listener;
    }

    @Override
    void performOnConnect(SoldanorService2 service) throws RemoteException {
        service.subscribeStandings(standingsId, listener);
    }

    @Override
    void performOnDisconnect(SoldanorService2 service) throws RemoteException {
        service.unsubscribeStandings(standingsId, listener);
    }
}
