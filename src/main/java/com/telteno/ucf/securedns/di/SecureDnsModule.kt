/*
 * Each engine-facing interface is bound to a small implementation held as a Koin singleton. The
 * state those implementations keep — the last service event in a StateFlow and the counters in
 * concurrent maps — therefore lasts as long as the graph and is shared by every reader. The
 * notification producer creates its channel on every request, and the VPN settings read the active
 * network's DNS servers on every call, so neither caches anything.
 */
package com.telteno.ucf.securedns.di

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.net.ConnectivityManager
import app.common.AnalyticsServiceInterface
import app.common.AppLifetimeServiceInterface
import app.common.DnsNotificationsProducer
import app.common.LuciComponent
import app.common.OutboundConnectionObserver
import app.common.ServiceEvents
import com.peltara.net.Settings.VpnIpAddress
import com.peltara.net.Settings.VpnNetworkProperties
import com.peltara.net.Tuple
import com.peltara.net.VpnTunnelStateLocator
import com.telteno.ucf.securedns.manager.vpn.VpnSettingsSource
import com.telteno.ucf.securityapp.R
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/** What the secure-DNS local VPN reads from the Koin graph. */
val secureDnsModule = module {
    single<AppLifetimeServiceInterface> { SecureDnsLifetime() }
    single<LuciComponent> { SecureDnsControllerSettings() }
    single { VpnTunnelStateLocator() }
    single<OutboundConnectionObserver> { DnsQueryLog() }
    single<AnalyticsServiceInterface> { SecureDnsAnalytics() }
    single<DnsNotificationsProducer> { SecureDnsNotifications(androidContext()) }
    single<VpnSettingsSource> { NetworkDnsVpnSettings(androidContext()) }
}

/** Keeps the secure-DNS service's last life event. */
class SecureDnsLifetime : AppLifetimeServiceInterface {
    /**
     * Null until the first event arrives. A StateFlow keeps only the newest value, so earlier
     * events are overwritten rather than queued.
     */
    private val last = MutableStateFlow<ServiceEvents?>(null)
    /**
     * A read-only view, so only onServiceEvent can change the value.
     */
    val lastEvent: StateFlow<ServiceEvents?> get() = last

    override fun onServiceEvent(event: ServiceEvents) {
        last.value = event
    }
}

/** The tunnel controller's settings: the defaults. */
class SecureDnsControllerSettings : LuciComponent

/** Counts the DNS queries per destination server. */
class DnsQueryLog : OutboundConnectionObserver {
    val queriesByServer = ConcurrentHashMap<String, AtomicInteger>()

    override fun onOutboundConnection(tuple: Tuple) {
        // getOrPut on a concurrent map stores through putIfAbsent, so concurrent first queries to
        // one server share a single counter. Two such queries leave it at 2.
        queriesByServer.getOrPut(tuple.dstAddress) { AtomicInteger() }.incrementAndGet()
    }
}

/** Counts what the engine did, per event name. */
class SecureDnsAnalytics : AnalyticsServiceInterface {
    val counts = ConcurrentHashMap<String, AtomicInteger>()

    override fun track(event: String) {
        // Counts the same way as the query log. Each new event name starts a counter at 0 and
        // bumps it to 1.
        counts.getOrPut(event) { AtomicInteger() }.incrementAndGet()
    }
}

/** The notification the local VPN shows while it runs. */
class SecureDnsNotifications(private val context: Context) : DnsNotificationsProducer {
    override fun notification(): Notification? {
        // Without a notification manager, no notification is produced.
        val manager = context.getSystemService(NotificationManager::class.java) ?: return null
        // Re-creating a channel with an existing id does not duplicate it. The channel must exist
        // before the builder below posts under it.
        manager.createNotificationChannel(NotificationChannel(CHANNEL, context.getString(R.string.secure_dns_channel),
            NotificationManager.IMPORTANCE_LOW))
        return Notification.Builder(context, CHANNEL)
            .setSmallIcon(android.R.drawable.ic_lock_lock)
            .setContentTitle(context.getString(R.string.secure_dns_notification_title))
            .setOngoing(true)
            .build()
    }

    /**
     * A fixed id, so showing the notification again replaces the shown one instead of adding
     * another.
     */
    override fun notificationId(): Long? = NOTIFICATION_ID

    /**
     * The notification is not kept once the service stops.
     */
    override fun keepsNotificationOnStop(): Boolean = false

    private companion object {
        const val CHANNEL = "secure_dns"
        const val NOTIFICATION_ID = 4001L
    }
}

/** The local VPN's settings: one private IPv4 link address, no IPv6 address, the active network's DNS servers. */
class NetworkDnsVpnSettings(private val context: Context) : VpnSettingsSource {
    override fun ipv4Properties(): VpnNetworkProperties? =
        VpnNetworkProperties(listOf(VpnIpAddress("10.111.222.1", 32)), null)

    /**
     * Null, so no IPv6 address is configured.
     */
    override fun ipv6Properties(): VpnNetworkProperties? = null

    override fun dnsMappings(): Map<InetAddress, InetAddress> {
        val connectivity = context.getSystemService(ConnectivityManager::class.java) ?: return emptyMap()
        // With no active network or no link properties, the list is empty, and so is the resulting
        // map.
        val servers = connectivity.getLinkProperties(connectivity.activeNetwork)?.dnsServers.orEmpty()
        // Each server maps to itself: a network with two DNS servers gives two entries, each key
        // equal to its value.
        return servers.associateWith { it }
    }
}
