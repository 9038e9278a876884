// Stand-in for the native engine's VPN-permission callback binder interface (only what its callers use).
package com.peltara.net;

public interface IVpnPermissionRequestCallback extends android.os.IInterface {
    abstract class Stub extends android.os.Binder implements IVpnPermissionRequestCallback {
        public static IVpnPermissionRequestCallback asInterface(android.os.IBinder obj) {
            if (obj == null) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface("com.peltara.net.IVpnPermissionRequestCallback");
            // A binder from another process gives null in this stub, where an AIDL-generated Stub
            // would wrap it in a Proxy.
            return iin instanceof IVpnPermissionRequestCallback ? (IVpnPermissionRequestCallback) iin : null;
        }

        public Stub() {
            attachInterface(this, "com.peltara.net.IVpnPermissionRequestCallback");
        }

        public android.os.IBinder asBinder() {
            return this;
        }
    }
}
