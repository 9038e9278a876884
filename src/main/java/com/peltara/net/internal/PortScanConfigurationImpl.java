/*
 * Holds mutable port-scan detection settings: TCP and UDP port lists, both empty at start, and a
 * probe threshold, zero at start.
 */
package com.peltara.net.internal;

import com.peltara.net.PortScanConfiguration;

import java.util.Arrays;

public class PortScanConfigurationImpl implements PortScanConfiguration {
    private int[] tcpPorts = new int[0];
    private int[] udpPorts = new int[0];
    private int threshold = 0;

    /**
     * Copies each array, so later edits to the caller's arrays have no effect here. A null
     * argument leaves that list unchanged.
     */
    public void setPortScanPortLists(int[] portsListTcp, int[] portsListUdp) {
        if (portsListTcp != null) {
            this.tcpPorts = Arrays.copyOf(portsListTcp, portsListTcp.length);
        }

        if (portsListUdp != null) {
            this.udpPorts = Arrays.copyOf(portsListUdp, portsListUdp.length);
        }

    }

    public void setPortScanDetectionProbeThreshold(int probeThreshold) {
        this.threshold = probeThreshold;
    }

    /**
     * Clears only the port lists. The probe threshold keeps its last value.
     */
    public void resetConfig() {
        this.tcpPorts = new int[0];
        this.udpPorts = new int[0];
    }

    /**
     * Returns the stored array itself, so writes into it change this configuration.
     */
    public int[] getPortScanUdpPortsList() {
        return this.udpPorts;
    }

    public int[] getPortScanTcpPortsList() {
        return this.tcpPorts;
    }

    public int getPortScanDetectionProbeThreshold() {
        return this.threshold;
    }
}
