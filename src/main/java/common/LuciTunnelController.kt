package common

import app.common.AnalyticsServiceInterface
import app.common.AppLifetimeServiceInterface
import app.common.LuciComponent
import app.common.OutboundConnectionObserver
import app.common.TunnelController
import app.common.TunnelStateHolder
import com.peltara.net.LuciInterface
import com.peltara.net.Tuple
import com.peltara.net.VpnTunnelStateLocator
import com.peltara.net.listener.DnsPacketListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/** The engine's tunnel controller: hears each DNS packet the engine sees and gives the tunnel's states. */
class LuciTunnelController(
    luci: LuciInterface,
    settings: LuciComponent,
    lifetime: AppLifetimeServiceInterface,
    private val connectionObserver: OutboundConnectionObserver,
    private val analytics: AnalyticsServiceInterface,
    stateHolder: TunnelStateHolder,
    scope: CoroutineScope,
) : TunnelController, DnsPacketListener {
    @Volatile
    private var stopped = false

    /** Observes the query and lets the engine forward it (false: not consumed here). */
    override fun onDnsPacket(tuple: Tuple, data: ByteArray): Boolean {
        if (stopped) return false
        connectionObserver.onOutboundConnection(tuple)
        analytics.track("dns_query")
        return false
    }

    override fun stop() {
        stopped = true
    }

    /** An always-on start on a running tunnel: the controller stays the engine's live listener. */
    override fun release() {}

    override fun tunnelStates(): Flow<VpnTunnelStateLocator.VpnTunnelState> = callbackFlow {
        val subscription = VpnTunnelStateLocator.get().subscribe { trySend(it) }
        awaitClose { subscription.unsubscribe() }
    }
}
