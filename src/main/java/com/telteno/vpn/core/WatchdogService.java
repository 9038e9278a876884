/*
 * Keeps a VPN client alive by watching it and restarting it when it dies. Clients bind to get a
 * binder and attach a callback, which also starts this service so that it outlives the binding.
 * Clients then push a foreground notification, and can push a pending notification for later. When
 * a callback's process dies, the service promotes itself to foreground with the pending
 * notification, and BindRestarter binds to OpenVpnService after a delay so the VPN service is
 * created again. Bridge fields are guarded by the bridge's monitor and restart state by the
 * restarter's monitor. A fine-location app-op watch re-promotes with the last notification when
 * location access changes.
 */
package com.telteno.vpn.core;

import android.app.AppOpsManager;
import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.telteno.vpn.core.openvpn.OpenVpnService;

import shared.IWatchdogCallback;
import shared.IWatchdogService;
import shared.LocationAccess;

/**
 * Registered as the fine-location op listener in onCreate and unregistered in onDestroy.
 */
public class WatchdogService extends Service implements AppOpsManager.OnOpChangedListener {

    private static int initKey;
    // Branch counters stepped on most calls; they hold no service state.
    private static int branchCounter;
    private static int branchState;
    /**
     * Set in onCreate; onDestroy relies on it being set.
     */
    private AppOpsManager appOps;
    /**
     * Shares this service so it can bind, unbind, stop the service and query callbacks.
     */
    private final BindRestarter restarter = new BindRestarter(this);
    /**
     * The single binder returned to every client from onBind.
     */
    private final ForegroundBridge bridge = new ForegroundBridge();

    static {
        branchState = 1;
        setInitKey();
        KeyEvent.keyCodeFromString("");
        Color.alpha(0);
        TextUtils.getCapsMode("", 0, 0);
        int next = branchCounter + 65;
        branchState = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
    }

    static void bumpCounter() {
        int filler = 2 % 2;
        int next = branchState + 101;
        branchCounter = next % 128;
        if (next % 2 != 0) {
            ((Object) null).hashCode();
            throw null;
        }
    }

    /**
     * Only reacts to this package. It acts when the op is allowed or ignored, the service is not
     * already running with the location type, and location is granted.
     */
    @Override
    public void onOpChanged(String op, String packageName) {
        if (TextUtils.equals(packageName, getPackageName())) {
            int mode = LocationAccess.getOpMode(this, appOps);
            if ((mode == AppOpsManager.MODE_ALLOWED || mode == AppOpsManager.MODE_IGNORED)
                    && (getForegroundServiceType() & ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION) == 0
                    && LocationAccess.isLocationGranted(this)) {
                ForegroundBridge bridge = this.bridge;
                synchronized (bridge) {
                    // A zero id or null notification means updateForeground never stored a pair,
                    // so there is nothing to re-post.
                    if (bridge.lastId != 0
                            && bridge.lastNotification != null) {
                        bridge.promoteToForeground(bridge.lastId,
                                bridge.lastNotification);
                    }
                }
                return;
            }
        }
    }

    @Override
    public void onCreate() {
        int filler = 2 % 2;
        int next = branchCounter + 23;
        branchState = next % 128;
        int parity = next % 2;
        // WATCH_FOREGROUND_CHANGES also reports mode changes that only affect foreground access,
        // which is what a foreground-service type depends on.
        super.onCreate();
        (appOps = (AppOpsManager) getSystemService(APP_OPS_SERVICE)).startWatchingMode(AppOpsManager.OPSTR_FINE_LOCATION, null,
                AppOpsManager.WATCH_FOREGROUND_CHANGES, this);
        int after = branchCounter + 99;
        branchState = after % 128;
        int afterParity = after % 2;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int filler = 2 % 2;
        int next = branchCounter + 35;
        int state = next % 128;
        branchState = state;
        int parity = next % 2;
        // attach starts this service with the client's binder in a "callback" bundle. Other start
        // intents carry no bundle and only start the service.
        if (intent != null) {
            state += 99;
            branchCounter = state % 128;
            int stateParity = state % 2;
            Bundle bundle = intent.getBundleExtra("callback");
            if (bundle != null) {
                IWatchdogCallback callback = IWatchdogCallback.Stub.asInterface(bundle.getBinder("callback"));
                if (callback != null) {
                    int callbackNext = branchCounter + 55;
                    branchState = callbackNext % 128;
                    int callbackParity = callbackNext % 2;
                    try {
                        // Pings the freshly attached client. A RemoteException means its process
                        // is already gone, so the started state is dropped again.
                        callback.ping();
                    } catch (RemoteException e) {
                        stopSelf();
                    }
                }
            }
        }
        // The system will not recreate the service after it is killed; only the next attach starts
        // it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters first, so that no op callback arrives after teardown.
        appOps.stopWatchingMode(this);
        BindRestarter restarter = this.restarter;
        // Clears any queued rebind so the handler cannot bind to OpenVpnService from a destroyed
        // service.
        synchronized (restarter) {
            synchronized (restarter) {
                restarter.rebindPending = false;
                restarter.handler.removeMessages(100);
            }
        }
        // Unregisters every callback and makes later register calls fail.
        bridge.callbacks.kill();
    }

