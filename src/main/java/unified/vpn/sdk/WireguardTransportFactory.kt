/*
 * Creates the WireGuard transport, building a fresh set of parts on each call. A SocketContext
 * over the VPN context supplies the socket provider for a ProtectedSocketFactory, which feeds the
 * Dispatcher. The native backend and that dispatcher form the SessionManager. A new StatsCollector
 * and TunnelFactory join them in the returned WireguardTransport.
 */
package unified.vpn.sdk

import android.content.Context
import app.common.ClientSettings
import app.common.Dispatcher
import app.common.Metrics
import app.common.PolicyConfig
import app.common.ProtectedSocketFactory
import app.common.ProtocolConfig
import app.common.SessionManager
import app.common.SocketContext
import app.common.SocketProtector
import app.common.StatsCollector
import app.common.Transport
import app.common.TunnelBuilder
import app.common.TunnelFactory
import app.common.WireguardNative
import app.common.WireguardTransport

class WireguardTransportFactory : PolicyConfig {
    override fun createTransport(
        vpnContext: Context,
        clientSettings: ClientSettings,
        serverSocketProtector: SocketProtector,
        httpSocketProtector: SocketProtector,
        metrics: Metrics,
        tunnelBuilder: TunnelBuilder,
        protocolConfig: ProtocolConfig
    ): Transport {
        val socketContext = SocketContext(vpnContext)
        val backend = WireguardNative(vpnContext, clientSettings)
        val dispatcher = Dispatcher(
            ProtectedSocketFactory(
                socketContext.socketProvider
            )
        )
        // The same dispatcher instance is shared by the session manager and the transport, so both
        // work through one protected socket factory.
        val sessionManager = SessionManager(backend, dispatcher)
        val statsCollector = StatsCollector()
        return WireguardTransport(
            vpnContext, dispatcher, sessionManager, statsCollector, TunnelFactory(),
            tunnelBuilder, protocolConfig
        )
    }
}
