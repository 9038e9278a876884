/*
 * Provides binder plumbing for a one-method callback. Stub is the receiving side that an
 * implementation extends, and Proxy is the calling side that asInterface returns for a binder
 * living in another process. A ping through Proxy writes the interface token, sends
 * TRANSACTION_ping, and rethrows any exception that the receiver wrote into the reply. Stub checks
 * the token, runs ping and writes a reply with no exception.
 */
package shared;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A watchdog client's callback, in the form the AIDL tool generates; its binder's death tells the
 * watchdog that the client is gone.
 */
public interface IWatchdogCallback extends IInterface {
    void ping() throws RemoteException;

    abstract class Stub extends Binder implements IWatchdogCallback {
        private static final String DESCRIPTOR = "shared.IWatchdogCallback";
        /**
         * Both sides must use the same code for ping; it is the first code available for user
         * calls.
         */
        static final int TRANSACTION_ping = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IWatchdogCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A binder in the same process yields the local object itself, so calls skip parcels
            // entirely.
            return local instanceof IWatchdogCallback ? (IWatchdogCallback) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The framework's descriptor query is answered before any token check.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code != TRANSACTION_ping) {
                return super.onTransact(code, data, reply, flags);
            }
            // enforceInterface throws a SecurityException when the caller's token is not this
            // DESCRIPTOR.
            data.enforceInterface(DESCRIPTOR);
            ping();
            reply.writeNoException();
            return true;
        }

        private static final class Proxy implements IWatchdogCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void ping() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make this a two-way call: transact blocks until the receiver's
                    // onTransact returns.
                    remote.transact(TRANSACTION_ping, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels are recycled even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
