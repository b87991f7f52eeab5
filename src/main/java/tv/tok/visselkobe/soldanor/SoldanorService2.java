/*
 * A binder interface through which clients register and unregister listeners with the soldanor
 * service. The stub's onTransact maps fourteen consecutive call codes, FIRST_CALL_TRANSACTION to
 * FIRST_CALL_TRANSACTION + 13, onto the abstract methods. Each code reads a listener binder,
 * preceded by a string id for the match and standings calls, and converts it through that listener
 * type's asInterface. Each register or subscribe call has an unregister or unsubscribe counterpart
 * on the next code.
 */
package tv.tok.visselkobe.soldanor;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the soldanor service. Clients hand it listener binders to receive
 * pushed data, and each register or subscribe call has an unregister or unsubscribe counterpart
 * taking the same listener.
 */
public interface SoldanorService2 extends IInterface
{

    abstract class SoldanorServiceStub extends Binder implements SoldanorService2 {

        public SoldanorServiceStub() {
            // Callers writing the interface token must use this exact descriptor, or
            // enforceInterface rejects their calls.
            attachInterface(this, "tv.tok.visselkobe.soldanor.SoldanorServiceBinder");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                // Only call codes carry the token; system codes such as INTERFACE_TRANSACTION
                // would fail the check.
                data.enforceInterface("tv.tok.visselkobe.soldanor.SoldanorServiceBinder");
            }
            switch (code)
            {
                case IBinder.INTERFACE_TRANSACTION:
                {
                    reply.writeString("tv.tok.visselkobe.soldanor.SoldanorServiceBinder");
                    return true;
                }
                case FIRST_CALL_TRANSACTION: {
                    // readStrongBinder returns the listener's binder. asInterface then gives the
                    // local listener object when it lives in this process, or a proxy that
                    // forwards callbacks back across processes.
                    registerLiveListener(DataListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                // Codes come in pairs: an even offset registers and the next odd offset
                // unregisters the same kind of listener, for example +2 and +3 for matches
                // listeners.
                case (FIRST_CALL_TRANSACTION + 1): {
                    unregisterLiveListener(DataListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case (FIRST_CALL_TRANSACTION + 2): {
                    registerMatchesListener(MatchesListener.MatchesListenerStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case (FIRST_CALL_TRANSACTION + 3): {
                    unregisterMatchesListener(MatchesListener.MatchesListenerStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case (FIRST_CALL_TRANSACTION + 4): {
                    registerNewsListener(NewsListener.NewsListenerStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case (FIRST_CALL_TRANSACTION + 5): {
                    unregisterNewsListener(NewsListener.NewsListenerStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case (FIRST_CALL_TRANSACTION + 6): {
                    registerEventListener(FixturesListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case (FIRST_CALL_TRANSACTION + 7): {
                    unregisterEventListener(FixturesListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case (FIRST_CALL_TRANSACTION + 8): {
                    // The id must be read before the binder, in the same order the caller wrote
                    // them into the parcel.
                    subscribeMatch(data.readString(), MatchListener.MatchListenerAdapter.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case (FIRST_CALL_TRANSACTION + 9): {
                    unsubscribeMatch(data.readString(), MatchListener.MatchListenerAdapter.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case (FIRST_CALL_TRANSACTION + 10): {
                    // Same layout of string followed by binder as the match subscription.
                    subscribeStandings(data.readString(), StandingsListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case (FIRST_CALL_TRANSACTION + 11): {
                    unsubscribeStandings(data.readString(), StandingsListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case (FIRST_CALL_TRANSACTION + 12): {
                    // asInterface comes from the nested PlayerCardsListenerStub, which returns
                    // null for a null binder.
                    registerPlayerCardsListener(PlayerCardsListener.PlayerCardsListenerStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case (FIRST_CALL_TRANSACTION + 13): {
                    unregisterPlayerCardsListener(PlayerCardsListener.PlayerCardsListenerStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Unknown codes fall back to Binder, which returns false for codes it does not
                    // handle.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /**
     * The order of these declarations does not set the call codes; that mapping exists only in
     * onTransact.
     */
    void registerLiveListener(DataListener listener) throws RemoteException;
    void unregisterLiveListener(DataListener listener) throws RemoteException;

    void registerMatchesListener(MatchesListener listener) throws RemoteException;
    void unregisterMatchesListener(MatchesListener listener) throws RemoteException;

    void registerNewsListener(NewsListener listener) throws RemoteException;
    void unregisterNewsListener(NewsListener listener) throws RemoteException;

    void registerEventListener(FixturesListener listener) throws RemoteException;
    void unregisterEventListener(FixturesListener listener) throws RemoteException;

    /**
     * MatchClient passes the same id and listener to both methods, pairing them across connect and
     * disconnect.
     */
    void subscribeMatch(String matchId, MatchListener listener) throws RemoteException;
    void unsubscribeMatch(String matchId, MatchListener listener) throws RemoteException;

    /**
     * The parameter is named matchId, but StandingsClient passes its standingsId here.
     */
    void subscribeStandings(String matchId, StandingsListener listener) throws RemoteException;
    void unsubscribeStandings(String matchId, StandingsListener listener) throws RemoteException;

    void registerPlayerCardsListener(PlayerCardsListener listener) throws RemoteException;
    void unregisterPlayerCardsListener(PlayerCardsListener listener) throws RemoteException;
}
