/*
 * Maps the four methods, in declaration order, to consecutive transaction codes starting at
 * FIRST_CALL_TRANSACTION. Proxy writes the interface token and then the arguments: a callback as a
 * strong binder, which may be null, and a notification as a 0/1 marker followed by its parcel
 * form. finish sends the call synchronously, rethrows any remote exception and recycles both
 * parcels. Stub.onTransact reads the arguments in the same order and dispatches them. It turns
 * each callback binder back into an IWatchdogCallback through that interface's asInterface, so a
 * client in another process arrives as a Proxy.
 */
package shared;

import android.app.Notification;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The watchdog's binder interface, in the form the AIDL tool generates: clients attach a callback,
 * hand over the foreground notification to mirror and the one to show after they die.
 */
public interface IWatchdogService extends IInterface {
    void attach(IWatchdogCallback callback) throws RemoteException;

    void updateForeground(int id, Notification notification) throws RemoteException;

    void detach(IWatchdogCallback callback) throws RemoteException;

    void setPendingNotification(Notification notification) throws RemoteException;

    abstract class Stub extends Binder implements IWatchdogService {
        private static final String DESCRIPTOR = "shared.IWatchdogService";
        static final int TRANSACTION_attach = IBinder.FIRST_CALL_TRANSACTION;
        /**
         * Codes 1 to 3 above the first must stay consecutive and in this order, because onTransact
         * checks the range and its default branch relies on that.
         */
        static final int TRANSACTION_updateForeground = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_detach = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_setPendingNotification = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IWatchdogService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IWatchdogService ? (IWatchdogService) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Only codes from attach through setPendingNotification reach the switch; any other
            // code goes to Binder's own handling.
            if (code < TRANSACTION_attach || code > TRANSACTION_setPendingNotification) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_attach:
                    // A null binder becomes a null callback, so attach and detach can receive
                    // null.
                    attach(IWatchdogCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case TRANSACTION_updateForeground:
                    // The id is read before the notification, which matches Proxy writing writeInt
                    // and then writeNotification.
                    int id = data.readInt();
                    updateForeground(id, readNotification(data));
                    break;
                case TRANSACTION_detach:
                    detach(IWatchdogCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                // After the range check, this branch can only be setPendingNotification.
                default:
                    setPendingNotification(readNotification(data));
                    break;
            }
            reply.writeNoException();
            return true;
        }

        private static Notification readNotification(Parcel data) {
            // Marker 0 means null, and any other value is followed by the notification's parcel
            // form; this mirrors writeNotification.
            return data.readInt() != 0 ? Notification.CREATOR.createFromParcel(data) : null;
        }

        private static final class Proxy implements IWatchdogService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void attach(IWatchdogCallback callback) throws RemoteException {
                Parcel data = start();
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                finish(TRANSACTION_attach, data);
            }

            @Override
            public void updateForeground(int id, Notification notification) throws RemoteException {
                Parcel data = start();
                data.writeInt(id);
                writeNotification(data, notification);
                finish(TRANSACTION_updateForeground, data);
            }

            @Override
            public void detach(IWatchdogCallback callback) throws RemoteException {
                Parcel data = start();
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                finish(TRANSACTION_detach, data);
            }

            @Override
            public void setPendingNotification(Notification notification) throws RemoteException {
                Parcel data = start();
                writeNotification(data, notification);
                finish(TRANSACTION_setPendingNotification, data);
            }

            private static Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            private static void writeNotification(Parcel data, Notification notification) {
                if (notification != null) {
                    data.writeInt(1);
                    // Flags 0 write the notification as a plain value with no special parcelable
                    // handling.
                    notification.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
            }

            /**
             * finish takes ownership of the data parcel and recycles it, so callers must not touch
             * it afterwards.
             */
            private void finish(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    // Flags 0 make this a blocking two-way call, so the caller waits for the
                    // service's handler to finish.
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
