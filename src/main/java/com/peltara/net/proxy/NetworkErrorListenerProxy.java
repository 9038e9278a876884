/*
 * Passes an unrecoverable network error on to the listener, if one is set. Any exception the
 * listener throws is logged at warn level instead of being propagated.
 */
package com.peltara.net.proxy;

import com.peltara.net.listener.NetworkErrorListener;

import app.common.BaseListenerProxy;
import app.common.LoggerProvider;

import org.slf4j.Logger;

public class NetworkErrorListenerProxy extends BaseListenerProxy<NetworkErrorListener> implements NetworkErrorListener {
    private static final Logger logger = LoggerProvider.getLogger(NetworkErrorListenerProxy.class);

    /**
     * Does nothing when the holder or its referent is null.
     */
    public void onUnrecoverableNetworkError() {
        if (this.mListener != null && this.mListener.get() != null) {
            try {
                this.mListener.get().onUnrecoverableNetworkError();
            } catch (Exception e) {
                logger.warn(e.getMessage());
            }
        }
    }
}
