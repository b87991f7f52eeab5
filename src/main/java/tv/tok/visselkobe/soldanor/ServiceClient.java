package tv.tok.visselkobe.soldanor;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import tv.tok.visselkobe.AppState;

/**
 * Base for clients that bind to SoldanorService. Subclasses define what to call on the
 * service right after binding and right before releasing it. The state flags and the service
 * reference are guarded by lock, and SoldanorConnection changes them through the static
 * accessors below.
 */
abstract class ServiceClient
{

    protected Context context;

    private String tag;

    /**
     * one handler on the main looper, shared by all clients, used only to schedule bind retries.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ServiceConnection connection = null;
    private SoldanorService2 service = null;
    private final Object lock = new Object();
    private Runnable pendingConnect = null;

    // set once the service has been bound and the post connection op has been performed.
    // while it is set, further connection requests are ignored.
    private boolean connected = false;

    // set by connect() while a binding to the service is being attempted; cleared once the
    // service is bound, on disconnect() or when the service goes away.
    private boolean connecting = false;

    // set when disconnect() cancels a pending connection attempt, so that a late
    // onServiceConnected() is ignored.
    private boolean reconnectPending = false;

    ServiceClient(Context context, String tag) {
        this.context = context;
        // e.g. "MatchClient" becomes the log tag "VK.MatchClient".
        this.tag = "VK." + tag;
        this.connection = null;
        this.service = null;
        this.pendingConnect = null;
        this.connected = false;
        this.connecting = false;
        this.reconnectPending = false;
    }

    /**
     * these accessors let SoldanorConnection reach the private state; callers must hold
     * getLock(client) around them.
     */
    static boolean isReconnectPending(ServiceClient client) {
        return client.reconnectPending;
    }

    static SoldanorService2 getService(ServiceClient client) {
        return client.service;
    }

    static Object getLock(ServiceClient client) {
        return client.lock;
    }

    static String getTag(ServiceClient client) {
        return client.tag;
    }

    static void setReconnectPending(ServiceClient client, boolean reconnectPending) {
        client.reconnectPending = reconnectPending;
    }

    static void setConnected(ServiceClient client, boolean connected) {
        client.connected = connected;
    }

    static void setConnecting(ServiceClient client, boolean connecting) {
        client.connecting = connecting;
    }

    static void setService(ServiceClient client, SoldanorService2 service) {
        client.service = service;
    }

    abstract void performOnConnect(SoldanorService2 service) throws RemoteException;
    abstract void performOnDisconnect(SoldanorService2 service) throws RemoteException;

    private void bindToService() {

        // attempt to connect
        try {
            Intent soldanorServiceIntent = new Intent(context, SoldanorService.class);
            // starting the service before binding keeps it running after this client unbinds.
            context.startService(soldanorServiceIntent);
            connection = new SoldanorConnection(this);
            context.bindService(
                    soldanorServiceIntent,
                    connection,
                    64 /* BIND_IMPORTANT */);

            // clear the pending connect runnable
            pendingConnect = null;
        }
        catch (Exception e) {

            // wait 3 seconds and try again
            Log.e(tag, "unable to connect to underlying service, will attempt again in 3 secs");
            // reposts the same runnable, which is only cleared after a successful bind, so retries
            // continue every 3 seconds until one works or disconnect() removes it.
            mainHandler.postDelayed(pendingConnect, 3000);
        }
    }

    public void connect() {

        AppState.logDebug(tag, "connection request");

        synchronized (lock) {

            // silently ignore if we're already connected or a connection attempt is in progress
            if (connected || connecting) return;

            connecting = true;
            reconnectPending = false;
        }

        // run the connection attempt now; the same runnable is reused for retries
        this.pendingConnect = () -> bindToService();
        // the first attempt runs on the calling thread; only retries go through the main handler.
        this.pendingConnect.run();
    }

    /**
     * Can be called in any state: each step checks what is held before releasing it.
     */
    public void disconnect() {

        AppState.logDebug(tag, "disconnection request");

        synchronized (lock) {

            // if we're connected, disconnect from the service we hold
            if (service != null) {
                // the service is called before unbinding so it still receives the unsubscribe; a
                // RemoteException is logged and teardown continues.
                try { performOnDisconnect(service); }
                catch (RemoteException e) {
                    Log.e(tag, "unable to perform on service before disconnection op", e);
                }
                service = null;
            }

            // if we hold on to a connection to the service, disconnect from it
            if (connection != null) {
                context.unbindService(connection);
                connection = null;
            }

            // connect() clears reconnectPending again, so a later connect is not blocked by this.
            if (connecting) {

                // if we have a connection retry pending, remove it
                if (pendingConnect != null) mainHandler.removeCallbacks(pendingConnect);
                connecting = false;
                reconnectPending = true;
            }
            else {
                reconnectPending = false;
            }

            if (connected) {
                connected = false;
            }
        }
    }
}
