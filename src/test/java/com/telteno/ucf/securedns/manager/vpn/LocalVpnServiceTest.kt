package com.telteno.ucf.securedns.manager.vpn

import android.content.Intent
import android.os.Looper
import com.peltara.net.LuciInterface
import com.peltara.net.VpnTunnelStateLocator
import com.telteno.ucf.securedns.interfaces.SecureDnsErrors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers
import java.net.InetAddress

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowVpnBuilder::class, ShadowTunnelDescriptor::class])
class LocalVpnServiceTest {
    private fun command(action: String, replies: Replies?) = Intent(action).apply {
        if (replies != null) putExtra("com.telteno.ucf.securedns.RESULT_RECEIVER", replies)
    }

    @Test
    fun startBuildsTheTunnelAndRunsTheEngineThenStopTearsItDown() {
        useNetworkDns()
        val controller = Robolectric.buildService(LocalVpnService::class.java).create()
        val service = controller.get()
        val replies = Replies()
        assertEquals(3, service.onStartCommand(command("START_LOCAL_VPN_SERVICE", replies), 0, 1))
        assertEquals(-1, replies.next().first)
        assertNotNull(shadowOf(service).lastForegroundNotification)
        val engine = ReflectionHelpers.getField<LuciInterface>(service, "luciInterface")
        val dns = InetAddress.getByName(DNS_SERVER)
        assertEquals(listOf(dns), engine.dnsServers)
        assertEquals(VpnTunnelStateLocator.VpnTunnelState.Connected, VpnTunnelStateLocator.getState())
        val config = ShadowVpnBuilder.lastConfig!!
        assertEquals(listOf(dns), ReflectionHelpers.getField<List<*>>(config, "dnsServers").map { InetAddress.getByName(it as String) })

        assertEquals(3, service.onStartCommand(command("START_LOCAL_VPN_SERVICE", replies), 0, 2))
        val again = replies.next()
        assertEquals(65435, again.first)
        assertEquals(SecureDnsErrors.VpnError.UnexpectedError("Local VPN service is already running"),
            again.second!!.getParcelable<SecureDnsErrors.VpnError>("com.telteno.ucf.securedns.VPN_SERVICE_ERROR"))

        service.onStartCommand(command("STOP_LOCAL_VPN_SERVICE", replies), 0, 3)
        assertEquals(-1, replies.next().first)
        service.onStartCommand(command("STOP_LOCAL_VPN_SERVICE", replies), 0, 4)
        assertEquals(65435, replies.next().first)
    }
}
