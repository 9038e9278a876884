package com.peltara.net;

import app.common.LoggerProvider;
import app.common.aipf;
import app.common.aipi;
import app.common.aipj;
import app.common.aiqf;

import rx.Observable;

/**
 * Process-wide holder of the VPN tunnel state, starting as Disconnected.
 */
public class VpnTunnelStateLocator {

    private static final aiqf<VpnTunnelState> stateHolder;

    static {
        LoggerProvider.getLogger(VpnTunnelStateLocator.class);
        stateHolder = aiqf.read(VpnTunnelState.Disconnected);
    }

    public enum VpnTunnelState {
        Connecting,
        Connected,
        Disconnecting,
        Disconnected
    }

    public static Observable<VpnTunnelState> get() {
        Observable observable = VpnTunnelStateLocator.stateHolder;
        aipj operator = aipj.if_.MediaBrowserCompatCustomActionResultReceiver;
        return Observable.RemoteActionCompatParcelizer(new aipf<>(observable.onSubscribe, operator));
    }

    public static VpnTunnelState getState() {
        Object s = stateHolder.read.IconCompatParcelizer;
        // Returns null unless aipi.MediaBrowserCompatCustomActionResultReceiver accepts the
        // holder's latest value.
        return (VpnTunnelState) (aipi.MediaBrowserCompatCustomActionResultReceiver(s) ? aipi.read(s) : null);
    }

    /**
     * Package-private, so only classes in com.peltara.net can change the state.
     */
    static void setState(VpnTunnelState state) {
        Object latest = stateHolder.read.IconCompatParcelizer;
        if (aipi.MediaBrowserCompatCustomActionResultReceiver(latest)) {
            aipi.read(latest);
        }
        stateHolder.write(state);
    }
}
