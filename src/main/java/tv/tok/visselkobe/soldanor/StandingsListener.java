/*
 * Defines a Binder callback that carries an array of StandingsEntry objects between processes. On
 * the receiving side, Stub checks the interface token and turns transaction code 1 into
 * onStandingsUpdated. On the sending side, Proxy writes the token and the array and sends code 1.
 * asInterface returns the local object when the binder lives in this process, or else a Proxy
 * around it.
 */
package tv.tok.visselkobe.soldanor;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface StandingsListener extends IInterface {
    void onStandingsUpdated(StandingsEntry[] standings) throws RemoteException;

    public static abstract class Stub extends Binder implements StandingsListener {
        public Stub() {
            attachInterface(this, "tv.tok.visselkobe.soldanor.StandingsListener");
        }

        /**
         * Returns null for a null binder, the object itself when it is local and attached under
         * this descriptor, and otherwise a Proxy that forwards calls through the binder.
         */
        public static StandingsListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }

            IInterface queriedInterface = binder.queryLocalInterface("tv.tok.visselkobe.soldanor.StandingsListener");
            if (queriedInterface == null || !(queriedInterface instanceof StandingsListener)) {
                return new Proxy(binder);
            }
            return (StandingsListener) queriedInterface;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int i, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes 1 through 16777215 must begin with the token; enforceInterface consumes it and
            // throws a SecurityException when it names another interface.
            if (i >= 1 && i <= 16777215) {
                data.enforceInterface("tv.tok.visselkobe.soldanor.StandingsListener");
            }
            if (i == 1598968902) {
                reply.writeString("tv.tok.visselkobe.soldanor.StandingsListener");
                return true;
            } else if (i != 1) {
                return super.onTransact(i,data,reply,flags);
            } else {
                // A -1 length yields a null array and a 0 flag yields a null slot; for example,
                // three standings read 3, followed by flag and fields three times.
                onStandingsUpdated(data.createTypedArray(StandingsEntry.CREATOR));
                reply.writeNoException();
                return true;
            }
        }

        private static class Proxy implements StandingsListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void onStandingsUpdated(StandingsEntry[] standings) throws RemoteException {
                // Both parcels come from Android's pool and are returned in finally, even when
                // transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("tv.tok.visselkobe.soldanor.StandingsListener");
                    data.writeTypedArray(standings, 0);
                    // With flags 0, this call blocks until the remote side replies, and
                    // readException rethrows any exception that it wrote.
                    this.mRemote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
