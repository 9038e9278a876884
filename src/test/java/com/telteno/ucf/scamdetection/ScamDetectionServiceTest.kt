/*
 * Scam scans run through start intents that carry a task id, a cached image file and, optionally,
 * the id of a Koin container, and everything checked is what the task publishes on TaskResults.
 * Intermediate results are Success values wrapping a StateHolder (Started, Progress). The first
 * result that is not such a step ends the task, so results() collects up to and including it. The
 * ScamCheckBackend from the global Koin container is shared state: tests set its latency and
 * outage count to keep tasks running or make calls fail, and ask it which image was uploaded.
 * Before the same controller gets another start command, tests wait for the service to stop
 * itself.
 */
package com.telteno.ucf.scamdetection

import android.content.Intent
import android.net.Uri
import app.common.EventTracker
import app.common.KoinRegistry
import app.common.Qualifiers
import app.common.ScamCheckBackend
import app.common.ScamChecker
import app.common.ScamError
import app.common.ScanVerdict
import app.common.State
import app.common.StateHolder
import app.common.TaskResult
import app.common.TaskResults
import app.common.Wrapper
import com.telteno.ucf.scamdetection.internal.service.ScamDetectionService
import com.telteno.ucf.scamdetection.internal.service.ScamFlowCollector
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.flow.transformWhile
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.dsl.koinApplication
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/** The scam-detection service, driven by start intents as a caller sends them. */
@RunWith(RobolectricTestRunner::class)
class ScamDetectionServiceTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The checker from the global Koin container, cast to ScamCheckBackend so tests can set
     * latencyMs and outage and ask what was uploaded. Setting these affects every later start that
     * resolves through the global container.
     */
    private val backend get() = GlobalContext.get().get<ScamChecker>() as ScamCheckBackend

    /**
     * Writes the bytes to a file of that name in the cache directory and returns its file Uri. The
     * content is what the scan looks at: for example, all-zero bytes give risk 0.
     */
    private fun image(name: String, bytes: ByteArray): Uri =
        Uri.fromFile(File(app.cacheDir, name).apply { writeBytes(bytes) })

    /**
     * A null taskId or image leaves that extra out, which is how invalid requests are built. The
     * image goes in as a Uri string, and the size extra is always the string "20", whatever the
     * file holds.
     */
    private fun startIntent(taskId: String?, image: Uri?, koinId: String? = null) =
        Intent(app, ScamDetectionService::class.java).apply {
            taskId?.let { putExtra("EXTRA_INTERNAL_TASK_ID", it) }
            image?.let { putExtra("EXTRA_LOCAL_IMAGE_URI", it.toString()) }
            putExtra("EXTRA_FILE_SIZE_IN_KB", "20")
            koinId?.let { putExtra("koin_id", it) }
        }

    /**
     * Runs onCreate, then onStartCommand with flags 0 and start id 1; later commands on the same
     * controller pass higher start ids.
     */
    private fun start(intent: Intent): ServiceController<ScamDetectionService> =
        Robolectric.buildService(ScamDetectionService::class.java, intent).create().startCommand(0, 1)

    /**
     * A Success wrapping a Wrapper is an intermediate step. A verdict, a Failure or an Error is
     * not a step, and it ends the task.
     */
    private fun isStep(result: TaskResult<*, *>) = (result as? TaskResult.Success<*>)?.value is Wrapper<*>

    /** What the task published, up to its end (a verdict, a failure or an error). */
    private fun results(taskId: String): List<TaskResult<*, *>> = runBlocking {
        // transformWhile emits each result before testing it, so the list keeps the terminal
        // result as its last element and stops there. The 30 s timeout turns a task that never
        // ends into a test failure. Collection begins after the start command, so the earlier
        // steps come only from what the flow replays.
        withTimeout(30_000) { TaskResults.results(taskId).transformWhile { emit(it); isStep(it) }.toList() }
    }

    /**
     * Throws ClassCastException on a terminal result, so callers strip the last element first.
     */
    private fun state(result: TaskResult<*, *>) = ((result as TaskResult.Success<*>).value as Wrapper<*>).value
        .let { (it as StateHolder).state }

    private fun awaitStop(service: ScamDetectionService) {
        val end = System.currentTimeMillis() + 30_000
        // Polls every 10 ms for up to 30 s; the assertion after it turns a timeout into a failure
        // instead of a hang.
        while (!shadowOf(service).isStoppedBySelf && System.currentTimeMillis() < end) Thread.sleep(10)
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun scansTwoLocalImagesAndPublishesProgressThenEachVerdict() {
        // Both images have the same size but different content, so the two verdicts differ only by
        // the bytes and the file name.
        val calm = image("calm.png", ByteArray(20 * 1024))
        val scam = image("scam.png", ByteArray(20 * 1024) { 1 })
        val controller = start(startIntent("scan-1", calm))
        val first = results("scan-1")
        // The second command reuses this controller, so the test first waits until the first task
        // has stopped the service.
        awaitStop(controller.get())
        controller.withIntent(startIntent("scan-2", scam)).startCommand(0, 2)
        val second = results("scan-2")

        for (published in listOf(first, second)) {
            // dropLast(1) removes the verdict, leaving only wrapped states to unwrap.
            val steps = published.dropLast(1).map { state(it) }
            assertTrue(steps.any { it is State.Started })
            val progress = steps.filterIsInstance<State.Progress>().map { it.value.toInt() }
            // Starting from 0 means a first progress of 10 or less would fail. For example, 12
            // passes, and after 12 the next value must exceed 22 unless it is 100.
            var last = 0
            for (value in progress) {
                assertTrue("step $value after $last", value > last + 10 || value == 100)
                last = value
            }
        }
        val calmVerdict = (first.last() as TaskResult.Success<*>).value as ScanVerdict
        val scamVerdict = (second.last() as TaskResult.Success<*>).value as ScanVerdict
        assertEquals(0, calmVerdict.getRiskLevel())
        assertEquals("No scam found", calmVerdict.getTitle())
        // 20 * 1024 is 20480, and 20480 % 101 is 78, so the all-ones image must score 78.
        assertEquals(20 * 1024 % 101, scamVerdict.getRiskLevel())
        assertEquals("Likely scam", scamVerdict.getTitle())
    }

    @Test
    fun aStartWithoutTaskIdARejectedTaskAndAnInvalidRequestEndAsTheCodeSays() {
        // Without a task id, the service stops itself within the start command, and there is no
        // task to wait on.
        val idle = start(startIntent(null, image("none.png", ByteArray(10))))
        assertTrue(shadowOf(idle.get()).isStoppedBySelf)

        val invalid = start(startIntent("invalid-1", null))
        // single() asserts that a request without an image publishes no steps, only the failure.
        val failure = results("invalid-1").single() as TaskResult.Failure<*>
        assertEquals("Invalid scan request.", (failure.value as ScamError).message)
        assertTrue(shadowOf(invalid.get()).isStoppedBySelf)

        // A task that failed is counted out once: the next running task still makes a start wait its turn.
        val busy = start(startIntent("failed-1", image("failed.png", ByteArray(0))))
        assertTrue(results("failed-1").last() is TaskResult.Failure<*>)
        awaitStop(busy.get())
        // Keeps the next task busy for a minute, so busy-2 arrives while busy-1 is still in
        // progress.
        backend.latencyMs = 60_000
        busy.withIntent(startIntent("busy-1", image("busy.png", ByteArray(100)))).startCommand(0, 2)
        busy.withIntent(startIntent("busy-2", image("busy2.png", ByteArray(100)))).startCommand(0, 3)
        // The rejected task publishes its failure alone, with no Started step before it.
        assertTrue((results("busy-2").single() as TaskResult.Failure<*>).value is ScamError.Rejected)
        // Destroying the service cancels busy-1, as the Koin test below shows a destroy does to a
        // running task.
        busy.destroy()
    }

    @Test
    fun backendErrorsGiveTheMappedFailureAndServerErrorsAreRetried() {
        val emptyScan = start(startIntent("empty-1", image("empty.png", ByteArray(0))))
        // An empty image reaches the backend and comes back as an HTTP failure with status 422.
        val empty = (results("empty-1").last() as TaskResult.Failure<*>).value as ScamError.Http
        assertEquals(422, empty.statusCode)
        awaitStop(emptyScan.get())
        // Read after the service stopped: the replay cache still ends with the failure, so a late
        // subscriber still learns how the task ended.
        assertTrue(TaskResults.results("empty-1").replayCache.last() is TaskResult.Failure<*>)

        start(startIntent("missing-1", Uri.fromFile(File(app.cacheDir, "missing.png"))))
        // A file that does not exist fails before any step is published.
        val unreadable = (results("missing-1").single() as TaskResult.Failure<*>).value as ScamError
        assertTrue(unreadable.message, unreadable.message.startsWith("Failed to read"))

        // With an outage of 2, the retried call still ends in a verdict.
        backend.outage = 2
        start(startIntent("retry-1", image("retry.png", ByteArray(3000))))
        assertTrue((results("retry-1").last() as TaskResult.Success<*>).value is ScanVerdict)

        backend.outage = 5
        start(startIntent("down-1", image("down.png", ByteArray(3000))))
        assertEquals(503, ((results("down-1").last() as TaskResult.Failure<*>).value as ScamError.Http).statusCode)
        // The outage count left at 2 after starting from 5 pins how many calls the retries make
        // before the 503 is passed on.
        assertEquals(2, backend.outage)
    }

    @Test
    fun usesTheKoinContainerOfItsKoinIdAndDestroyCancelsRunningTasks() {
        // A module of its own: Koin keeps a module's single instances with the module.
        val scoped = koinApplication {
            modules(module { single<ScamChecker> { ScamCheckBackend() }; single(Qualifiers.serviceQualifier()) { EventTracker() } })
        }.koin
        // Registers the container under the id that the koin_id extra names.
        KoinRegistry.register("other-app", scoped)
        val picture = image("scoped.png", ByteArray(500) { 7 })
        start(startIntent("scoped-1", picture, koinId = "other-app"))
        assertTrue(results("scoped-1").last() is TaskResult.Success<*>)
        // The upload is recorded by the scoped container's backend and not by the global one,
        // which shows that the service resolved its checker through koin_id.
        assertNotNull((scoped.get<ScamChecker>() as ScamCheckBackend).uploaded(picture.toString()))
        assertNull(backend.uploaded(picture.toString()))

        // Keeps long-1 running, so the destroy finds it in progress.
        backend.latencyMs = 60_000
        val running = start(startIntent("long-1", image("long.png", ByteArray(500))))
        // Waits for the Started step, so the destroy hits a task that has begun and not one still
        // waiting.
        runBlocking { withTimeout(30_000) { TaskResults.results("long-1").first { isStep(it) && state(it) is State.Started } } }
        running.destroy()
        // Cancellation ends the task with an Error, not a Failure.
        assertEquals(TaskResult.Error("Operation cancelled."), results("long-1").last())
    }

    @Test
    fun progressIsPublishedOnlyWhenItGrewByMoreThanTenOrReachedTheEnd() {
        // Built but not created: the service is only passed to the collector.
        val service = Robolectric.buildService(ScamDetectionService::class.java).get()
        // Feeds a fixed progress sequence straight into the collector, with a fresh IntRef that
        // holds 0.
        runBlocking { flowOf(5, 12, 20, 23, 40, 95, 100).collect(ScamFlowCollector("steps-1", service, kotlin.jvm.internal.Ref.IntRef(), "img")) }
        val published = TaskResults.results("steps-1").replayCache.map { (state(it) as State.Progress).value.toInt() }
        // Traced: 5 is not above 0 + 10, but 12 is. 20 is not above 22, but 23 is. 40 is above 33
        // and 95 above 50, and 100 is the end.
        assertEquals(listOf(12, 23, 40, 95, 100), published)
    }
}
