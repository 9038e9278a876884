package com.telteno.ucf.privacy

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.os.Process
import android.util.Log
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** The privacy log service over its binder, and the VPN layer's log filter in front of it. */
@RunWith(RobolectricTestRunner::class)
class PangoLoggerTest {
    private val app = RuntimeEnvironment.getApplication()

    /** The host makes the service without create() (its onCreate holds the integrity check) and binds its binder. */
    private fun bindLogService(): IPangoLoggerService {
        val intent = Intent(app, PangoLoggerService::class.java)
        val binder = Robolectric.buildService(PangoLoggerService::class.java, intent).get().onBind(intent)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, ComponentName(app, PangoLoggerService::class.java), binder)
        assertNull(PangoLoggerService.getService())
        shadowOf(Looper.getMainLooper()).idle()
        return PangoLoggerService.getService()!!
    }

    private fun written() = ShadowLog.getLogs().filter { it.tag.startsWith("PangoVpn[") }.map { "${it.type} ${it.tag} ${it.msg}" }

    @After
    fun disconnect() {
        shadowOf(app).boundServiceConnections.forEach { it.onServiceDisconnected(null) }
    }

    @Test
    fun serviceRefusesToStartAndItsBinderWritesLinesAtOrAboveItsLevel() {
        val refused = runCatching { Robolectric.buildService(PangoLoggerService::class.java).create() }.exceptionOrNull()
        assertNotNull(refused)
        val service = bindLogService()
        service.setLogLevel(Log.INFO)
        service.log(Log.DEBUG, Process.myPid(), "Tunnel", "below the level")
        service.log(Log.WARN, Process.myPid(), "Tunnel", "kept")
        service.log(Log.ERROR, Process.myPid() + 1, "Remote", "from another process")
        assertEquals(listOf("5 PangoVpn[Tunnel] kept", "6 PangoVpn[*Remote] from another process"), written())
        shadowOf(app).boundServiceConnections.single().onServiceDisconnected(null)
        assertNull(PangoLoggerService.getService())
    }

    @Test
    fun filterDropsByLevelTagAndMessageUnlessTheServiceIsAtVerbose() {
        val service = bindLogService()
        val filter = PangoLogger()
        filter.log(Log.VERBOSE, null, "Tunnel", "below the filter's level")
        filter.log(Log.DEBUG, null, "ProtectedDns", "below the tag's level")
        filter.log(Log.INFO, null, "UnifiedSDK", "onTrafficUpdate %d", 5)
        filter.log(Log.INFO, IllegalStateException("down"), "Tunnel", "%d routes", 3)
        filter.log(Log.INFO, null, "Tunnel", "GET /a%20b")
        assertEquals(listOf("4 PangoVpn[Tunnel] 3 routes: java.lang.IllegalStateException: down",
            "4 PangoVpn[Tunnel] GET /a%20b"), written())
        ShadowLog.clear()
        service.setLogLevel(Log.VERBOSE)
        filter.log(Log.VERBOSE, null, "UnifiedSDK", "onTrafficUpdate %d", 5)
        assertEquals(listOf("3 PangoVpn[UnifiedSDK] onTrafficUpdate 5"), written())
    }
}
