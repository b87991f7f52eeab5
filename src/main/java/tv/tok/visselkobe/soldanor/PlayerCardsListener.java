/*
 * A binder interface that delivers arrays of PlayerCard objects to a listener. The stub accepts
 * only FIRST_CALL_TRANSACTION itself and hands every other code to Binder, while the proxy packs
 * the cards and sends them on that same code. asInterface returns the local stub when the binder
 * is in this process, and otherwise a proxy around it.
 */
package tv.tok.visselkobe.soldanor;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PlayerCardsListener extends IInterface
{

    abstract class PlayerCardsListenerStub extends Binder implements PlayerCardsListener {

        public PlayerCardsListenerStub() {
            // The descriptor registered here is what asInterface queries, so the two strings must
            // match.
            attachInterface(this, "tv.tok.visselkobe.soldanor.PlayerCardsListener");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The proxy's call code; the binder's own codes, such as the descriptor query, go to
            // Binder.
            if (code != FIRST_CALL_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            }
            // Checked only for the proxy's call code, since that is the only code whose data
            // starts with the token.
            data.enforceInterface("tv.tok.visselkobe.soldanor.PlayerCardsListener");
            // Reads the array through PlayerCard.CREATOR in the layout the proxy's writeTypedArray
            // produced.
            onPlayerCards(data.createTypedArray(PlayerCard.CREATOR));
            reply.writeNoException();
            return true;
        }

        public static PlayerCardsListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iface =
                    binder.queryLocalInterface("tv.tok.visselkobe.soldanor.PlayerCardsListener");

            if (iface != null && iface instanceof PlayerCardsListener) {
                return (PlayerCardsListener) iface;
            }

            // A remote binder, or a local one attached under another descriptor, gets wrapped in a
            // proxy.
            return new PlayerCardsListenerProxy(binder);
        }

        private static class PlayerCardsListenerProxy implements PlayerCardsListener {

            private IBinder remote;

            PlayerCardsListenerProxy(IBinder binder) {
                this.remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onPlayerCards(PlayerCard[] cards) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("tv.tok.visselkobe.soldanor.PlayerCardsListener");
                    data.writeTypedArray(cards, 0);

                    // Synchronous transaction; readException then rethrows any error the receiver
                    // wrote into the reply.
                    remote.transact(FIRST_CALL_TRANSACTION, data, reply, 0);

                    reply.readException();
                } finally {
                    // Parcels are recycled in finally so they are returned even on failure.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    void onPlayerCards(PlayerCard[] cards) throws RemoteException;

}
