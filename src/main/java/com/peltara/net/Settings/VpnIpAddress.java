/*
 * Holds one IP address string together with its prefix length, with no setters after construction.
 */
package com.peltara.net.Settings;

public class VpnIpAddress {
    private String ipAddress;
    /**
     * Number of leading network bits, for example 24 for a /24 address. The constructor stores any
     * int without a range check.
     */
    private int prefixLength;

    public VpnIpAddress(String ipAddress, int prefixLength) {
        this.ipAddress = ipAddress;
        this.prefixLength = prefixLength;
    }

    public String toString() {
        return "IP address: " + this.ipAddress + "prefix length: " + this.prefixLength;
    }

    public int getPrefixLength() {
        return this.prefixLength;
    }

    public String getIpAddress() {
        return this.ipAddress;
    }
}
