package app.common

import android.app.Notification
import android.os.IBinder
import com.peltara.net.Tuple
import com.peltara.net.VpnTunnelStateLocator
import kotlinx.coroutines.flow.Flow

/** Receives the secure-DNS service's life events. */
interface AppLifetimeServiceInterface {
    fun onServiceEvent(event: ServiceEvents)
}

/** Told of each outbound DNS query the engine sees. */
interface OutboundConnectionObserver {
    fun onOutboundConnection(tuple: Tuple)
}

/** Counts what the secure-DNS engine did. */
interface AnalyticsServiceInterface {
    fun track(event: String)
}

/** Settings of the engine's tunnel controller. */
interface LuciComponent

/** The secure-DNS notification the service shows while it runs in the foreground. */
interface DnsNotificationsProducer {
    fun notification(): Notification?
    fun notificationId(): Long?
    fun keepsNotificationOnStop(): Boolean
}

/** Scopes the service's coroutines. */
interface ServiceScopeProvider

/** The always-on binding callback a binder hands the service (same process). */
interface TunnelConfig : IBinder {
    fun notifyBound()
}

/** Controls the engine's DNS filtering for one tunnel. */
interface TunnelController {
    fun stop()
    fun release()
    fun tunnelStates(): Flow<VpnTunnelStateLocator.VpnTunnelState>
}
