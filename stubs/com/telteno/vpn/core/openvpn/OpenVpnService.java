// Stand-in for the OpenVPN tunnel service, whose engine is not in the tree: only the members its callers use.
package com.telteno.vpn.core.openvpn;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.net.VpnService;
import android.os.Binder;
import android.os.IBinder;

import shared.LocationAccess;

public class OpenVpnService extends VpnService {
    /** The foreground-service types it runs with: data sync, and location once location is granted. */
    public static int foregroundServiceType(Context context) {
        int type = ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC;
        if (LocationAccess.isLocationGranted(context)) {
            type |= ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION;
        }
        return type;
    }

    /** The watchdog binds with its own action only to bring the service back up: any binder answers it. */
    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null && "com.telteno.vpn.wd.bind".equals(intent.getAction())) {
            return new Binder();
        }
        return super.onBind(intent);
    }
}