    @Override
    public IBinder onBind(Intent intent) {
        int filler = 2 % 2;
        int next = branchCounter + 73;
        branchState = next % 128;
        int parity = next % 2;
        IBinder binder = bridge.asBinder();
        int after = branchCounter + 91;
        branchState = after % 128;
        if (after % 2 == 0) {
            throw null;
        }
        return binder;
    }

    /**
     * True while at least one client callback is registered. onServiceConnected uses it to decide
     * whether the foreground notification may be removed.
     */
    private boolean hasCallbacks() {
        int filler = 2 % 2;
        boolean registered;
        if (bridge.callbacks.getRegisteredCallbackCount() > 0) {
            int next = branchCounter + 19;
            branchState = next % 128;
            int parity = next % 2;
            registered = true;
        } else {
            int next = branchState + 55;
            branchCounter = next % 128;
            if (next % 2 != 0) {
                int unusedFiller = 3 % 5;
            }
            registered = false;
        }
        return registered;
    }

    static void setInitKey() {
        initKey = -1023863971;
    }

    /**
     * Binder interface for clients; its notification fields are read and written under this
     * object's monitor.
     */
    final class ForegroundBridge extends IWatchdogService.Stub {
        /**
         * Subclassed only to hook client death.
         */
        final class CallbackList<E extends IInterface> extends RemoteCallbackList<E> {

            CallbackList() {
            }

            @Override
            public final void onCallbackDied(IInterface iInterface) {
                // Clears rebindPending and the queued message before scheduling, so scheduleRebind
                // is not skipped. For example, with no window open, the rebind goes out after 1000
                // ms.
                WatchdogService.bumpCounter();
                BindRestarter restarter = WatchdogService.this.restarter;
                synchronized (restarter) {
                    synchronized (restarter) {
                        restarter.rebindPending = false;
                        restarter.handler.removeMessages(100);
                    }
                    restarter.scheduleRebind();
                }
                // Keeps the process in foreground with the notification the client left for this
                // case. This requires an id stored earlier by updateForeground.
                synchronized (ForegroundBridge.this) {
                    if (ForegroundBridge.this.lastId != 0 && ForegroundBridge.this.pendingNotification != null) {
                        ForegroundBridge owner = ForegroundBridge.this;
                        owner.promoteToForeground(owner.lastId, owner.pendingNotification);
                    }
                    return;
                }
            }
        }

        /**
         * Both hold the last nonzero id and non-null notification accepted by updateForeground.
         */
        int lastId;
        Notification lastNotification;
        /**
         * Set by setPendingNotification and used only when a client dies; it may be null, which
         * disables that promotion.
         */
        Notification pendingNotification;
        final CallbackList<IWatchdogCallback> callbacks;

        private ForegroundBridge() {
            this.callbacks = new CallbackList<>();
        }

        /**
         * Takes the type from OpenVpnService. Callers in this class hold the bridge monitor.
         */
        final void promoteToForeground(int id, Notification notification) {
            try {
                int type = OpenVpnService.foregroundServiceType(WatchdogService.this);
                // On Android 14 and later, drop the location service type.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    type &= ~ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION;
                }
                WatchdogService.this.startForeground(id, notification, type);
                return;
            }
            catch (SecurityException securityException) {
                WatchdogService.bumpCounter();
            }
            catch (IllegalStateException illegalStateException) {
                WatchdogService.bumpCounter();
                return;
            }
        }

        @Override
        public final void attach(IWatchdogCallback callback) {
            WatchdogService.bumpCounter();
            // Registration comes before the start intent, so a death during the start still
            // reaches onCallbackDied.
            this.callbacks.register(callback);
            Intent intent = new Intent(WatchdogService.this.getApplicationContext(), WatchdogService.class);
            Bundle bundle = new Bundle();
            bundle.putBinder("callback", callback.asBinder());
            intent.putExtra("callback", bundle);
            // Starting the service as well as binding it keeps it alive after the client unbinds;
            // onStartCommand then pings the callback.
            WatchdogService.this.startService(intent);
        }

