/*
 * Ties one DataListener to the service: performOnConnect adds it with registerLiveListener, and
 * performOnDisconnect removes that same instance with unregisterLiveListener, so the held listener
 * must not change between the two calls.
 */
package tv.tok.visselkobe.soldanor;

import android.content.Context;
import android.os.RemoteException;

public class DataClient extends ServiceClient {
    private DataListener listener;

    public DataClient(Context context, DataListener listener) {
        super(context, "DataClient");
        this.listener = listener;
    }

    @Override
    void performOnConnect(SoldanorService2 service) throws RemoteException {
        service.registerLiveListener(listener);
    }

    @Override
    void performOnDisconnect(SoldanorService2 service) throws RemoteException {
        service.unregisterLiveListener(listener);
    }

}
