/*
 * Runs the app's background workers through the worker factory that the application supplies as
 * its WorkManager configuration, with state kept in Koin singletons. Each test either builds one
 * worker directly to get its Result, or enqueues it on a test WorkManager whose synchronous
 * executor has finished the work by the time its WorkInfo is read. The cases cover telemetry
 * upload of recorded statistics, daily SMS metadata cleanup, the VPN migration notification and
 * the captive portal check against a local probe server.
 */
package com.telteno.ucf.core

import android.app.NotificationManager
import android.content.Context
import androidx.work.Configuration
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import androidx.work.workDataOf
import app.common.CleanupUseCase
import app.common.DoormanService
import app.common.KoinRegistry
import app.common.StatsRepository
import com.telteno.safewifilib.internal.CaptivePortalStatusCheckWorker
import com.telteno.ucf.antivirus.datasource.TelemetryWorker
import com.telteno.ucf.domain.privacy.VpnMigrationNotificationWorker
import com.telteno.ucf.smsprotection.data.SmsMetaData
import com.telteno.ucf.smsprotection.data.SmsMetaDataStore
import com.telteno.ucf.smsprotection.internal.worker.SmsMetadataCleanupWorker
import com.telteno.ui.main.DeepLinkTrampolineActivity
import common.CaptivePortalDetectionScheduler
import common.ProbeServer
import common.SafeWifiRuntime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.dsl.koinApplication
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/** The background workers, built by the app's worker factory from its Koin graph and run as WorkManager runs them. */
@RunWith(RobolectricTestRunner::class)
class BackgroundWorkersTest {
    private val app: Context = RuntimeEnvironment.getApplication()
    /**
     * The application must implement Configuration.Provider, or this cast throws while the test
     * instance is made.
     */
    private val config = (app as Configuration.Provider).workManagerConfiguration
    /**
     * Because this is a getter, every access reads the current global Koin context instead of one
     * captured at construction.
     */
    private val koin get() = GlobalContext.get()

