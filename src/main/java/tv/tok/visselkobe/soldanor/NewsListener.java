/*
 * A binder interface that delivers arrays of News objects to a listener. The stub's onTransact
 * decodes incoming calls into onNews, while the proxy encodes an onNews call and sends it over a
 * remote binder. asInterface returns the local stub when the binder is in this process, and
 * otherwise wraps the binder in a proxy.
 */
package tv.tok.visselkobe.soldanor;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface NewsListener extends IInterface
{

    abstract class NewsListenerStub extends Binder implements NewsListener {

        public NewsListenerStub() {
            // Attaching under the descriptor lets queryLocalInterface hand back this very object
            // to in-process callers.
            attachInterface(this, "tv.tok.visselkobe.soldanor.NewsListener");
        }

        public static NewsListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iface =
                    binder.queryLocalInterface("tv.tok.visselkobe.soldanor.NewsListener");

            if (iface != null && iface instanceof NewsListener) {
                return (NewsListener) iface;
            }

            return new NewsListenerProxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                // System codes come without the interface token, so the token is checked only for
                // call codes.
                data.enforceInterface("tv.tok.visselkobe.soldanor.NewsListener");
            }
            switch (code)
            {
                case IBinder.INTERFACE_TRANSACTION:
                {
                    reply.writeString("tv.tok.visselkobe.soldanor.NewsListener");
                    return true;
                }
                case FIRST_CALL_TRANSACTION:
                {
                    // Decoded with News.CREATOR in the order the proxy wrote it; writer and reader
                    // must stay in step.
                    onNews(data.createTypedArray(News.CREATOR));
                    // Tells the proxy's readException that no error occurred.
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class NewsListenerProxy implements NewsListener {

            private IBinder remote;

            NewsListenerProxy(IBinder binder) {
                this.remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onNews(News[] news) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("tv.tok.visselkobe.soldanor.NewsListener");
                    data.writeTypedArray(news, 0);

                    // Synchronous call with flags 0; the reply is read only after the receiver has
                    // returned.
                    remote.transact(FIRST_CALL_TRANSACTION, data, reply, 0);

                    reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool whether or not
                    // transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    void onNews(News[] news) throws RemoteException;

}
