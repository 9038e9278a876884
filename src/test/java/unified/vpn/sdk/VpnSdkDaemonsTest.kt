package unified.vpn.sdk

import android.app.Notification
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import app.common.ServiceCallback
import app.common.SessionInfo
import app.common.IDaemonsService
import kotlinx.coroutines.job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class TestSdkInitProvider : SdkInitProvider()

@RunWith(RobolectricTestRunner::class)
class VpnSdkDaemonsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val callback = object : ServiceCallback {}

    private fun notification(text: String): Notification =
        Notification.Builder(app, "vpn").setSmallIcon(android.R.drawable.ic_dialog_info).setContentText(text).build()

    /** Sends a command through the service's binder and waits until the daemons have handled it. */
    private fun command(binder: IDaemonsService, bundle: Bundle) {
        binder.sendMessage(512, bundle, callback)
        runBlocking { (binder as DaemonsService.DaemonRegistry).scope.coroutineContext.job.children.toList().joinAll() }
    }

    @Test
    fun daemonsServiceRefusesToCreateBehindItsCheck() {
        val refused = runCatching { Robolectric.buildService(DaemonsService::class.java).create() }.exceptionOrNull()
        assertNotNull(refused)
    }

    @Test
    fun commandThroughTheBinderDrivesTheNotificationDaemon() {
        val service = Robolectric.buildService(DaemonsService::class.java).get()
        val binder = service.onBind(Intent()) as IDaemonsService
        val shown = notification("on")
        command(binder, Bundle().apply { putParcelable("arg:notification", shown) })
        val shadow = shadowOf(service)
        assertEquals(3333, shadow.lastForegroundNotificationId)
        assertSame(shown, shadow.lastForegroundNotification)

        command(binder, Bundle())
        assertTrue(shadow.isForegroundStopped)

        // 2 s after a start the daemon checks that the daemons service really is in the foreground;
        // this host lists no running foreground service, so the daemon turns itself off.
        command(binder, Bundle().apply { putParcelable("arg:notification", notification("again")) })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        command(binder, Bundle())
        assertFalse(shadow.isForegroundStopped)
        command(binder, Bundle().apply { putBoolean("reset", true) })
        assertTrue(shadow.isForegroundStopped)
    }

    @Test
    fun initProviderRefusesBehindItsCheckAndAnswersInit() {
        val provider = TestSdkInitProvider()
        assertNotNull(runCatching { provider.onCreate() }.exceptionOrNull())
        assertEquals(true, provider.call("init", null, null)?.getBoolean("done"))
    }

    @Test
    fun eventsReceiverRefusesBehindItsCheck() {
        val told = ArrayList<Any>()
        GlobalContext.get().get<SessionInfo>().addObserver { told.add(it) }
        val refused = runCatching { EventsBroadcast().onReceive(app, Intent("event")) }.exceptionOrNull()
        assertNotNull(refused)
        assertTrue(told.isEmpty())
    }
}