    @Before
    fun initWorkManager() {
        // The test WorkManager reuses the app's worker factory, so enqueued work is built as in
        // the app. SynchronousExecutor runs that work on the calling thread, so it has already run
        // when enqueue's result future completes.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder()
            .setWorkerFactory(config.workerFactory).setExecutor(SynchronousExecutor()).build())
    }

    /**
     * Builds a single worker outside any queue, with its input turned into Data by workDataOf, and
     * blocks on startWork. Only the worker's own Result comes back, with no WorkInfo or
     * rescheduling involved.
     */
    private fun <W : ListenableWorker> run(worker: Class<W>, vararg input: Pair<String, Any?>): ListenableWorker.Result =
        TestListenableWorkerBuilder.from(app, worker).setWorkerFactory(config.workerFactory)
            .setInputData(workDataOf(*input)).build().startWork().get()

    /**
     * Enqueues a one-time request and reads its WorkInfo by id; with the synchronous executor the
     * state is already final, for example SUCCEEDED or FAILED.
     */
    private fun enqueue(worker: Class<out ListenableWorker>): WorkInfo {
        val request = OneTimeWorkRequest.Builder(worker).build()
        WorkManager.getInstance(app).enqueue(request).result.get()
        return WorkManager.getInstance(app).getWorkInfoById(request.id).get()!!
    }

    /**
     * Recorded as the statistics payload; its two properties reach the sent event's payload as the
     * "scanned" and "infected" ints.
     */
    data class ScanStatistics(val scanned: Int, val infected: Int)

    @Test
    fun telemetryUploadSendsTheStatisticsEvent() {
        koin.get<StatsRepository>().record(ScanStatistics(scanned = 12, infected = 1))
        assertEquals(ListenableWorker.Result.success(), run(TelemetryWorker::class.java))
        val event = koin.get<DoormanService>().sent.single()
        assertEquals("av_scan_statistics", event.name)
        assertEquals(12, event.payload!!.getInt("scanned"))
        assertEquals(1, event.payload!!.getInt("infected"))
    }

    @Test
    fun telemetryOfAPayloadThatIsNoJsonObjectFailsAndOneThatCannotBeWrittenRetries() {
        // A list serializes to a JSON array instead of an object, and the worker answers that with
        // failure.
        koin.get<StatsRepository>().record(listOf(12, 1))
        assertEquals(ListenableWorker.Result.failure(), run(TelemetryWorker::class.java))
        // A map holding NaN cannot be written as a JSON number, and that case yields retry;
        // neither case sends an event.
        koin.get<StatsRepository>().record(mapOf("rate" to Double.NaN))
        assertEquals(ListenableWorker.Result.retry(), run(TelemetryWorker::class.java))
        assertTrue(koin.get<DoormanService>().sent.isEmpty())
    }

    @Test
    fun smsCleanupIsScheduledDailyAndDeletesOnlyOldMetadata() {
        // With a null second argument, schedule registers unique periodic work under the name read
        // next, repeating daily with an initial delay of at most one day.
        SmsMetadataCleanupWorker.schedule(app, null)
        val scheduled = WorkManager.getInstance(app).getWorkInfosForUniqueWork("SMS_METADATA_CLEANUP_WORKER_TAG").get().single()
        assertEquals(WorkInfo.State.ENQUEUED, scheduled.state)
        assertEquals(TimeUnit.DAYS.toMillis(1), scheduled.periodicityInfo!!.repeatIntervalMillis)
        assertTrue(scheduled.initialDelayMillis in 0..TimeUnit.DAYS.toMillis(1))

        val store = koin.get<SmsMetaDataStore>()
        // Metadata 40 days old must be deleted while a timestamp of now is kept; the exact cutoff
        // between them is not pinned down here.
        val now = System.currentTimeMillis()
        val recent = SmsMetaData("2", "+100", now)
        store.add(SmsMetaData("1", "+100", now - TimeUnit.DAYS.toMillis(40)))
        store.add(recent)
        assertEquals(ListenableWorker.Result.success(), run(SmsMetadataCleanupWorker::class.java))
        assertEquals(listOf(recent), store.all())
    }

    @Test
    fun smsCleanupWithoutMetadataSucceedsAndAFailedDeleteFails() {
        // With an empty store there is nothing to delete, and the worker still succeeds.
        assertEquals(ListenableWorker.Result.success(), run(SmsMetadataCleanupWorker::class.java))

        // The worker finds this store through the "refusing" Koin instance named by "koin_id" in
        // its input, and the exception thrown from delete must become failure rather than retry.
        val refusing = object : SmsMetaDataStore() {
            override fun delete(metaData: List<SmsMetaData>): Int = throw IllegalStateException("storage full")
        }
        refusing.add(SmsMetaData("1", "+100", 0))
        KoinRegistry.register("refusing", koinApplication { modules(module { single { CleanupUseCase(refusing) } }) }.koin)
        assertEquals(ListenableWorker.Result.failure(), run(SmsMetadataCleanupWorker::class.java, "koin_id" to "refusing"))
    }

    @Test
    fun vpnMigrationNoticePostsNotification44ToThePrivacyView() {
        // The content intent of notification 44 opens the trampoline with the privacy link and
        // carries 44 again as its deep-link argument extra.
        assertEquals(WorkInfo.State.SUCCEEDED, enqueue(VpnMigrationNotificationWorker::class.java).state)
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(44)
        val opened = shadowOf(posted.contentIntent).savedIntent
        assertEquals(DeepLinkTrampolineActivity::class.java.name, opened.component!!.className)
        assertEquals("ucf://privacy", opened.dataString)
        assertEquals(44, opened.getIntExtra("intent_extra_deep_link_arguments", 0))
    }

    @Test
    fun vpnMigrationNoticeFailsWhenNotificationsAreOff() {
        val manager = app.getSystemService(NotificationManager::class.java)
        // With notifications disabled the worker ends FAILED and posts no notification 44.
        shadowOf(manager).setNotificationsEnabled(false)
        assertEquals(WorkInfo.State.FAILED, enqueue(VpnMigrationNotificationWorker::class.java).state)
        assertNull(shadowOf(manager).getNotification(44))
    }

    /**
     * Collects every value the status listener reports, points the probe URL at a local server
     * that acts as a portal or not, and enqueues one check. The server is closed when the block
     * returns, after the synchronous work has already run.
     */
    private fun checkCaptivePortal(portal: Boolean): Pair<WorkInfo, List<Boolean>> {
        val reported = mutableListOf<Boolean>()
        SafeWifiRuntime.getInstance().statusListener = SafeWifiRuntime.StatusListener { reported += it }
        ProbeServer(portal).use { server ->
            SafeWifiRuntime.getInstance().probeUrl = server.url
            return enqueue(CaptivePortalStatusCheckWorker::class.java) to reported
        }
    }

    /**
     * The request from checkCaptivePortal carries no tag, so only work added by the scheduler
     * under its tag shows up here.
     */
    private fun nextChecks() = WorkManager.getInstance(app).getWorkInfosByTag(CaptivePortalDetectionScheduler.TAG).get()

    @Test
    fun captivePortalCheckBehindAPortalReportsNoAccessAndSchedulesTheNextCheck() {
        // Behind a portal the listener gets false and the check ends FAILED, while one follow-up
        // check stays queued.
        val (work, reported) = checkCaptivePortal(portal = true)
        assertEquals(listOf(false), reported)
        assertEquals(WorkInfo.State.FAILED, work.state)
        assertEquals(WorkInfo.State.ENQUEUED, nextChecks().single().state)
    }

    @Test
    fun captivePortalCheckOnTheOpenInternetReportsAccessAndStops() {
        // On the open internet the listener gets true and the check succeeds, with no follow-up
        // left queued.
        val (work, reported) = checkCaptivePortal(portal = false)
        assertEquals(listOf(true), reported)
        assertEquals(WorkInfo.State.SUCCEEDED, work.state)
        assertTrue(nextChecks().isEmpty())
    }
}
