/*
 * Defines a binder callback and both of its ends: MatchListenerAdapter receives calls in the
 * listening process and unpacks them into the abstract methods, and MatchListenerProxy packs each
 * call into a parcel for a remote binder. asInterface joins them, returning the listener itself
 * when it lives in this process and a proxy otherwise. Each call carries the interface token
 * first, then its argument: a presence flag plus the Match for onMatch, and a typed array for the
 * others. Adapter and proxy must agree on codes and argument layout, so adding or reordering a
 * method means changing both sides together.
 */
package tv.tok.visselkobe.soldanor;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback through which one match and its lineups, comments and events are pushed to a
 * client. Call codes follow the order of the methods below, from FIRST_CALL_TRANSACTION.
 */
public interface MatchListener extends IInterface
{
    /**
     * Written first into every call's data and checked by the receiver; both ends must use the
     * same string, or enforceInterface throws SecurityException.
     */
    String DESCRIPTOR = "tv.tok.visselkobe.soldanor.MatchListener";

    void onMatch(Match match) throws RemoteException;

    void onHomePlayers(MatchPlayer[] players) throws RemoteException;

    void onAwayPlayers(MatchPlayer[] players) throws RemoteException;

    void onComments(MatchComment[] comments) throws RemoteException;

    void onEvents(MatchEvent[] events) throws RemoteException;

    abstract class MatchListenerAdapter extends Binder implements MatchListener {

        public MatchListenerAdapter() {
            // Registers this object as the local interface under DESCRIPTOR, which asInterface
            // relies on to skip the proxy within one process.
            attachInterface(this, DESCRIPTOR);
        }

        public static MatchListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Non-null only when the binder lives in this process and was attached with this
            // descriptor; calls then go straight to the object with no parceling.
            IInterface iface = binder.queryLocalInterface(DESCRIPTOR);
            if (iface instanceof MatchListener) {
                return (MatchListener) iface;
            }
            // A remote binder gets a proxy that parcels each call; nothing is checked here, and a
            // mismatched remote fails at its own enforceInterface.
            return new MatchListenerProxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only the user call codes carry the interface token; system codes such as
            // INTERFACE_TRANSACTION come without one, so reading a token for them would misread
            // the data.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case IBinder.INTERFACE_TRANSACTION:
                    // Answers descriptor queries, so getInterfaceDescriptor on this binder reports
                    // this interface.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case FIRST_CALL_TRANSACTION:
                    // Reads the flag written by the proxy's onMatch: 0 means null, and anything
                    // else is followed by the Match's own parcel.
                    onMatch(data.readInt() != 0 ? Match.CREATOR.createFromParcel(data) : null);
                    break;
                case FIRST_CALL_TRANSACTION + 1:
                    // A null array written by writeTypedArray comes back as null, and an empty one
                    // as a zero-length array.
                    onHomePlayers(data.createTypedArray(MatchPlayer.CREATOR));
                    break;
                case FIRST_CALL_TRANSACTION + 2:
                    onAwayPlayers(data.createTypedArray(MatchPlayer.CREATOR));
                    break;
                case FIRST_CALL_TRANSACTION + 3:
                    onComments(data.createTypedArray(MatchComment.CREATOR));
                    break;
                case FIRST_CALL_TRANSACTION + 4:
                    onEvents(data.createTypedArray(MatchEvent.CREATOR));
                    break;
                default:
                    // Codes outside this interface go to Binder, which handles its own system
                    // codes and returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
            }
            // Marks success; the proxy's readException reads this before returning to its caller.
            reply.writeNoException();
            return true;
        }

        private static class MatchListenerProxy implements MatchListener {

            private final IBinder remote;

            MatchListenerProxy(IBinder binder) {
                this.remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Every proxy method ends here: a synchronous transact (flags 0) that blocks until the
             * receiver's method returns, after which readException rethrows any exception the
             * receiver reported.
             */
            private void call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels are recycled even when transact throws, so a caller must not
                    // touch data after call.
                    reply.recycle();
                    data.recycle();
                }
            }

            private static Parcel start() {
                Parcel data = Parcel.obtain();
                // Must come first, since the adapter's enforceInterface reads it before any
                // argument.
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public void onMatch(Match match) throws RemoteException {
                Parcel data = start();
                // A leading 1 or 0 tells the adapter whether a Match follows, so a null match
                // crosses as null.
                if (match != null) {
                    data.writeInt(1);
                    match.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                call(FIRST_CALL_TRANSACTION, data);
            }

            @Override
            public void onHomePlayers(MatchPlayer[] players) throws RemoteException {
                Parcel data = start();
                // Null and empty arrays both cross; the flag 0 is passed on to each element's
                // writeToParcel.
                data.writeTypedArray(players, 0);
                call(FIRST_CALL_TRANSACTION + 1, data);
            }

            @Override
            public void onAwayPlayers(MatchPlayer[] players) throws RemoteException {
                Parcel data = start();
                data.writeTypedArray(players, 0);
                call(FIRST_CALL_TRANSACTION + 2, data);
            }

            @Override
            public void onComments(MatchComment[] comments) throws RemoteException {
                Parcel data = start();
                data.writeTypedArray(comments, 0);
                call(FIRST_CALL_TRANSACTION + 3, data);
            }

            @Override
            public void onEvents(MatchEvent[] events) throws RemoteException {
                Parcel data = start();
                data.writeTypedArray(events, 0);
                call(FIRST_CALL_TRANSACTION + 4, data);
            }
        }
    }
}
