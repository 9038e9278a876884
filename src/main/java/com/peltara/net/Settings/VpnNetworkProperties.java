/*
 * Groups the VPN interface's link addresses and its routes as two lists of VpnIpAddress, stored
 * exactly as the constructor receives them.
 */
package com.peltara.net.Settings;

import java.util.List;

public class VpnNetworkProperties {

    private List<VpnIpAddress> linkAddresses;
    private List<VpnIpAddress> routeAddresses;

    /**
     * Both lists are kept by reference, so later changes made by the caller show through the
     * getters. Either list may be null.
     */
    public VpnNetworkProperties(List<VpnIpAddress> linkAddresses, List<VpnIpAddress> routeAddresses) {
        this.linkAddresses = linkAddresses;
        this.routeAddresses = routeAddresses;
    }

    public String toString() {
        // A missing list is printed as "null" rather than causing an exception.
        return " IP: " + (this.linkAddresses != null ? this.linkAddresses.toString() : "null") + " Route: " + (this.routeAddresses != null ? this.routeAddresses.toString() : "null");
    }

    public List<VpnIpAddress> getVpnRouteIpAddress() {
        return this.routeAddresses;
    }

    public List<VpnIpAddress> getVpnLinkAddresses() {
        return this.linkAddresses;
    }
}
