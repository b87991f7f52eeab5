/*
 * Registers a matches listener with the service once bound, and unregisters the same listener
 * before the binding is released.
 */
package tv.tok.visselkobe.soldanor;

import android.content.Context;
import android.os.RemoteException;

public class MatchesClient extends ServiceClient {

    private MatchesListener listener;

    public MatchesClient(Context context, MatchesListener listener) {
        super(context, "MatchesClient");
        this.listener = listener;
    }

    @Override
    void performOnConnect(SoldanorService2 service) throws RemoteException {
        service.registerMatchesListener(listener);
    }

    @Override
    void performOnDisconnect(SoldanorService2 service) throws RemoteException {
        service.unregisterMatchesListener(listener);
    }
}
