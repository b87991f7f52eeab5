package tv.tok.visselkobe.soldanor;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import tv.tok.visselkobe.AppState;

/**
 * ServiceConnection for one ServiceClient; every state change happens under that client's lock.
 */
class SoldanorConnection implements ServiceConnection
{
    final ServiceClient client;

    SoldanorConnection(ServiceClient client) {
        this.client = client;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {

        AppState.logDebug(ServiceClient.getTag(client), "soldanorService connected");

        synchronized (ServiceClient.getLock(client)) {

            // the connection attempt was cancelled in the meantime
            if (ServiceClient.isReconnectPending(client)) return;

            // the binder is cast directly, so this only works when the service runs in this
            // process and returns its SoldanorServiceStub instance.
            ServiceClient.setService(client, (SoldanorService2) binder);

            try {
                client.performOnConnect(ServiceClient.getService(client));
            }
            catch (RemoteException e) {
                Log.e(ServiceClient.getTag(client), "unable to perform on service post connection op", e);
            }

            // the client counts as connected once performOnConnect has run, even if it threw a
            // RemoteException.
            ServiceClient.setConnecting(client, false);
            ServiceClient.setConnected(client, true);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

        AppState.logDebug(ServiceClient.getTag(client), "soldanorService disconnected");

        synchronized (ServiceClient.getLock(client)) {

            // neither connecting nor connected any more
            ServiceClient.setConnecting(client, false);
            // the service reference is not cleared here, so a later disconnect() still calls
            // performOnDisconnect on it.
            ServiceClient.setConnected(client, false);

            ServiceClient.setReconnectPending(client, false);
        }
    }
}
