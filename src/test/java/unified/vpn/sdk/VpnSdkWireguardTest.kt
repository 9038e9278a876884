/*
 * Tests the WireGuard parts of the SDK on Robolectric: the content-provider bridge that runs
 * connect, update and disconnect, the ping alarm job, and the reconnect policy of
 * WireguardExceptionHandler. The provider is reached through the app's ContentResolver. Each
 * request's arguments travel as string extras plus a return-params bundle. Answers come back under
 * a response key, or under an exception key when a call fails. Koin's global context holds the
 * resource and collaborator whose state the tests inspect, and the last test loads one more module
 * for the reconnect reporter.
 */
package unified.vpn.sdk

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import app.common.ConnectRequest
import app.common.ConnectionParams
import app.common.ReconnectReporter
import app.common.SessionPinger
import app.common.WireguardApiCollaborator
import app.common.WireguardApiResource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VpnSdkWireguardTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The authority is the package name followed by .wireguard.provider.
     */
    private val provider = Uri.parse("content://${app.packageName}.wireguard.provider")

    /**
     * Each pair becomes a string extra; the return params go under their own key, and null stores
     * a null bundle. The assertion fails the test if the provider returns no bundle.
     */
    private fun call(method: String, vararg extras: Pair<String, String>, returnParams: Bundle? = Bundle()): Bundle =
        app.contentResolver.call(provider, method, null, Bundle().apply {
            extras.forEach { putString(it.first, it.second) }
            putBundle("wireguard:return:params", returnParams)
        })!!

    @Test
    fun providerBridgeRunsTheWireguardApi() {
        // The three extras sent with every call in this test.
        val session = arrayOf("wireguard:config" to "cfg-1", "wireguard:public_key" to "key-1", "wireguard:session_id" to "s1")
        // connect answers with a nested bundle holding the public key, and the resource records
        // that key under the config name.
        val reply = call("wireguard/connect", *session).getParcelable<Bundle>("wireguard:response")!!
        assertEquals("key-1", reply.getString("public_key"))
        assertEquals("key-1", GlobalContext.get().get<WireguardApiResource>().sessions["cfg-1"])

        val params = Bundle().apply { putString("dns", "on") }
        // update passes its return params to the collaborator, which stores them under the config
        // name.
        assertEquals(WireguardCodeResponse(0), call("wireguard/update", *session, returnParams = params)
            .getParcelable<WireguardCodeResponse>("wireguard:response"))
        assertEquals(params, GlobalContext.get().get<WireguardApiCollaborator>().configured["cfg-1"])

        assertEquals(WireguardCodeResponse(0), call("wireguard/disconnect", *session)
            .getParcelable<WireguardCodeResponse>("wireguard:response"))
        // disconnect removes the session.
        assertTrue(GlobalContext.get().get<WireguardApiResource>().sessions.isEmpty())
    }

    @Test
    fun providerAnswersUnknownMethodsAndMissingExtrasWithTheException() {
        // An unknown method is answered, not thrown, with the exception placed in the reply.
        assertTrue(call("wireguard/other", "wireguard:config" to "c").getSerializable("wireguard:exception")
            is UnsupportedOperationException)
        // Null return params yield IllegalArgumentException.
        assertTrue(call("wireguard/disconnect", "wireguard:config" to "c", returnParams = null)
            .getSerializable("wireguard:exception") is IllegalArgumentException)
    }

    @Test
    fun pingAlarmJobArmsRearmsAndStopsBehindItsCheck() {
        var pings = 0
        // The unconfined scope runs the ping block at once, so the counter can be read right
        // after.
        val pinger = SessionPinger(CoroutineScope(Dispatchers.Unconfined)) { pings++ }
        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        val start = System.currentTimeMillis()
        // Constructing the job registers it as a receiver for the update action and schedules the
        // first alarm.
        val job = WireguardPingAlarmJob(app, pinger, 60, 30)
        val action = "${app.packageName}.wireguard.update"
        assertTrue(shadowOf(app).registeredReceivers.any { it.broadcastReceiver === job && it.intentFilter.hasAction(action) })
        val first = alarms.peekNextScheduledAlarm()!!
        assertEquals(AlarmManager.RTC_WAKEUP, first.type)
        // The first wake-up alarm is due 20 s after the job was built, checked within the window
        // from start to now.
        assertTrue(first.triggerAtTime in start + 20_000..System.currentTimeMillis() + 20_000)

        // The alarm broadcast reaches onReceive, which throws before any ping.
        assertNotNull(runCatching { job.onReceive(app, Intent(action)) }.exceptionOrNull())
        assertEquals(0, pings)

        // Running a PingTask directly pings once, and the next alarm then falls at least 50 s
        // after start.
        runBlocking { SessionPinger.PingTask(pinger, null).invoke(this) }
        assertEquals(1, pings)
        assertTrue(alarms.peekNextScheduledAlarm()!!.triggerAtTime >= start + 50_000)

        // A job that ends only by cancellation, so stop can be seen cancelling it.
        pinger.pingJob = pinger.scope.launch { awaitCancellation() }
        // stop cancels the ping job and unregisters the receiver.
        job.stop()
        assertTrue(pinger.pingJob!!.isCancelled)
        assertFalse(shadowOf(app).registeredReceivers.any { it.broadcastReceiver === job })
    }

    @Test
    fun reconnectPolicySurvivesParcelAndClearsSessionOnSecurityError() {
        val parcel = Parcel.obtain()
        // The handler is written to a Parcel and read back, so the policy checked below is the one
        // that survives parcelling.
        WireguardExceptionHandler(3).writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val handler = WireguardExceptionHandler.createFromParcel(parcel)
        val params = ConnectionParams(ConnectRequest("s1"))
        // Asks shouldReconnect in the CONNECTED state, at attempt 1 unless told otherwise.
        fun retry(e: VpnException, attempt: Int = 1) = handler.shouldReconnect(params, null, e, VpnState.CONNECTED, attempt)
        assertTrue(retry(WireguardTransportException(WireguardTransportException.WIREGUARD_CONNECT_ERROR, null)))
        // The same error is refused at attempt 3, for a handler built with 3.
        assertFalse(retry(WireguardTransportException(WireguardTransportException.WIREGUARD_CONNECT_ERROR, null), 3))
        assertFalse(retry(WireguardTransportException(WireguardTransportException.WIREGUARD_BAD_REQUEST, null)))
        // A bad request is retried only when its cause is a SecurityException.
        assertTrue(retry(WireguardTransportException(WireguardTransportException.WIREGUARD_BAD_REQUEST, SecurityException())))
        // The same code in a plain VpnTransportException is not retried.
        assertFalse(retry(VpnTransportException(WireguardTransportException.WIREGUARD_CONNECT_ERROR, null)))

        val reports = ArrayList<Triple<ConnectionParams, Long, String>>()
        // Registers a reporter that records each reconnect report it receives.
        loadKoinModules(module {
            single<ReconnectReporter> {
                object : ReconnectReporter {
                    override fun report(params: ConnectionParams, delayMillis: Long, reason: String) {
                        reports.add(Triple(params, delayMillis, reason))
                    }
                }
            }
        })
        handler.handleError(params, null, VpnException("denied", SecurityException()), 1)
        handler.handleError(params, null, VpnException("broken", null), 1)
        // With a SecurityException cause, the report carries fresh params built from
        // ConnectRequest("") instead of the caller's; both reports use 2000 ms and reason a_error.
        assertEquals(listOf(Triple(ConnectionParams(ConnectRequest("")), 2000L, "a_error"), Triple(params, 2000L, "a_error")), reports)
    }
}
