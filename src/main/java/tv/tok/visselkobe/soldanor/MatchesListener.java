/*
 * A binder interface that delivers arrays of Match objects to a listener, possibly in another
 * process. The stub is the receiving side: onTransact unpacks the parcel and calls onMatches. The
 * proxy is the sending side: it packs the array and transacts it on a remote binder. asInterface
 * chooses between them, returning the local object when the binder lives in this process.
 */
package tv.tok.visselkobe.soldanor;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface MatchesListener extends IInterface
{

    abstract class MatchesListenerStub extends Binder implements MatchesListener {

        public MatchesListenerStub() {
            // Registers this object under the descriptor so that queryLocalInterface in
            // asInterface can return it directly instead of wrapping it in a proxy.
            attachInterface(this, "tv.tok.visselkobe.soldanor.MatchesListener");
        }

        public static MatchesListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iface =
                    binder.queryLocalInterface("tv.tok.visselkobe.soldanor.MatchesListener");

            if (iface != null && iface instanceof MatchesListener) {
                return (MatchesListener) iface;
            }

            return new MatchesListenerProxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                // Only call codes carry the interface token that the proxy writes first. System
                // codes such as INTERFACE_TRANSACTION have none, so checking them would fail.
                data.enforceInterface("tv.tok.visselkobe.soldanor.MatchesListener");
            }
            switch (code)
            {
                case IBinder.INTERFACE_TRANSACTION:
                {
                    reply.writeString("tv.tok.visselkobe.soldanor.MatchesListener");
                    return true;
                }
                case FIRST_CALL_TRANSACTION:
                {
                    // Reads the array with Match.CREATOR in the same layout that writeTypedArray
                    // used in the proxy.
                    onMatches(data.createTypedArray(Match.CREATOR));
                    // Pairs with readException in the proxy, which rethrows any exception the
                    // receiver reported.
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class MatchesListenerProxy implements MatchesListener {

            private IBinder remote;

            MatchesListenerProxy(IBinder binder) {
                this.remote = binder;
            }

            @Override
            public void onMatches(Match[] matches) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("tv.tok.visselkobe.soldanor.MatchesListener");
                    data.writeTypedArray(matches, 0);

                    // Flags 0 make the call synchronous, so the reply is filled before
                    // readException runs.
                    remote.transact(FIRST_CALL_TRANSACTION, data, reply, 0);

                    reply.readException();
                } finally {
                    // Released in finally so that the pooled parcels go back even when the
                    // transaction throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }

    void onMatches(Match[] matches) throws RemoteException;

}
