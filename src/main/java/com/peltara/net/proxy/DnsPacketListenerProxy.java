/*
 * Forwards DNS packet events to the listener held by the base class through mListener.get(). It
 * returns false when no listener is set or the listener throws. The package-private overload first
 * packs the raw connection fields into a Tuple.
 */
package com.peltara.net.proxy;

import com.peltara.net.Tuple;
import com.peltara.net.listener.DnsPacketListener;

import app.common.BaseListenerProxy;
import app.common.LoggerProvider;

import org.slf4j.Logger;

public class DnsPacketListenerProxy extends BaseListenerProxy<DnsPacketListener> implements DnsPacketListener {
    private static final Logger sLogger = LoggerProvider.getLogger(DnsPacketListenerProxy.class);

    public boolean onDnsPacket(Tuple tuple, byte[] data) {

        if (mListener != null && mListener.get() != null) {
            try {
                return mListener.get().onDnsPacket(tuple, data);
            } catch (Exception e) {
                // A listener exception is logged by its message only, and the call then falls
                // through to return false.
                sLogger.warn(e.getMessage());
            }
        }
        return false;
    }
    boolean onDnsPacket(int protocol, String srcAddress, int srcPort,
                        String dstAddress, int dstPort, byte[] data) {
        return onDnsPacket(Tuple.create(protocol, srcAddress,
                srcPort, dstAddress, dstPort), data);
    }
}
