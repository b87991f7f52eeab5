/*
 * Registers a news listener with the service once bound, and unregisters the same listener before
 * the binding is released.
 */
package tv.tok.visselkobe.soldanor;

import android.content.Context;
import android.os.RemoteException;

public class NewsClient extends ServiceClient {

    private NewsListener listener;

    public NewsClient(Context context, NewsListener listener) {
        super(context, "NewsClient");
        this.listener = listener;
    }

    @Override
    void performOnConnect(SoldanorService2 service) throws RemoteException {
        service.registerNewsListener(listener);
    }

    @Override
    void performOnDisconnect(SoldanorService2 service) throws RemoteException {
        service.unregisterNewsListener(listener);
    }
}
