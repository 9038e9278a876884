package shared;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

/** This app's access to the device location: its app-op mode and its permission. */
public final class LocationAccess {
    private LocationAccess() {
    }

    /** The app-op mode of fine location for this app (AppOpsManager.MODE_*). */
    public static int getOpMode(Context context, AppOpsManager appOps) {
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_FINE_LOCATION, Process.myUid(), context.getPackageName());
    }

    public static boolean isLocationGranted(Context context) {
        return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }
}
