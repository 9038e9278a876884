package com.telteno.ucf.core.network

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.ResultReceiver
import androidx.activity.result.ActivityResult
import app.common.AlternativeBillingResultCallback
import app.common.ConnectivityProbe
import app.common.ExternalPaymentResultCallback
import app.common.OfferFlowResultCallback
import com.android.billingclient.api.ProxyBillingActivityV2
import com.google.android.gms.cloudmessaging.CloudMessage
import com.google.firebase.iid.FirebaseInstanceIdReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

/** The network-state and push receivers and the billing proxy screen: each refuses behind its integrity check. */
@RunWith(RobolectricTestRunner::class)
class ReceiversAndBillingTest {
    private val app = RuntimeEnvironment.getApplication()

    private class Relayed : ResultReceiver(null) {
        val results = mutableListOf<Pair<Int, String?>>()
        override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
            results += resultCode to resultData?.getString("note")
        }
    }

    @Test
    fun networkStateReceiverRefusesBeforeReadingTheProbe() {
        val reads = mutableListOf<String>()
        val probe = object : ConnectivityProbe {
            override fun isActive(): Boolean = true.also { reads += "isActive" }
            override fun currentState(): Int = 1.also { reads += "currentState" }
        }
        val receiver = NetworkStateChangeReceiver(probe) { reads += "result $it" }
        val change = Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("networkType", ConnectivityManager.TYPE_WIFI)
        assertNotNull(runCatching { receiver.onReceive(app, change) }.exceptionOrNull())
        assertTrue(reads.isEmpty())
    }

    @Test
    fun pushReceiverRefusesAndItsCallbacksProcessMessagesAndLogDismisses() {
        val receiver = FirebaseInstanceIdReceiver()
        val message = Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "hello")
        assertNotNull(runCatching { receiver.onReceive(app, message) }.exceptionOrNull())
        assertEquals(Activity.RESULT_OK, receiver.onMessageReceive(app, CloudMessage(message)))
        val empty = Intent("com.google.android.c2dm.intent.RECEIVE")
        assertEquals(500, receiver.onMessageReceive(app, CloudMessage(empty)))
        receiver.onNotificationDismissed(Bundle().apply { putString("google.c.a.e", "0") })
        receiver.onNotificationDismissed(Bundle().apply { putString("google.c.a.e", "1") })
        assertEquals(listOf("notification dismissed  [google.c.a.e]"), ShadowLog.getLogsForTag("MessagingEvents").map { it.msg })
    }

    @Test
    fun billingProxyRefusesToLaunchAndRelaysDialogResultsKeptAcrossARestart() {
        val dialog = PendingIntent.getActivity(app, 0, Intent("dialog"), PendingIntent.FLAG_IMMUTABLE)
        val given = Relayed()
        val launch = Intent(app, ProxyBillingActivityV2::class.java)
            .putExtra("external_payment_dialog_pending_intent", dialog)
            .putExtra("external_payment_dialog_result_receiver", given)
        val controller = Robolectric.buildActivity(ProxyBillingActivityV2::class.java, launch)
        assertNotNull(runCatching { controller.create() }.exceptionOrNull())

        // The refused screen launched nothing and stored no receiver; its later callbacks are driven by hand.
        val screen = controller.get()
        assertEquals(null, screen.externalPaymentReceiver)
        screen.alternativeBillingReceiver = given
        screen.externalPaymentReceiver = given
        screen.offerFlowReceiver = given
        val saved = Bundle()
        screen.onSaveInstanceState(saved)
        for (key in listOf("alternative_billing_only_dialog_result_receiver", "external_payment_dialog_result_receiver",
                "external_offer_flow_result_receiver")) {
            assertSame(given, saved.getParcelable<ResultReceiver>(key))
        }
        val data = Intent().putExtra("note", "paid elsewhere")
        AlternativeBillingResultCallback(screen).onActivityResult(ActivityResult(Activity.RESULT_OK, data))
        ExternalPaymentResultCallback(screen).onActivityResult(ActivityResult(Activity.RESULT_CANCELED, null))
        OfferFlowResultCallback(screen).onActivityResult(ActivityResult(Activity.RESULT_FIRST_USER, data))
        assertEquals(listOf(Activity.RESULT_OK to "paid elsewhere", Activity.RESULT_CANCELED to null,
            Activity.RESULT_FIRST_USER to "paid elsewhere"), given.results)
        assertTrue(screen.isFinishing)
    }
}
