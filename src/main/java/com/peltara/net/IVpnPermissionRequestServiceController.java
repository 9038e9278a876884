/*
 * Carries VPN permission calls across a Binder connection: the nested Stub runs on the service
 * side, and its proxy runs on the client side. The proxy writes each call into a Parcel under a
 * fixed transaction code, and Stub.onTransact reads it back by that code and calls the real
 * method. Code 1 asks whether permission is granted and gets back an int, which the proxy turns
 * into a boolean. Code 2 passes a callback binder to request permission. asInterface returns the
 * local object when caller and service share a process, and a proxy otherwise.
 */
package com.peltara.net;

public interface IVpnPermissionRequestServiceController extends android.os.IInterface{

    public static abstract class Stub extends android.os.Binder implements com.peltara.net.IVpnPermissionRequestServiceController {

        static final class VpnPermissionRequestServiceProxy implements com.peltara.net.IVpnPermissionRequestServiceController {
            /**
             * Every call is sent through this binder, and asBinder returns it so the proxy can
             * itself be passed on as a binder.
             */
            private android.os.IBinder remote;

            VpnPermissionRequestServiceProxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            public final void requestPermission(com.peltara.net.IVpnPermissionRequestCallback callback)
                    throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    // The token goes first because onTransact calls enforceInterface on it before
                    // reading any arguments.
                    data.writeInterfaceToken("com.peltara.net.IVpnPermissionRequestServiceController");
                    // A null callback is sent as a null binder, which the service side's
                    // asInterface turns back into null.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Code 2 must match case 2 in onTransact; flags 0 make the call wait for the
                    // reply.
                    remote.transact(2, data, reply, 0);
                    // Rethrows any exception the service wrote into the reply instead of
                    // writeNoException.
                    reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            public final boolean permissionGranted() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.peltara.net.IVpnPermissionRequestServiceController");
                    remote.transact(1, data, reply, 0);
                    reply.readException();
                    // Any non-zero int means true, matching the 1 or 0 that onTransact writes.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final android.os.IBinder asBinder() {
                return remote;
            }
        }

        public android.os.IBinder asBinder() {
            return this;
        }

        public Stub() {
            // Registering the descriptor lets queryLocalInterface find this object, so a caller in
            // the same process skips parceling.
            this.attachInterface(this, "com.peltara.net.IVpnPermissionRequestServiceController");
        }

        public static com.peltara.net.IVpnPermissionRequestServiceController asInterface(android.os.IBinder obj) {
            if (obj == null) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface("com.peltara.net.IVpnPermissionRequestServiceController");
            return (iin == null || !(iin instanceof com.peltara.net.IVpnPermissionRequestServiceController)) ? new com.peltara.net.IVpnPermissionRequestServiceController.Stub.VpnPermissionRequestServiceProxy(obj) : (com.peltara.net.IVpnPermissionRequestServiceController) iin;
        }

        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            boolean permissionGranted;
            switch (code) {
                case 1:
                    data.enforceInterface("com.peltara.net.IVpnPermissionRequestServiceController");
                    permissionGranted = permissionGranted();
                    reply.writeNoException();
                    reply.writeInt(permissionGranted ? 1 : 0);
                    return true;
                case 2:
                    data.enforceInterface("com.peltara.net.IVpnPermissionRequestServiceController");
                    // The callback binder is wrapped through the callback's own asInterface, so a
                    // null binder reaches requestPermission as null.
                    requestPermission(com.peltara.net.IVpnPermissionRequestCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                // Answers with the descriptor and does not check a token.
                case android.os.IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("com.peltara.net.IVpnPermissionRequestServiceController");
                    return true;
                default:
                    // Codes this interface does not define are passed to Binder's default
                    // handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    void requestPermission(com.peltara.net.IVpnPermissionRequestCallback callback) throws android.os.RemoteException;
    boolean permissionGranted() throws android.os.RemoteException;
}
