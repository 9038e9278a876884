package com.telteno.ucf.core

import android.content.Context
import android.os.Looper
import androidx.work.Configuration
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import androidx.work.workDataOf
import app.common.AppPreferences
import app.common.ClientIdProvider
import app.common.DoormanResponseHandler
import app.common.DoormanServer
import app.common.PushService
import app.common.ValueState
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.telteno.ucf.core.doorman.DoormanWorker
import com.telteno.ucf.core.heartbeat.HeartbeatManager
import com.telteno.ucf.core.interfaces.doorman.DoormanServicesJSON
import com.telteno.ucf.core.push.PushHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Date
import java.util.concurrent.TimeUnit

/** Service discovery, push registration and the daily heartbeat, as the app's worker factory and Koin graph run them. */
@RunWith(RobolectricTestRunner::class)
class DoormanPushHeartbeatTest {
    private val app: Context = RuntimeEnvironment.getApplication()
    private val config = (app as Configuration.Provider).workManagerConfiguration
    private val koin get() = GlobalContext.get()

    @Before
    fun initWorkManager() {
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder()
            .setWorkerFactory(config.workerFactory).setExecutor(SynchronousExecutor()).build())
    }

    private fun <W : ListenableWorker> run(worker: Class<W>, input: Data): ListenableWorker.Result =
        TestListenableWorkerBuilder.from(app, worker).setWorkerFactory(config.workerFactory)
            .setInputData(input).build().startWork().get()

    private fun doormanInput(url: String, password: String = "secret", action: String? = "action_get_service_information") = workDataOf(
        "key_action_name" to action, "key_doorman_url" to url, "key_client_config_region" to "eu",
        "key_simple_username" to "client", "key_simple_password" to password, "key_client_uuid" to "uuid-7",
        "key_user_agent" to "ucf-test/1.0", "key_service_names" to arrayOf("scam_detection", "email_armor", "fs-us"),
        "key_service_versions" to intArrayOf(2, 1, 3), "key_use_exponential_backoff" to true,
    )

    @Test
    fun doormanRequestPublishesTheServicesAskedFor() {
        DoormanServer("client", "secret").use { server ->
            val result = run(DoormanWorker::class.java, doormanInput(server.url))
            val request = server.requests.single()
            assertEquals(ListenableWorker.Result.success(workDataOf("key_http_result" to 200,
                "key_transaction_id" to request.transactionId, "key_err_msg" to null)), result)
            assertEquals("ucf-test/1.0", request.userAgent)
            assertEquals(ClientIdProvider.getInstance().clientId, request.clientId)
            val apis = DoormanResponseHandler.serviceApis.value!!
            assertTrue(apis.scamDetection!!.api!!.serviceUrl.endsWith("/scam_detection/v2"))
            assertTrue(apis.emailProtection!!.api!!.serviceUrl.endsWith("/email_armor/v1"))
            assertTrue(apis.updateService!!.api!!.serviceUrl.endsWith("/fs-us/v3"))
            assertEquals("uuid-7", DoormanResponseHandler.licenseData.value!!.user!!.userUuid)
        }
    }

    @Test
    fun doormanRefusalFailsWithItsCodeAndTransportErrorsRetry() {
        DoormanServer("client", "secret").use { server ->
            val refused = run(DoormanWorker::class.java, doormanInput(server.url, password = "wrong")) as ListenableWorker.Result.Failure
            assertEquals(401, refused.outputData.getInt("key_http_result", 0))
            assertNotNull(refused.outputData.getString("key_err_msg"))
            assertTrue(server.requests.isEmpty())
        }
        val closed = DoormanServer("client", "secret").apply { close() }.url
        assertEquals(ListenableWorker.Result.retry(), run(DoormanWorker::class.java, doormanInput(closed)))
    }

    @Test
    fun doormanWithAWrongOrMissingActionOrInputFails() {
        val url = "http://localhost:1/doorman"
        assertEquals(ListenableWorker.Result.failure(), run(DoormanWorker::class.java, doormanInput(url, action = null)))
        assertEquals(ListenableWorker.Result.failure(), run(DoormanWorker::class.java, doormanInput(url, action = "action_other")))
        val mismatched = Data.Builder().putAll(doormanInput(url)).putIntArray("key_service_versions", intArrayOf(2)).build()
        assertEquals(ListenableWorker.Result.failure(), run(DoormanWorker::class.java, mismatched))
    }

    @Test
    fun doormanFeaturesMapToTheirOwnSlots() {
        val json = """{"allowed_apis":{},"denied_apis":[],"license_client_data":{"product_id":5,"features":{
            "epp_trusted_shopping":{"enabled":true},"vpn_location_select":{"enabled":false},"personas":{"total_credits":3}}}}"""
        val parsed = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()
            .fromJson(json, DoormanServicesJSON::class.java)
        val features = parsed.toLicenseData().clientData!!.features!!
        assertEquals(true, features.eppTrustedShopping!!.enabled)
        assertEquals(false, features.vpnLocationSelect!!.enabled)
        assertEquals(3, features.personas!!.totalCredits)
        assertNull(features.eppFamilyRules)
        assertNull(features.vpnChildProfiles)
    }

    private fun push(action: String, vararg input: Pair<String, Any?>) = run(PushHelper.PushWorker::class.java,
        workDataOf("key_action_name" to action, "key_transaction_id" to "tx-1", *input))

    @Test
    fun pushRegistrationGivesTheClientId() {
        val result = push("action_register", "key_sender_id" to "sender-1", "key_credentials" to "jwt") as ListenableWorker.Result.Success
        assertNotNull(result.outputData.getString("push_client_id"))
        assertEquals("tx-1", result.outputData.getString("key_transaction_id"))
    }

    @Test
    fun pushErrorsBecomeTheWorkData() {
        val expired = push("action_register", "key_sender_id" to "sender-1") as ListenableWorker.Result.Failure
        assertEquals(PushHelper.PushError.JWT_CREDENTIALS_EXPIRED.ordinal, expired.outputData.getInt("key_err_code", -1))
        assertEquals(401, expired.outputData.getInt("key_http_result", 0))
        val rejected = push("action_unregister", "key_credentials" to "jwt") as ListenableWorker.Result.Failure
        assertEquals(PushHelper.PushError.UNREGISTER_FAILURE.ordinal, rejected.outputData.getInt("key_err_code", -1))
        assertEquals("statusCode: 400, message: id missing", rejected.outputData.getString("key_err_msg"))
        koin.get<PushService>().reachable = false
        assertEquals(ListenableWorker.Result.retry(), push("action_register", "key_sender_id" to "s", "key_credentials" to "jwt"))
    }

    private fun heartbeats() = WorkManager.getInstance(app).getWorkInfosForUniqueWork("action_heart_beat").get()

    @Test
    fun heartbeatRunsADayAfterTheLastAndRecordsEachBeat() {
        val preferences = koin.get<AppPreferences>()
        preferences.setValue(AppPreferences.Keys.LAST_HEART_BEAT, Date(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(2)))
        val manager = koin.get<HeartbeatManager>()
        val scheduled = heartbeats().single()
        assertTrue(scheduled.initialDelayMillis in TimeUnit.HOURS.toMillis(19)..TimeUnit.HOURS.toMillis(28))

        WorkManagerTestInitHelper.getTestDriver(app)!!.run {
            setAllConstraintsMet(scheduled.id)
            setInitialDelayMet(scheduled.id)
        }
        shadowOf(Looper.getMainLooper()).idle()
        val beat = preferences.getDateValue(AppPreferences.Keys.LAST_HEART_BEAT)!!
        assertEquals(ValueState.Success(beat), manager.dateFlow.value)
        val next = heartbeats().single { it.state == WorkInfo.State.ENQUEUED }
        assertTrue(next.initialDelayMillis in TimeUnit.HOURS.toMillis(21)..TimeUnit.HOURS.toMillis(30))

        manager.reset()
        assertNull(preferences.getDateValue(AppPreferences.Keys.LAST_HEART_BEAT))
        assertEquals(0, heartbeats().single { it.state == WorkInfo.State.ENQUEUED }.initialDelayMillis)
    }
}
