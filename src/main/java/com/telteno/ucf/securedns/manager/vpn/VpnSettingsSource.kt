package com.telteno.ucf.securedns.manager.vpn

import com.peltara.net.Settings.VpnNetworkProperties
import java.net.InetAddress

/** The local VPN's settings: its link addresses per family and its DNS servers (tunnel address to server). */
interface VpnSettingsSource {
    fun ipv4Properties(): VpnNetworkProperties?
    fun ipv6Properties(): VpnNetworkProperties?
    fun dnsMappings(): Map<InetAddress, InetAddress>
}
