/*
 * Tests NetworkMonitor21 on a Robolectric host. Each test builds fake networks in the shadowed
 * ConnectivityManager, constructs the monitor, and then fires the registered network callback by
 * hand. The listener records every list of current networks and every link change, so the tests
 * check what the monitor reported rather than its internals. Each test clears the shadow's
 * networks and sets the active one before the monitor is built, because the first report is
 * expected to come from construction itself.
 */
package com.telteno.vpn.core.openvpn

import android.content.Intent
import android.net.ConnectivityManager
import android.net.LinkAddress
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.VpnService
import app.common.LinkSnapshot
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import java.net.DatagramSocket

@RunWith(RobolectricTestRunner::class)
class NetworkMonitor21Test {
    private val app = RuntimeEnvironment.getApplication()
    private val manager = app.getSystemService(ConnectivityManager::class.java)!!
    private val connectivity = shadowOf(manager)
    /**
     * Each report of current networks, oldest first; tests read the last entry for the monitor's
     * latest view.
     */
    private val changes = mutableListOf<List<Network>>()
    /**
     * Each link change in arrival order, paired with the network it was reported for.
     */
    private val linkChanges = mutableListOf<Pair<Network, LinkSnapshot>>()
    /**
     * Only copies each callback into the two lists above, so the monitor's reports can be checked
     * after every step.
     */
    private val listener = object : NetworkMonitor21.NetworkListener {
        override fun onCurrentNetworksChanged(list: List<NetworkMonitor21.NetworkEntry>) {
            changes += list.map { it.network }
        }

        override fun onLinkChanged(network: Network, linkSnapshot: LinkSnapshot) {
            linkChanges += network to linkSnapshot
        }
    }

    /**
     * One address on interface if0; tests pass a new address to simulate a change of the link.
     */
    private fun links(address: String) = LinkProperties().apply {
        interfaceName = "if0"
        addLinkAddress(LinkAddress(address))
    }

    /** A validated, unrestricted non-VPN network with an address. */
    private fun usable(id: Int, type: Int, address: String): Network {
        val network = ShadowNetwork.newInstance(id)
        // A connected NetworkInfo of the given legacy type, with subtype 0 and marked available.
        val info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
            NetworkInfo.State.CONNECTED)
        connectivity.addNetwork(network, info)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        // All six capabilities are added to the shadow capabilities before they are attached to
        // the network.
        listOf(NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED,
            NetworkCapabilities.NET_CAPABILITY_NOT_VPN, NetworkCapabilities.NET_CAPABILITY_VALIDATED,
            NetworkCapabilities.NET_CAPABILITY_FOREGROUND, NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED)
            .forEach { shadowOf(capabilities).addCapability(it) }
        connectivity.setNetworkCapabilities(network, capabilities)
        connectivity.setLinkProperties(network, links(address))
        return network
    }

    private fun monitor(): NetworkMonitor21 {
        // The service is built but not created, and serves as the VpnService handed to the
        // monitor.
        val vpn = Robolectric.buildService(OpenVpnService::class.java).get()
        return NetworkMonitor21(app, vpn, listener)
    }

    @Test
    fun followsTheUnderlyingNetworkUntilStopped() {
        connectivity.clearAllNetworks()
        val wifi = usable(100, ConnectivityManager.TYPE_WIFI, "192.168.1.20/24")
        connectivity.setActiveNetworkInfo(manager.getNetworkInfo(wifi))
        val monitor = monitor()
        // Construction alone produces the first report, holding only wifi, before any callback
        // fires.
        assertEquals(listOf(listOf(wifi)), changes)
        assertEquals(ConnectivityManager.TYPE_WIFI, monitor.currentNetworkType())
        assertEquals(wifi, monitor.waitForNetwork(0))

        // single() fails the test unless the monitor registered exactly one callback.
        val callback = connectivity.networkCallbacks.single()
        callback.onLinkPropertiesChanged(wifi, links("192.168.1.21/24"))
        assertEquals(wifi, linkChanges.single().first)
        // The snapshot is checked only through its text, which must show the new address.
        assertTrue(linkChanges.single().second.toString().contains("192.168.1.21"))
        callback.onLost(wifi)
        // Losing the only network reports an empty list, and the current type drops to -1.
        assertEquals(emptyList<Network>(), changes.last())
        assertEquals(-1, monitor.currentNetworkType())

        monitor.stop()
        // stop leaves the shadow with no registered callbacks.
        assertTrue(connectivity.networkCallbacks.isEmpty())
    }

    @Test
    fun keepsOnlyTheActiveTypeAmongMixedNetworks() {
        connectivity.clearAllNetworks()
        val wifi = usable(100, ConnectivityManager.TYPE_WIFI, "192.168.1.20/24")
        connectivity.setActiveNetworkInfo(manager.getNetworkInfo(wifi))
        val monitor = monitor()
        val mobile = usable(101, ConnectivityManager.TYPE_MOBILE, "10.0.0.7/8")
        // Wifi is the active type, so the mobile network announced here must not produce a new
        // report.
        connectivity.networkCallbacks.single().onAvailable(mobile)
        assertEquals(listOf(listOf(wifi)), changes)
        // The mobile network is not handed out either; wifi is still the answer.
        assertEquals(wifi, monitor.waitForNetwork(0))
    }

    @Test
    fun takesTurnsAmongSeveralNetworksItCannotTellApart() {
        connectivity.clearAllNetworks()
        val first = usable(100, ConnectivityManager.TYPE_WIFI, "192.0.2.20/24")
        val second = usable(101, ConnectivityManager.TYPE_WIFI, "198.51.100.20/24")
        // Both networks are wifi, the active type, so the type does not separate them.
        connectivity.setActiveNetworkInfo(manager.getNetworkInfo(first))
        // The host cannot protect a socket from a VPN; the probe's socket is taken as protected.
        val vpn = object : VpnService() {
            override fun protect(socket: DatagramSocket) = true
        }
        val monitor = NetworkMonitor21(app, vpn, listener)
        // Both networks are reported, in the order they were added.
        assertEquals(listOf(first, second), changes.last())
        // Three calls give first, second, first, so successive waits rotate among the equal
        // candidates.
        assertEquals(listOf(first, second, first), List(3) { monitor.waitForNetwork(0) })
    }

    @Test
    fun connectivityBroadcastRefusesBehindItsIntegrityCheck() {
        connectivity.clearAllNetworks()
        val monitor = monitor()
        val broadcast = Intent(ConnectivityManager.CONNECTIVITY_ACTION)
        // The connectivity broadcast must make onReceive throw; any exception type passes.
        assertNotNull(runCatching { monitor.onReceive(app, broadcast) }.exceptionOrNull())
    }
}
