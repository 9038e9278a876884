package com.telteno.ucf.securedns.manager.vpn

import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.VpnService
import android.os.ParcelFileDescriptor
import android.os.ResultReceiver
import android.os.Bundle
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowParcelFileDescriptor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.ReflectionHelpers
import java.net.InetAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** The host's side of a VPN: the system hands the builder a tunnel descriptor (a pipe here). */
@Implements(VpnService.Builder::class)
class ShadowVpnBuilder {
    @RealObject
    lateinit var builder: VpnService.Builder

    /** The JVM has no InetAddress.parseNumericAddress (an Android runtime method): parse here. */
    @Implementation
    fun addAddress(address: String, prefixLength: Int): VpnService.Builder =
        builder.addAddress(InetAddress.getByName(address), prefixLength)

    @Implementation
    fun establish(): ParcelFileDescriptor? {
        lastConfig = ReflectionHelpers.getField(builder, "mConfig")
        if (refuse) return null
        val pipe = ParcelFileDescriptor.createPipe()
        pipe[1].close()
        return pipe[0]
    }

    companion object {
        @JvmStatic
        var lastConfig: Any? = null

        /** The system refuses the tunnel (no VPN permission, say). */
        @JvmStatic
        var refuse = false
    }
}

/** The JVM's FileDescriptor has no owner tag (Android's libcore): detaching gives the descriptor number. */
@Implements(ParcelFileDescriptor::class)
class ShadowTunnelDescriptor : ShadowParcelFileDescriptor() {
    @Implementation
    fun detachFd(): Int = getFd()
}

/** Replies the service sends, in order. */
class Replies : ResultReceiver(null) {
    val queue = LinkedBlockingQueue<Pair<Int, Bundle?>>()

    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
        queue.add(resultCode to resultData)
    }

    fun next(): Pair<Int, Bundle?> = queue.poll(30, TimeUnit.SECONDS) ?: error("no reply from the service")
}

/** The active network's DNS server: a documentation address (nothing is sent to it: the engine is a stand-in). */
const val DNS_SERVER = "192.0.2.53"

fun useNetworkDns(server: String = DNS_SERVER) {
    val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
    val properties = LinkProperties()
    properties.addDnsServer(InetAddress.getByName(server))
    shadowOf(connectivity).setLinkProperties(connectivity.activeNetwork, properties)
}
