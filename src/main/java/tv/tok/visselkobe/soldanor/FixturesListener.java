/*
 * Defines a Binder callback that carries an array of FixturesEntry objects between processes. Stub
 * turns incoming transaction code 1 into onFixturesUpdated; Proxy writes the interface token and
 * the array and sends code 1; asInterface picks the local object or a Proxy. Both ends rely on
 * Parcel's typed-array layout, so the entry's CREATOR must read exactly what its writeToParcel
 * writes.
 */
package tv.tok.visselkobe.soldanor;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface FixturesListener extends IInterface {
    void onFixturesUpdated(FixturesEntry[] events) throws RemoteException;

    public static abstract class Stub extends Binder implements FixturesListener {
        public Stub() {
            attachInterface(this, "tv.tok.visselkobe.soldanor.FixturesListener");
        }

        public static FixturesListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }

            IInterface queriedInterface = binder.queryLocalInterface("tv.tok.visselkobe.soldanor.FixturesListener");
            if (queriedInterface == null || !(queriedInterface instanceof FixturesListener)) {
                return new Proxy(binder);
            }
            return (FixturesListener) queriedInterface;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int i, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The token is checked and consumed before the array is read, so the array begins
            // right after the token that Proxy wrote.
            if (i >= 1 && i <= 16777215) {
                data.enforceInterface("tv.tok.visselkobe.soldanor.FixturesListener");
            }
            if (i == 1598968902) {
                reply.writeString("tv.tok.visselkobe.soldanor.FixturesListener");
                return true;
            } else if (i != 1) {
                return super.onTransact(i,data,reply,flags);
            } else {
                // createTypedArray reads a length, where -1 gives a null array, and then, for each
                // slot, a flag and the entry when the flag is set; a two-entry array reads 2
                // followed by flag and fields twice.
                onFixturesUpdated(data.createTypedArray(FixturesEntry.CREATOR));
                reply.writeNoException();
                return true;
            }
        }

        private static class Proxy implements FixturesListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void onFixturesUpdated(FixturesEntry[] events) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("tv.tok.visselkobe.soldanor.FixturesListener");
                    // Writes the array length, or -1 for a null array, and then each element
                    // behind its own null flag, the layout createTypedArray expects.
                    data.writeTypedArray(events, 0);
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
