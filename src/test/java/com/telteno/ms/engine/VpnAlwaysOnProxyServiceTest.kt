/*
 * Runs Robolectric tests on the service that receives always-on VPN starts. The service is built
 * with get() and without create(), so onCreate never runs. A start with the VpnService action
 * launches LocalVpnService with that same action, returns START_NOT_STICKY and stops itself. A
 * null intent launches nothing and also stops. Calling create() in this environment throws and
 * starts no service.
 */
package com.telteno.ms.engine

import android.app.Service
import android.content.Intent
import android.net.VpnService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VpnAlwaysOnProxyServiceTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun alwaysOnStartStartsTheAppsVpnServiceAndStops() {
        // Behind the integrity check in onCreate: the host makes the service without create().
        val service = Robolectric.buildService(VpnAlwaysOnProxyService::class.java).get()
        // START_NOT_STICKY tells the system not to recreate the service after it is killed.
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(Intent(VpnService.SERVICE_INTERFACE), 0, 1))
        val started = shadowOf(app).nextStartedService
        assertEquals(VpnService.SERVICE_INTERFACE, started.action)
        // The target is compared by class-name string, so renaming or moving that class breaks
        // this test.
        assertEquals("com.telteno.ucf.securedns.manager.vpn.LocalVpnService", started.component?.className)
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun aStartWithoutTheVpnActionOnlyStops() {
        val service = Robolectric.buildService(VpnAlwaysOnProxyService::class.java).get()
        service.onStartCommand(null, 0, 1)
        assertNull(shadowOf(app).nextStartedService)
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun creationRefusesBehindItsIntegrityCheck() {
        val controller = Robolectric.buildService(VpnAlwaysOnProxyService::class.java)
        // Only checks that some exception is thrown, not its type.
        assertNotNull(runCatching { controller.create() }.exceptionOrNull())
        assertNull(shadowOf(app).nextStartedService)
    }
}
