/*
 * Cross-process logging interface with its Binder plumbing. Stub is the service-side base: it
 * unmarshals incoming transactions and calls the abstract methods. Proxy is the client side: it
 * marshals each call into a Parcel and transacts on the remote binder. asInterface chooses between
 * the local object and a Proxy. Both sides must agree on transaction codes and argument order,
 * because Parcel values are read back in the order they were written.
 */
package com.telteno.ucf.privacy;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** The log service's binder interface, in the form the AIDL compiler gives it. */
public interface IPangoLoggerService extends IInterface {
    /**
     * The proxy writes this as the interface token, and the stub checks it with enforceInterface.
     * A mismatch makes the stub throw a SecurityException instead of running the call.
     */
    String DESCRIPTOR = "com.telteno.ucf.privacy.IPangoLoggerService";

    void setLogLevel(int level) throws RemoteException;

    int getLogLevel() throws RemoteException;

    void log(int level, int pid, String tag, String msg) throws RemoteException;

    abstract class Stub extends Binder implements IPangoLoggerService {
        /**
         * Codes follow declaration order from FIRST_CALL_TRANSACTION. A proxy and a stub numbered
         * differently would invoke the wrong method.
         */
        static final int TRANSACTION_setLogLevel = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getLogLevel = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_log = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface return it to
            // callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IPangoLoggerService asInterface(IBinder obj) {
            // A null binder, for example before the service is connected, yields null rather than
            // a Proxy.
            if (obj == null) {
                return null;
            }
            // In the same process this returns the Stub itself, so calls are direct Java calls
            // with no parcels. Otherwise the binder is wrapped in a Proxy.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IPangoLoggerService) {
                return (IPangoLoggerService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // Answers the descriptor, so a client can ask which interface this binder
                    // serves.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_setLogLevel:
                    data.enforceInterface(DESCRIPTOR);
                    setLogLevel(data.readInt());
                    // writeNoException comes before any result so that the proxy's readException
                    // consumes it first.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getLogLevel:
                    data.enforceInterface(DESCRIPTOR);
                    int level = getLogLevel();
                    reply.writeNoException();
                    // The result follows the exception marker, in the same order getLogLevel in
                    // the proxy reads it.
                    reply.writeInt(level);
                    return true;
                case TRANSACTION_log:
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are read in exactly the order the proxy writes them: level, pid,
                    // tag, then msg.
                    log(data.readInt(), data.readInt(), data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                default:
                    // Unknown codes fall through to Binder's own handling, which returns false for
                    // codes it does not recognise.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /** The caller's side of a binder from another process. */
        public static class Proxy implements IPangoLoggerService {
            private final IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void setLogLevel(int level) throws RemoteException {
                // Both parcels come from the pool and are recycled in finally, even when transact
                // or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(level);
                    // Flags of 0 make this a two-way call: the calling thread blocks until the
                    // service has handled it.
                    remote.transact(TRANSACTION_setLogLevel, data, reply, 0);
                    // Rethrows an exception the stub wrote, or consumes its no-exception marker.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getLogLevel() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getLogLevel, data, reply, 0);
                    reply.readException();
                    // Read only after readException, matching the stub's write order.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void log(int level, int pid, String tag, String msg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(level);
                    data.writeInt(pid);
                    data.writeString(tag);
                    data.writeString(msg);
                    // Also a blocking two-way call, so each log line waits for the remote service
                    // to return.
                    remote.transact(TRANSACTION_log, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
