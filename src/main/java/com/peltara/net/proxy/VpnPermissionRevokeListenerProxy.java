/*
 * Tells the listener that VPN permission was revoked, if a listener is present. Exceptions from
 * the listener are logged at warn level rather than rethrown.
 */
package com.peltara.net.proxy;

import com.peltara.net.listener.VpnPermissionRevokeListener;

import app.common.BaseListenerProxy;
import app.common.LoggerProvider;

import org.slf4j.Logger;

public class VpnPermissionRevokeListenerProxy extends BaseListenerProxy<VpnPermissionRevokeListener> implements VpnPermissionRevokeListener {
    private static final Logger logger = LoggerProvider.getLogger(VpnPermissionRevokeListenerProxy.class);

    /**
     * Does nothing when mListener or its referent is null.
     */
    public void onRevoked() {
        if (this.mListener != null && this.mListener.get() != null) {
            try {
                this.mListener.get().onRevoked();
            } catch (Exception e) {
                logger.warn(e.getMessage());
            }
        }
    }
}
