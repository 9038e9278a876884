/*
 * Checks three engine-facing proxies. Without a listener, the DNS proxy returns false and the URL
 * proxy returns an empty string. Once a listener is set, each proxy builds a Tuple or UrlEvent
 * from the raw arguments and returns the listener's answer. A DNS listener that throws makes the
 * proxy return false instead of passing the exception on.
 */
package com.peltara.net.proxy

import com.peltara.net.Tuple
import com.peltara.net.UrlEvent
import com.peltara.net.listener.DnsPacketListener
import com.peltara.net.listener.UrlListener
import com.peltara.net.listener.VpnPermissionRevokeListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ListenerProxiesTest {
    @Test
    fun proxiesForwardTheEngineEventsToTheirListener() {
        val dns = DnsPacketListenerProxy()
        // With no listener set, the packet is reported as not consumed.
        assertFalse(dns.onDnsPacket(17, "10.111.222.1", 40000, "192.0.2.53", 53, ByteArray(12)))
        var seen: Tuple? = null
        val dnsListener = object : DnsPacketListener {
            override fun onDnsPacket(tuple: Tuple, data: ByteArray): Boolean {
                seen = tuple
                return true
            }
        }
        dns.setListener(dnsListener)
        assertTrue(dns.onDnsPacket(17, "10.111.222.1", 40000, "192.0.2.53", 53, ByteArray(12)))
        // The raw destination address and port must end up in the Tuple's destination fields.
        assertEquals("192.0.2.53", seen!!.dstAddress)
        assertEquals(53, seen!!.dstPort)
        dns.setListener(object : DnsPacketListener {
            override fun onDnsPacket(tuple: Tuple, data: ByteArray): Boolean = throw IllegalStateException("bad packet")
        })
        // The listener's IllegalStateException is absorbed, and the proxy answers false.
        assertFalse(dns.onDnsPacket(17, "10.111.222.1", 40000, "192.0.2.53", 53, ByteArray(12)))

        val url = UrlListenerProxy()
        // The URL proxy's answer without a listener is an empty string.
        assertEquals("", url.onUrl("https://shop.example/pay", "shop.example"))
        val urlListener = object : UrlListener {
            override fun onUrl(url: UrlEvent): String = "block:" + url.hostname
        }
        url.setListener(urlListener)
        assertEquals("block:shop.example", url.onUrl("https://shop.example/pay", "shop.example"))

        var revoked = false
        val revoke = VpnPermissionRevokeListenerProxy()
        val revokeListener = object : VpnPermissionRevokeListener {
            override fun onRevoked() {
                revoked = true
            }
        }
        revoke.setListener(revokeListener)
        // The revoke proxy passes the call straight to its listener.
        revoke.onRevoked()
        assertTrue(revoked)
    }
}
