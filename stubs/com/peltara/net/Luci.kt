// Stand-in for the native secure-DNS engine (com.peltara.net.Luci and its interface): keeps what it is given,
// filters nothing; service() blocks until stopService() or destroy().
package com.peltara.net

import android.net.VpnService
import com.peltara.net.listener.DnsPacketListener
import java.net.InetAddress
import java.util.concurrent.CountDownLatch

object Luci {
    enum class SafeBrowsingMode { SAFEBROWSING_MODE_DNS_ONLY }
    enum class PrivateDnsInteropMode { ENCRYPT_PACKETS }
}

class LuciException(message: String) : Exception(message)

/** The engine's view of the tunnel state; it is the one writer of [VpnTunnelStateLocator]. */
class VpnInfo {
    var systemStartedVpn = false
        private set

    fun setVpnTunnelState(state: VpnTunnelStateLocator.VpnTunnelState) = VpnTunnelStateLocator.setState(state)

    fun setSystemStartedVpn(started: Boolean) {
        systemStartedVpn = started
    }
}

class LuciInterface {
    val lookoutVpnInfo = VpnInfo()
    var tunFd: Int = -1
        private set
    var vpnService: VpnService? = null
        private set
    var privateDnsInteropMode: Luci.PrivateDnsInteropMode? = null
        private set
    var dnsServers: List<InetAddress> = emptyList()
        private set
    var virtualizationTable: Map<InetAddress, InetAddress> = emptyMap()
        private set
    var dnsPacketListener: DnsPacketListener? = null
        private set
    var permissionRevoked = false
        private set
    private val stopped = CountDownLatch(1)

    fun initializeLuci(fd: Int, service: VpnService, mode: Luci.SafeBrowsingMode) {
        if (fd < 0) throw LuciException("invalid tunnel descriptor $fd")
        tunFd = fd
        vpnService = service
    }

    fun setPrivateDnsInteropMode(mode: Luci.PrivateDnsInteropMode) {
        privateDnsInteropMode = mode
    }

    fun setDnsVirtualizationTable(table: Map<InetAddress, InetAddress>) {
        virtualizationTable = HashMap(table)
    }

    fun setDnsServerAddresses(servers: List<InetAddress>) {
        dnsServers = ArrayList(servers)
    }

    fun setDnsPacketListener(listener: DnsPacketListener?) {
        dnsPacketListener = listener
    }

    fun notifyVpnPermissionRevoked() {
        permissionRevoked = true
    }

    /** The engine loop: runs until stopService() or destroy(). */
    fun service() {
        try {
            stopped.await()
        } catch (e: InterruptedException) {
            // An interrupt that comes with or after the stop ends the loop as the stop does.
            if (stopped.count > 0) throw e
        }
    }

    fun stopService() = stopped.countDown()

    fun destroy() = stopped.countDown()
}

object LuciInterfaceFactory {
    @JvmStatic
    fun get(): LuciInterface = LuciInterface()
}