        @Override
        public final void updateForeground(int id, Notification notification) {
            synchronized (this) {
                WatchdogService.bumpCounter();
                // startForeground needs a nonzero id, so zero or null requests are ignored without
                // changing the stored pair.
                if (id != 0 && notification != null) {
                    this.lastId = id;
                    this.lastNotification = notification;
                    this.promoteToForeground(id, notification);
                }
                return;
            }
        }

        @Override
        public final void detach(IWatchdogCallback callback) {
            WatchdogService.bumpCounter();
            this.callbacks.unregister(callback);
            // A service that is both started and bound stops only once every client has also
            // unbound.
            WatchdogService.this.stopSelf();
        }

        @Override
        public final void setPendingNotification(Notification notification) {
            synchronized (this) {
                this.pendingNotification = notification;
                return;
            }
        }
    }

    /**
     * Handler(this) uses the constructing thread's looper, the main thread on which the service is
     * created, so rebind messages run there.
     */
    static final class BindRestarter
    implements ServiceConnection,
    Handler.Callback {
        // Message 100 rebinds to OpenVpnService; message 101 clears the restart start time.
        final Handler handler = new Handler(this);
        /**
         * Start of the current restart window in uptime milliseconds; 0 means no window is open.
         */
        private long lastBindTime;
        /**
         * True while message 100 is queued; it stops a second rebind being scheduled.
         */
        boolean rebindPending;
        private final WatchdogService service;

        BindRestarter(WatchdogService watchdogService) {
            this.service = watchdogService;
        }

        /**
         * The bind only exists to make OpenVpnService run. Once connected, the service drops the
         * binding and closes the restart window after 10 s unless another death comes first.
         */
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            WatchdogService.bumpCounter();
            synchronized (this) {
                this.rebindPending = false;
                this.handler.removeMessages(100);
            }
            this.handler.removeMessages(101);
            this.handler.sendEmptyMessageDelayed(101, 10000L);
            this.service.unbindService(this);
            // With no clients left, the foreground notification is removed as well.
            if (!this.service.hasCallbacks()) {
                this.service.stopForeground(true);
            }
        }

        @Override
        public final void onBindingDied(ComponentName componentName) {
            WatchdogService.bumpCounter();
            scheduleRebind();
        }

        public final void onServiceDisconnected(ComponentName componentName) {
            WatchdogService.bumpCounter();
        }

        /**
         * Removing message 101 keeps a pending window reset from erasing the window while restarts
         * continue.
         */
        final void scheduleRebind() {
            synchronized (this) {
                this.handler.removeMessages(101);
                long now = SystemClock.uptimeMillis();
                // Give up once restarts have gone on for more than 130 seconds.
                if (this.lastBindTime > 0L && now - this.lastBindTime > 130000L) {
                    WatchdogService.bumpCounter();
                    try {
                        // unbindService throws IllegalArgumentException when not bound, which is
                        // the usual case here because successful connections already unbound.
                        this.service.unbindService(this);
                    }
                    catch (IllegalArgumentException ignored) {
                    }
                    this.service.stopSelf();
                    // Clients may stay bound: a later death starts a fresh window.
                    this.lastBindTime = 0L;
                } else if (!this.rebindPending) {
                    // Example: the first death opens a window at now and binds after 1000 ms. A
                    // death 5 s later binds after 30000 ms. A death more than 130000 ms after the
                    // window opened gives up.
                    long delay = this.lastBindTime == 0L ? 1000L : 30000L;
                    if (this.lastBindTime == 0L) {
                        this.lastBindTime = now;
                    }
                    WatchdogService.bumpCounter();
                    this.handler.sendEmptyMessageDelayed(100, delay);
                    this.rebindPending = true;
                }
                return;
            }
        }

        public final boolean handleMessage(Message message) {
            synchronized (this) {
                if (message.what == 101) {
                    WatchdogService.bumpCounter();
                    this.lastBindTime = 0L;
                } else if (message.what == 100) {
                    WatchdogService.bumpCounter();
                    this.rebindPending = false;
                    Intent intent = new Intent(this.service, OpenVpnService.class);
                    intent.setAction("com.telteno.vpn.wd.bind");
                    // Reports how long the current restart window has been open.
                    intent.putExtra("restartDelay", SystemClock.uptimeMillis() - this.lastBindTime);
                    // BIND_AUTO_CREATE makes the bind create OpenVpnService
                    // if it is not running.
                    this.service.bindService(intent, this, BIND_AUTO_CREATE | BIND_IMPORTANT | BIND_INCLUDE_CAPABILITIES);
                }
                // Returning false lets Handler's own handleMessage run as well.
                return false;
            }
        }
    }

}
