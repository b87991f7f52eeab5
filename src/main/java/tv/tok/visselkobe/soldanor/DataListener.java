/*
 * Defines a Binder callback that carries one Data object, possibly null, between processes. Stub
 * is the receiving end: it attaches itself under the descriptor string and turns transaction code
 * 1 into an onDataUpdated call. Proxy is the sending end: it writes the interface token and the
 * Data into a parcel and sends code 1. ParcelableUtils holds the null-flag layout that both ends
 * must share.
 */
package tv.tok.visselkobe.soldanor;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface DataListener extends IInterface {
    void onDataUpdated(Data models) throws RemoteException;

    public static abstract class Stub extends Binder implements DataListener {
        public Stub() {
            attachInterface(this, "tv.tok.visselkobe.soldanor.DataListener");
        }

        /**
         * Returns null for a null binder. If the binder is local and was attached under this
         * descriptor, it returns the object itself, so calls skip parceling. Otherwise it returns
         * a Proxy.
         */
        public static DataListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }

            IInterface queriedInterface = binder.queryLocalInterface("tv.tok.visselkobe.soldanor.DataListener");
            if (queriedInterface == null || !(queriedInterface instanceof DataListener)) {
                return new Proxy(binder);
            }
            return (DataListener) queriedInterface;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int i, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes 1 through 16777215 must start with the token that Proxy writes first;
            // enforceInterface consumes it and throws a SecurityException if the token names
            // another interface.
            if (i >= 1 && i <= 16777215) {
                data.enforceInterface("tv.tok.visselkobe.soldanor.DataListener");
            }
            if (i == 1598968902) {
                reply.writeString("tv.tok.visselkobe.soldanor.DataListener");
                return true;
            } else if (i != 1) {
                return super.onTransact(i,data,reply,flags);
            } else {
                // Reads the flag and the Data in the order Proxy wrote them, so a 0 flag passes
                // null; writing no exception lets the caller's readException return normally.
                onDataUpdated((Data) ParcelableUtils.readParcelable(data, Data.CREATOR));
                reply.writeNoException();
                return true;
            }
        }

        private static class Proxy implements DataListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void onDataUpdated(Data models) throws RemoteException {
                // Both parcels come from Android's pool and are handed back in finally, even when
                // transact throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("tv.tok.visselkobe.soldanor.DataListener");
                    ParcelableUtils.writeParcelable(data, models, 0);
                    // With flags 0, this call waits for the remote onTransact to finish, and
                    // readException then rethrows any exception it reported.
                    this.mRemote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    class ParcelableUtils {
        static Object readParcelable(Parcel parcel, Parcelable.Creator creator) {
            return readNullableParcelable(parcel, creator);
        }

        static void writeParcelable(Parcel parcel, Parcelable parcelable, int flags) {
            writeNullableParcelable(parcel, parcelable, flags);
        }

        private static <T> T readNullableParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
            // A leading 0 yields null without touching the creator; any other value lets the
            // creator read the object from the next position.
            if (parcel.readInt() != 0) {
                return creator.createFromParcel(parcel);
            }
            return null;
        }

        private static <T extends Parcelable> void writeNullableParcelable(Parcel parcel, T val, int flags) {
            // Writes 1 and then the object, or only 0 for null, matching the read order above.
            if (val != null) {
                parcel.writeInt(1);
                val.writeToParcel(parcel, flags);
                return;
            }
            parcel.writeInt(0);
        }
    }
}
