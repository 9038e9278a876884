package com.telteno.ucf.securedns.manager.vpn

import android.content.Intent
import android.net.VpnService
import android.os.Binder
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import app.common.AppLifetimeServiceInterface
import app.common.OutboundConnectionObserver
import app.common.ServiceEvents
import app.common.TunnelConfig
import com.telteno.ucf.securedns.di.DnsQueryLog
import com.telteno.ucf.securedns.di.SecureDnsLifetime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.koin.core.context.GlobalContext
import org.robolectric.RuntimeEnvironment
import com.peltara.net.LuciInterface
import com.peltara.net.Tuple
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

    private val controller = Robolectric.buildService(LocalVpnService::class.java)
    private val service: LocalVpnService get() = controller.get()
    private val engine: LuciInterface get() = ReflectionHelpers.getField(service, "luciInterface")
    private val lifetime get() = GlobalContext.get().get<AppLifetimeServiceInterface>() as SecureDnsLifetime

    private fun started(replies: Replies): LuciInterface {
        useNetworkDns()
        controller.create()
        assertEquals(3, service.onStartCommand(command("START_LOCAL_VPN_SERVICE", replies), 0, 1))
        assertEquals(-1, replies.next().first)
        return engine
    }

    @After
    fun stopTheEngineThread() {
        val thread = ReflectionHelpers.getField<Thread?>(service, "vpnThread")
        if (thread != null) service.onStartCommand(command("STOP_LOCAL_VPN_SERVICE", null), 0, 99)
        thread?.join(30_000)
        ShadowVpnBuilder.refuse = false
    }

    @Test
    fun startBuildsTheTunnelAndRunsTheEngineThenStopTearsItDown() {
        useNetworkDns()
        controller.create()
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

        // The system's always-on start on the running tunnel leaves it up and its queries still observed.
        assertEquals(3, service.onStartCommand(Intent(VpnService.SERVICE_INTERFACE), 0, 5))
        assertEquals(VpnTunnelStateLocator.VpnTunnelState.Connected, VpnTunnelStateLocator.getState())
        assertFalse(engine.dnsPacketListener!!.onDnsPacket(Tuple.create(17, "10.0.0.2", 5353, DNS_SERVER, 53), ByteArray(12)))
        assertEquals(1, GlobalContext.get().get<OutboundConnectionObserver>().let { it as DnsQueryLog }
            .queriesByServer[DNS_SERVER]?.get())

        service.onStartCommand(command("STOP_LOCAL_VPN_SERVICE", replies), 0, 3)
        assertEquals(-1, replies.next().first)
        service.onStartCommand(command("STOP_LOCAL_VPN_SERVICE", replies), 0, 4)
        assertEquals(65435, replies.next().first)
    }

    @Test
    fun failureToEstablishRepliesTheMappedError() {
        useNetworkDns()
        ShadowVpnBuilder.refuse = true
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        Settings.Secure.putString(resolver, "always_on_vpn_app", "com.example.othervpn")
        Settings.Secure.putInt(resolver, "always_on_vpn_lockdown", 1)
        controller.create()
        val replies = Replies()
        assertEquals(2, service.onStartCommand(command("START_LOCAL_VPN_SERVICE", replies), 0, 1))
        val reply = replies.next()
        assertEquals(65435, reply.first)
        assertEquals(SecureDnsErrors.VpnError.BlockedByAlwaysOnVpn,
            reply.second!!.getParcelable<SecureDnsErrors.VpnError>("com.telteno.ucf.securedns.VPN_SERVICE_ERROR"))
        assertFalse(service.isRunning())
    }

    @Test
    fun systemStartIsPendingUntilTheAlwaysOnBindingCallbackIsTold() {
        useNetworkDns()
        controller.create()
        assertEquals(3, service.onStartCommand(Intent(VpnService.SERVICE_INTERFACE), 0, 1))
        assertTrue(lifetime.lastEvent.value is ServiceEvents.Restarting)
        assertTrue(engine.lookoutVpnInfo.systemStartedVpn)
        engine.lookoutVpnInfo.setSystemStartedVpn(false)
        var told = false
        val callback = object : Binder(), TunnelConfig {
            override fun notifyBound() {
                told = true
            }
        }
        val key = "secure_dns_always_on_binding_callback"
        val bind = Intent(VpnService.SERVICE_INTERFACE).putExtra(key, Bundle().apply { putBinder(key, callback) })
        assertNotNull(service.onBind(bind))
        assertTrue(told)
        assertTrue(engine.lookoutVpnInfo.systemStartedVpn)
        told = false
        service.onBind(bind)
        assertFalse(told)
    }

    @Test
    fun clearAllDnsCachesEmptiesTheEngineTablesAndResumesTheCaller() {
        val engine = started(Replies())
        assertTrue(engine.dnsServers.isNotEmpty())
        val app = RuntimeEnvironment.getApplication()
        var result: Result<Unit>? = null
        CoroutineScope(Dispatchers.Unconfined).launch { result = ClearCachesCoroutine(app).clear() }
        val clear = shadowOf(app).nextStartedService
        assertEquals("com.telteno.ucf.securedns.CLEAR_ALL_DNS_CACHES", clear.action)
        service.onStartCommand(clear, 0, 2)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(result!!.isSuccess)
        assertTrue(engine.dnsServers.isEmpty())
        assertTrue(engine.virtualizationTable.isEmpty())
    }

    @Test
    fun revokeAndDestroyTearTheTunnelAndEngineDown() {
        val engine = started(Replies())
        val thread = ReflectionHelpers.getField<Thread>(service, "vpnThread")
        service.onRevoke()
        assertTrue(engine.permissionRevoked)
        assertTrue(lifetime.lastEvent.value is ServiceEvents.Revoked)
        controller.destroy()
        thread.join(30_000)
        assertFalse(thread.isAlive)
        assertTrue(engine.dnsServers.isEmpty())
    }

    @Test
    fun tunnelDisconnectedUnderARunningEngineStopsTheService() {
        val replies = Replies()
        val engine = started(replies)
        val thread = ReflectionHelpers.getField<Thread>(service, "vpnThread")
        shadowOf(Looper.getMainLooper()).idle()
        engine.lookoutVpnInfo.setVpnTunnelState(VpnTunnelStateLocator.VpnTunnelState.Disconnected)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(-1, replies.next().first)
        thread.join(30_000)
        assertFalse(service.isRunning())
    }

    @Test
    fun aFailedCacheClearResumesTheCallerOnceWithTheServiceMessage() {
        var result: Result<Unit>? = null
        var resumed = 0
        val continuation = kotlin.coroutines.Continuation<Result<Unit>>(kotlin.coroutines.EmptyCoroutineContext) {
            resumed++
            result = it.getOrThrow()
        }
        val receiver = ServiceResultReceiver(continuation, android.os.Handler(Looper.getMainLooper()))
        receiver.send(65435, Bundle().apply { putString("error", "engine busy") })
        receiver.send(-1, Bundle())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, resumed)
        assertEquals("engine busy", result!!.exceptionOrNull()!!.message)
    }
}
