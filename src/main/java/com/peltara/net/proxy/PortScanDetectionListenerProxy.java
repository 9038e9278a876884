/*
 * Relays port-scan alerts and their clearing to the listener held in mListener. Nothing is
 * delivered when no listener is present. A listener exception is logged at warn level and
 * swallowed.
 */
package com.peltara.net.proxy;

import com.peltara.net.listener.PortScanDetectionListener;

import app.common.BaseListenerProxy;
import app.common.LoggerProvider;

import org.slf4j.Logger;

public class PortScanDetectionListenerProxy extends BaseListenerProxy<PortScanDetectionListener> implements PortScanDetectionListener {
    private static final Logger logger = LoggerProvider.getLogger(PortScanDetectionListenerProxy.class);

    /**
     * The three arrays are handed on as the same objects, not copies, so the listener sees
     * whatever the caller passed.
     */
    public void onPortScanDetected(int[] ports, String[] ipAddresses, int[] intervals) {
        if (this.mListener != null && this.mListener.get() != null) {
            try {
                this.mListener.get().onPortScanDetected(ports, ipAddresses, intervals);
            } catch (Exception e) {
                logger.warn(e.getMessage());
            }
        }
    }

    /**
     * Uses the same null guard and exception handling as onPortScanDetected.
     */
    public void onPortScanCleared() {
        if (this.mListener != null && this.mListener.get() != null) {
            try {
                this.mListener.get().onPortScanCleared();
            } catch (Exception e) {
                logger.warn(e.getMessage());
            }
        }
    }
}
