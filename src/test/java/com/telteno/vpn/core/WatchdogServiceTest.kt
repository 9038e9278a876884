package com.telteno.vpn.core

import android.app.Notification
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.os.DeadObjectException
import android.os.IBinder
import android.os.Looper
import com.telteno.vpn.core.openvpn.OpenVpnService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import shared.IWatchdogCallback
import shared.IWatchdogService
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WatchdogServiceTest {
    private val app = RuntimeEnvironment.getApplication()

    /** A client's callback whose binder the test can kill. */
    private class Client : IWatchdogCallback.Stub() {
        var pings = 0
        var death: IBinder.DeathRecipient? = null
        override fun ping() { pings++ }
        override fun linkToDeath(recipient: IBinder.DeathRecipient, flags: Int) { death = recipient }
        override fun unlinkToDeath(recipient: IBinder.DeathRecipient, flags: Int) = true
        fun die() = death!!.binderDied()
    }

    private fun notification(text: String) =
        Notification.Builder(app, "vpn").setSmallIcon(android.R.drawable.ic_dialog_info).setContentText(text).build()

    @Test
    fun restartsTheVpnServiceWhenAClientDies() {
        val service = Robolectric.buildService(WatchdogService::class.java).create().get()
        val watchdog = IWatchdogService.Stub.asInterface(service.onBind(Intent(app, WatchdogService::class.java)))
        val client = Client()
        watchdog.attach(client)
        val start = shadowOf(app).nextStartedService
        service.onStartCommand(start, 0, 1)
        assertEquals(1, client.pings)
        val running = notification("running")
        watchdog.updateForeground(7, running)
        assertEquals(running, shadowOf(service).lastForegroundNotification)
        val orphaned = notification("restarting")
        watchdog.setPendingNotification(orphaned)

        client.die()
        assertEquals(orphaned, shadowOf(service).lastForegroundNotification)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val rebind = shadowOf(app).nextStartedService
        assertEquals("com.telteno.vpn.wd.bind", rebind.action)
        assertEquals(ComponentName(app, OpenVpnService::class.java), rebind.component)
        assertEquals(1000L, rebind.getLongExtra("restartDelay", 0))
        // Connected: the bind only served to bring the VPN service up; with no client left the notification goes.
        assertTrue(shadowOf(app).unboundServiceConnections.isNotEmpty())
        assertTrue(shadowOf(service).isForegroundStopped)
    }

    @Test
    fun givesUpRestartingAfter130Seconds() {
        val service = Robolectric.buildService(WatchdogService::class.java).create().get()
        val watchdog = IWatchdogService.Stub.asInterface(service.onBind(Intent(app, WatchdogService::class.java)))
        fun aClientDies() = Client().also { watchdog.attach(it) }.die()
        fun binds() = shadowOf(app).allStartedServices.count { it.action == "com.telteno.vpn.wd.bind" }
        // The restarted VPN client keeps dying: retries after 1 s, then every 30 s.
        repeat(6) {
            aClientDies()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(if (it == 0) 1 else 30))
            assertEquals(it + 1, binds())
        }
        assertTrue(!shadowOf(service).isStoppedBySelf)
        aClientDies()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        assertEquals(6, binds())
        assertTrue(shadowOf(service).isStoppedBySelf)
        // Clients still bound: a later death is restarted again, in a fresh window.
        aClientDies()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(7, binds())
    }

    @Test
    fun aClientGoneBeforeItsStartEndsTheStartedState() {
        val service = Robolectric.buildService(WatchdogService::class.java).create().get()
        val gone = object : IWatchdogCallback.Stub() {
            override fun ping() = throw DeadObjectException()
        }
        val start = Intent(app, WatchdogService::class.java)
            .putExtra("callback", Bundle().apply { putBinder("callback", gone) })
        service.onStartCommand(start, 0, 1)
        assertTrue(shadowOf(service).isStoppedBySelf)
    }
}
