/*
 * Forwards ARP spoof events to the listener held in BaseListenerProxy's mListener. Events are
 * dropped when no holder is set or its get() returns null. Exceptions thrown by the listener are
 * logged at warn level and swallowed, so they never reach the code that raised the event.
 */
package com.peltara.net.proxy;

import com.peltara.net.listener.ArpSpoofDetectionListener;

import app.common.BaseListenerProxy;
import app.common.LoggerProvider;

import org.slf4j.Logger;

public class ArpSpoofDetectionListenerProxy extends BaseListenerProxy<ArpSpoofDetectionListener> implements ArpSpoofDetectionListener {
    private static final Logger logger = LoggerProvider.getLogger(ArpSpoofDetectionListenerProxy.class);

    /**
     * interfaceId and the three strings are passed through unchanged. Both MAC values are given so
     * the listener can see which mapping changed.
     */
    public void onArpSpoofDetected(int interfaceId, String ipAddress, String oldMacAddress, String newMacAddress) {
        if (this.mListener != null && this.mListener.get() != null) {
            try {
                this.mListener.get().onArpSpoofDetected(interfaceId, ipAddress, oldMacAddress, newMacAddress);
            } catch (Exception e) {
                // Only the exception message is logged, not the stack trace.
                logger.warn(e.getMessage());
            }
        }
    }

    /**
     * Follows the same guard and swallow rules as onArpSpoofDetected.
     */
    public void onArpSpoofCleared(int interfaceId, String ipAddress, String oldMacAddress, String newMacAddress) {
        if (this.mListener != null && this.mListener.get() != null) {
            try {
                this.mListener.get().onArpSpoofCleared(interfaceId, ipAddress, oldMacAddress, newMacAddress);
            } catch (Exception e) {
                logger.warn(e.getMessage());
            }
        }
    }
}
