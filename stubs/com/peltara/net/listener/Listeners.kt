// Stand-in for the native engine's listener interfaces, as its proxies implement them.
package com.peltara.net.listener

import com.peltara.net.Tuple
import com.peltara.net.UrlEvent

interface ArpSpoofDetectionListener {
    fun onArpSpoofDetected(interfaceId: Int, ipAddress: String, oldMacAddress: String, newMacAddress: String)
    fun onArpSpoofCleared(interfaceId: Int, ipAddress: String, oldMacAddress: String, newMacAddress: String)
}

interface DnsPacketListener {
    fun onDnsPacket(tuple: Tuple, data: ByteArray): Boolean
}

interface NetworkErrorListener {
    fun onUnrecoverableNetworkError()
}

interface PortScanDetectionListener {
    fun onPortScanDetected(ports: IntArray, ipAddresses: Array<String>, intervals: IntArray)
    fun onPortScanCleared()
}

interface UrlListener {
    fun onUrl(url: UrlEvent): String
}

interface VpnPermissionRevokeListener {
    fun onRevoked()
}
