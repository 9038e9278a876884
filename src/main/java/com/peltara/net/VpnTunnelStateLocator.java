package com.peltara.net;

import app.common.LoggerProvider;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * Process-wide holder of the VPN tunnel state, starting as Disconnected.
 */
public class VpnTunnelStateLocator {

    private static final BehaviorSubject<VpnTunnelState> stateHolder;

    static {
        LoggerProvider.getLogger(VpnTunnelStateLocator.class);
        stateHolder = BehaviorSubject.create(VpnTunnelState.Disconnected);
    }

    public enum VpnTunnelState {
        Connecting,
        Connected,
        Disconnecting,
        Disconnected
    }

    public static Observable<VpnTunnelState> get() {
        return VpnTunnelStateLocator.stateHolder.asObservable();
    }

    public static VpnTunnelState getState() {
        // Returns null unless the holder's latest value is a state (not a completion or an error).
        return stateHolder.getValue();
    }

    /**
     * The state now, for a holder the app was given.
     */
    public VpnTunnelState currentState() {
        return getState();
    }

    /**
     * Package-private, so only classes in com.peltara.net can change the state.
     */
    static void setState(VpnTunnelState state) {
        stateHolder.onNext(state);
    }
}
