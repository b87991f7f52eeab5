/*
 * Ties one FixturesListener to the service: performOnConnect adds it with registerEventListener,
 * and performOnDisconnect removes that same instance with unregisterEventListener, so the held
 * listener must stay unchanged between the two calls.
 */
package tv.tok.visselkobe.soldanor;

import android.content.Context;
import android.os.RemoteException;

public class FixturesClient extends ServiceClient {
    private FixturesListener listener;

    public FixturesClient(Context context, FixturesListener listener) {
        super(context, "FixturesClient");
        this.listener = listener;
    }

    @Override
    void performOnConnect(SoldanorService2 service) throws RemoteException {
        service.registerEventListener(listener);
    }

    @Override
    void performOnDisconnect(SoldanorService2 service) throws RemoteException {
        service.unregisterEventListener(listener);
    }

}
