// Stand-in for the native engine's event types (connection tuple, URL event, port-scan configuration).
package com.peltara.net

class Tuple private constructor(
    val protocol: Int, val srcAddress: String, val srcPort: Int, val dstAddress: String, val dstPort: Int,
) {
    companion object {
        @JvmStatic
        fun create(protocol: Int, srcAddress: String, srcPort: Int, dstAddress: String, dstPort: Int) =
            Tuple(protocol, srcAddress, srcPort, dstAddress, dstPort)
    }
}

class UrlEvent private constructor(val url: String, val hostname: String) {
    companion object {
        @JvmStatic
        fun create(url: String, hostname: String) = UrlEvent(url, hostname)
    }
}

interface PortScanConfiguration {
    fun setPortScanPortLists(portsListTcp: IntArray?, portsListUdp: IntArray?)
    fun setPortScanDetectionProbeThreshold(probeThreshold: Int)
    fun resetConfig()
    fun getPortScanUdpPortsList(): IntArray
    fun getPortScanTcpPortsList(): IntArray
    fun getPortScanDetectionProbeThreshold(): Int
}
