/*
 * Runs image scam scans as an Android started service. Each start intent names a task id and a
 * local image, which the service turns into a ScanRequest and runs as a lazily started coroutine
 * on the IO dispatcher, publishing the task's states through TaskResults under that id. The image
 * goes through UriScanner, the content is submitted to ScamChecker, a pending submission is
 * polled, and a successful poll leads to processIntent, whose Aggregator outcome is published.
 * taskJobs, taskCounter and taskFlags are shared by the task coroutines and their completion
 * handlers; a start is rejected while the counter is above zero, and the service stops itself when
 * it drops to zero. Many members only pack their arguments into an array for the companion's
 * dispatch, whose computed case picks the handler that does the work.
 */
package com.telteno.ucf.scamdetection.internal.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.AudioTrack
import android.net.Uri
import android.os.IBinder
import android.os.SystemClock
import android.text.TextUtils
import android.view.ViewConfiguration
import app.common.Aggregator
import app.common.AnalysisPayload
import app.common.AnalysisResults
import app.common.ApiResponse
import app.common.DecodeState
import app.common.ErrorReport
import app.common.ErrorReports
import app.common.ErrorSeverity
import app.common.EventTracker
import app.common.KoinRegistry
import app.common.Logger
import app.common.Qualifiers
import app.common.SaltSource
import app.common.ReflectionCache
import app.common.ResponseType
import app.common.ScamChecker
import app.common.ScamError
import app.common.ScanEvent
import app.common.ScanOutcome
import app.common.ScanRequest
import app.common.ScanVerdict
import app.common.State
import app.common.StateHolder
import app.common.TaskResult
import app.common.TaskResults
import app.common.UriContent
import app.common.UriScanner
import app.common.Wrapper
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.context.GlobalContext
import org.koin.mp.KoinPlatformTools

/**
 * Runs scam detection tasks that are requested through start intents.
 */
class ScamDetectionService : Service(), KoinComponent {
    /**
     * Set from the "koin_id" extra of the first start intent that carries one, then kept; while it
     * is null, resolveContainer falls back to the global Koin context.
     */
    private var koinId: String? = null
    /**
     * Resolved on first access, in the lazy mode Koin picks for the platform. fetchPayload,
     * createPoller, engine and accessScamChecker all use this one instance, so the submission and
     * its poll go to the same checker.
     */
    private val scamChecker: ScamChecker by lazy(KoinPlatformTools.defaultLazyMode(), ScamCheckClientProvider(this))
    /**
     * Resolved lazily through ScopedDependencyProvider with the service qualifier;
     * resolveEventTracker hands this instance to the handlers that track events.
     */
    private val eventTracker: EventTracker by lazy(KoinPlatformTools.defaultLazyMode(),
        ScopedDependencyProvider(this, Qualifiers.serviceQualifier()))
    /**
     * A SupervisorJob, so a failing task coroutine does not cancel its siblings or the scope
     * itself; cancelAll cancels it to end everything the service launched.
     */
    private val serviceJob: CompletableJob = SupervisorJob()
    /**
     * Task coroutines, progress collectors and stopJob calls all run in this scope on
     * Dispatchers.IO as children of serviceJob.
     */
    private val serviceScope: CoroutineScope = CoroutineScope(Dispatchers.IO.plus(serviceJob))
    /**
     * Maps a task id to its job. launchTask adds the entry before the job starts, and stopJob and
     * cleanupKey remove it. processIntent returns early when the id is absent, and the catch in
     * launchTask uses its absence to tell an expected cancel. It is a concurrent map because
     * completion handlers and coroutines on IO threads both touch it.
     */
    private val taskJobs = ConcurrentHashMap<String, Job>()
    /**
     * Counts launched tasks whose job has not yet completed: launchTask adds one and cleanupKey
     * subtracts one. hasPending reads it to reject a second task, and stopIfIdle stops the service
     * at zero or less.
     */
    private val taskCounter = AtomicInteger(0)
    /**
     * Per-task flag read by the check that processUri hands to UriScanner; markDone sets it to
     * true and cleanupKey drops it.
     */
    private val taskFlags = ConcurrentHashMap<String, Boolean>()

    /**
     * A null intent gets only the return value; any other intent goes to handleIntent with its
     * startId. START_NOT_STICKY tells the system not to recreate the service after it is killed
     * with no start intents pending.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (koinId == null) koinId = intent?.getStringExtra("koin_id")
        if (intent != null) handleIntent(intent, startId)

        return START_NOT_STICKY
    }

    /**
     * Cancelling the supervisor cancels every child coroutine, and joining waits for them to
     * finish before the maps are cleared. After this, serviceScope's job is cancelled, so any
     * later launch in it is cancelled at once.
     */
    private suspend fun cancelAll() {
        serviceJob.cancelAndJoin()
        taskJobs.clear()
        taskFlags.clear()
    }

    /**
     * The job starts lazily, so launchTask can register and count it before any of block runs; the
     * caller must call start.
     */
    private fun launchJob(name: String, block: suspend () -> Unit): Job {
        return serviceScope.launch(start = CoroutineStart.LAZY) { block() }
    }

    /**
     * The handler runs once when the job completes, whether normally, by an exception or by a
     * cancel, so each increment made in launchTask is matched by the decrement in cleanupKey.
     */
    private fun attachJob(key: String, job: Job, index: Int) {
        job.invokeOnCompletion { cleanupKey(key, index) }
    }

    /**
     * Runs stopJob in a new coroutine, so this returns at once even when called from inside the
     * task it ends; that task then sees the cancel at its next suspension point.
     */
    private fun launchDone(taskId: String, data: String? = null) {
        serviceScope.launch { stopJob(taskId) }
    }

    private fun putJob(key: String, job: Job) {
        taskJobs[key] = job
    }

    private fun isRegistered(taskId: String): Boolean {
        return taskJobs.containsKey(taskId)
    }

    private fun markDone(key: String) {
        taskFlags[key] = true
    }

    /**
     * This is the completion handler of a task job. Removing an id that stopJob already removed
     * does nothing, but the decrement runs on every completion, so the count falls by exactly one
     * for each launched task.
     */
    private fun cleanupKey(key: String, index: Int) {
        applicationContext.resources.getString(2131953308)
        taskJobs.remove(key)
        taskFlags.remove(key)
        logEvent(key)
        taskCounter.decrementAndGet()
        stopIfIdle()
    }

    /**
     * stopJob, cleanupKey and the start handler all call this, so a start intent that launches
     * nothing still ends a service that has no running tasks.
     */
    private fun stopIfIdle() {
        if (taskCounter.get() <= 0) {
            stopSelf()
        }
    }

    /**
     * The id is removed before the cancel, so launchTask's catch finds the task unregistered and
     * skips onFailure for this cancel. cancelAndJoin then waits for the task to finish. A missing
     * id cancels nothing, but stopIfIdle still runs.
     */
    private suspend fun stopJob(key: String) {
        taskJobs.remove(key)?.cancelAndJoin()
        stopIfIdle()
    }

    /**
     * Runs [block] as the task [taskId]; a failure or a cancel of the task ends in its published result.
     * A task that [launchDone] finishes is no longer registered: its cancel is no failure.
     */
    private fun launchTask(taskId: String, startId: Int, block: suspend () -> Any?) {
        // Everything block throws stops here. For example, a cancel from stopJob arrives after
        // taskJobs has lost the id, so nothing is published; a cancel from cancelAll arrives while
        // the id is still mapped, so onFailure publishes the cancelled result.
        val job = launchJob(taskId) {
            try {
                block()
            } catch (e: Throwable) {
                if (e !is CancellationException || isRegistered(taskId)) onFailure(taskId, e)
            }
        }
        // Registration and counting come before start, so processIntent can find this job and the
        // counter already includes the task by the time its completion handler decrements it.
        putJob(taskId, job)
        taskCounter.incrementAndGet()
        attachJob(taskId, job, startId)
        // Only from this call does block begin to run.
        job.start()
    }

    private fun trackEvent(event: ScanEvent, report: ErrorReport) {
        eventTracker.track(event, report)
    }

    /**
     * Sends the scanned content, with the request's tag and headers, through the shared
     * ScamChecker; processUri treats the answer as a TaskResult.
     */
    private suspend fun fetchPayload(tag: String, headers: Map<String, String>, content: UriContent) =
        scamChecker.submit(tag, headers, content)

    /**
     * Returns the same lazily resolved checker that took the submission, not a new instance.
     */
    private fun createPoller(): ScamChecker = scamChecker

    /** Publishes what the request came to: a failure through [publishFailure], anything else through op 5. */
    @Suppress("UNCHECKED_CAST")
    private fun handleOutcome(aggregator: Aggregator, requestId: String) {
        // This is read after aggregator.execute has returned in processIntent. A failure goes to
        // the companion extension publishFailure, which also ends the task through launchDone.
        val result = aggregator.result
        if (result is TaskResult.Failure<*>) {
            publishFailure(result as TaskResult.Failure<ScamError>, requestId)
        } else {
            accessPublishResult(result, requestId)
        }
    }

    /**
     * True while any launched task has not completed, judged by taskCounter; the start handler
     * uses it to refuse a new task.
     */
    private fun hasPending(): Boolean {
        val parity = 2 % 2
        val count = taskCounter.get()
        val result: Boolean
        if (count > 0) {
            val step = branchState + 107
            branchSeed = step % 128
            val branch = step % 2
            result = true
        } else {
            result = false
        }
        val next = branchState + 121
        branchSeed = next % 128
        if (next % 2 != 0) {
            throw NullPointerException()
        }
        return result
    }

    public override fun attachBaseContext(base: Context?) {
        val parity = 2 % 2
        val step = branchSeed + 51
        branchState = step % 128
        val branch = step % 2
        super.attachBaseContext(base)
        if (branch == 0) {
            throw NullPointerException()
        }
        val next = branchSeed + 53
        branchState = next % 128
        if (next % 2 == 0) {
            throw NullPointerException()
        }
    }

    /**
     * Passes the service as the only argument and leaves the work to the handler that dispatch
     * selects.
     */
    override fun onDestroy() {
        val args = arrayOf<Any?>(this)
        val key1 = SaltSource.next()
        val key2 = SaltSource.next()
        val key3 = SaltSource.next()
        // The SaltSource.next() calls run in order: the first three go to key1, key2 and key3, and
        // the fourth is read inline as seedSecond. key2 becomes seedFirst, key1 seedMask and key3
        // seedFactor, and the same pattern recurs in the other dispatching members.
        dispatch(key2, args, SaltSource.next(), key1, key3, 404177315, -404177305)
    }

    /**
     * Like onDestroy, this passes only the service to dispatch; superOnCreate gives a companion
     * handler the base onCreate.
     */
    override fun onCreate() {
        val args = arrayOf<Any?>(this)
        val key1 = SaltSource.next()
        val key2 = SaltSource.next()
        val key3 = SaltSource.next()
        dispatch(key2, args, SaltSource.next(), key1, key3, 808450407, -808450401)
    }

    /**
     * Returning null means no client can bind; the service is driven only by start intents.
     */
    override fun onBind(intent: Intent?): IBinder? {
        val parity = 2 % 2
        val step = branchSeed + 23
        var next = step % 128
        branchState = next
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        next += 21
        branchSeed = next % 128
        if (next % 2 != 0) {
            throw NullPointerException()
        }
        return null
    }

    /**
     * Koin's component helpers call getKoin to find the container. Here the container comes back
     * from dispatch, and resolveContainer is the shown handler that yields one, either scoped or
     * global.
     */
    override fun getKoin(): Koin {
        val args = arrayOf<Any?>(this)
        // Two keys are read from the running application, which is found reflectively through
        // ActivityThread.currentApplication: one from a character of an app string resource, the
        // other from the targetSdkVersion.
        val key1 = -1776249887 + (Class.forName("android.app.ActivityThread")
            .getMethod("currentApplication").invoke(null) as Context).applicationContext.resources
            .getString(2131952543).substring(0, 9).codePointAt(6)
        val key2 = -1155453347 + (Class.forName("android.app.ActivityThread")
            .getMethod("currentApplication").invoke(null) as Context).applicationContext.applicationInfo
            .targetSdkVersion
        val key3 = SaltSource.next()
        return dispatch(key2, args, SaltSource.next(), key1, key3, 1151287201,
            -1151287201) as Koin
    }

    /**
     * The layout service, intent, startId is what dispatch case 8 reads at args[0], args[1] and
     * args[2].
     */
    private fun handleIntent(intent: Intent, startId: Int) {
        val args = arrayOf<Any?>(this, intent, startId)
        val key1 = SaltSource.next()
        val key2 = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.resources.getString(2131954605).substring(0, 4)
            .codePointAt(1) + 127176891
        val key3 = SaltSource.next()
        dispatch(key2, args, SaltSource.next(), key1, key3, -1746471700, 1746471708)
    }

    /**
     * Packs the service first, then the attempt, request id, target, request and timestamp;
     * mapOutcome reads a matching layout at indexes 0 to 5 and converts the attempt into a verdict
     * result.
     */
    @Suppress("UNCHECKED_CAST")
    fun analyze(
        attempt: TaskResult<ApiResponse<AnalysisPayload>, ScamError>,
        requestId: String,
        target: String,
        item: ScanRequest,
        timestamp: Long?,
    ): TaskResult<ScanVerdict, ScamError> {
        val args = arrayOf<Any?>(this, attempt, requestId, target, item, timestamp)
        val key1 = SaltSource.next()
        val key2 = SaltSource.next()
        val key3 = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.resources.getString(2131952549).substring(0, 10)
            .codePointAt(2) + 1525281313
        return dispatch(key2, args, SaltSource.next(), key1, key3, -1384916688,
            1384916699) as TaskResult<ScanVerdict, ScamError>
    }

    /**
     * The layout service, text, requestId, item, timestamp, continuation matches
     * runDefaultScanRoute's reads. As with any call made with an explicit Continuation, the return
     * is either the result or the coroutine-suspended marker.
     */
    private fun runDefaultScan(
        text: String,
        requestId: String,
        item: ScanRequest,
        timestamp: Long?,
        continuation: Continuation<Any?>,
    ): Any? {
        val args = arrayOf<Any?>(this, text, requestId, item, timestamp, continuation)
        val key1 = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.applicationInfo.targetSdkVersion - 432199087
        val key2 = SaltSource.next()
        val key3 = SaltSource.next()
        return dispatch(key2, args, SaltSource.next(), key1, key3, 1298755129, -1298755125)
    }

    /**
     * The layout at indexes 0 to 6 matches processImageRoute's reads. The return is either the
     * scan's result or the suspended marker, and the continuation is resumed later in the second
     * case.
     */
    private fun processImage(
        attempt: TaskResult<UriContent, ScamError>,
        uri: Uri,
        id: String,
        item: ScanRequest,
        timestamp: Long?,
        continuation: Continuation<Any?>,
    ): Any? {
        val args = arrayOf<Any?>(this, attempt, uri, id, item, timestamp, continuation)
        val key1 = SaltSource.next()
        val key2 = SaltSource.next()
        val key3 = SaltSource.next()
        return dispatch(key2, args, SaltSource.next(), key1, key3, 1689112160, -1689112157)
    }

    /**
     * Uses the same route values and key expressions as the event tracker lookups written inline
     * in handleResult, processUri and the start handler.
     */
    private fun lookupEventTracker(): EventTracker {
        val args = arrayOf<Any?>(this)
        val key1 = 467071585 + (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.resources.getString(2131953503).substring(0, 2)
            .codePointAt(0)
        val key2 = SaltSource.next()
        val key3 = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.resources.getString(2131952773).substring(0, 4)
            .length + 141479338
        return dispatch(key2, args, SaltSource.next(), key1, key3, -1581647001,
            1581647002) as EventTracker
    }

    /**
     * Returns the shared scamChecker; the arithmetic around it only updates branchSeed and
     * branchState.
     */
    private fun engine(): ScamChecker {
        val modBase = 2 % 2
        val seed = branchState + 99
        branchSeed = seed % 128
        val parity = seed % 2
        val engine = scamChecker
        val next = branchSeed + 99
        branchState = next % 128
        val nextParity = next % 2
        return engine
    }

    // Give dispatched handlers access to the Service base implementations.
    private fun superOnCreate() {
        super.onCreate()
    }

    private fun superOnDestroy() {
        super.onDestroy()
    }

    /**
     * A MutableStateFlow never completes, so collect returns only when the collecting coroutine is
     * cancelled, which processUri's finally does. A fresh IntRef on each call means whatever the
     * collector keeps in it starts over for every scan.
     */
    private suspend fun collectUpdates(flow: Flow<Int>, requestId: String, text: String) {
        val holder = Ref.IntRef()
        flow.collect(ScamFlowCollector(requestId, this, holder, text))
    }

    /**
     * Handles the answer from polling. Only a Success continues into processIntent. Pending
     * publishes a pending state, Failure reports the error and ends the task, and Skipped, Error
     * and Loading publish nothing.
     */
    private suspend fun handleResult(
        result: TaskResult<Wrapper<Unit>, ScamError>,
        requestId: String,
        text: String,
        item: ScanRequest?,
        timestamp: Long?
    ) {
        when (result) {
            is TaskResult.Pending -> {
                handlePending(result, requestId)
            }
            is TaskResult.Failure -> {
                // text here is the scan source that processUri passes in, and it is recorded as
                // the event's causeChain.
                val event = ScanEvent.Data(causeChain = text)
                val message = result.value.message
                val diagnostic = result.value.diagnostic
                val priority = if (result.value !is ScamError.Timeout) ResponseType.TIMEOUT else ResponseType.NORMAL
                val category = ErrorReports.severityOf(result.value)
                val details = ErrorReports.create(
                    message = message,
                    code = result.value.code.toString(),
                    diagMessage = diagnostic,
                    priority = priority,
                    diagCategory = category,
                    diagVersion = 8
                )
                trackEvent(event, details)
                // The extension publishFailure publishes the error and calls launchDone, so
                // stopJob then removes and cancels this task.
                publishFailure(result, requestId)
            }
            is TaskResult.Skipped, is TaskResult.Error, is TaskResult.Loading -> Unit
            is TaskResult.Success -> {
                // These are the same key expressions and route values as lookupEventTracker,
                // written inline.
                val firstKey = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                    .invoke(null) as Context).applicationContext.resources.getString(2131953503)
                    .substring(0, 2).codePointAt(0) + 467071585
                val dispatchKey = SaltSource.next()
                val secondKey = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                    .invoke(null) as Context).applicationContext.resources.getString(2131952773)
                    .substring(0, 4).length + 141479338
                // The dispatcher returns the tracker that records the event
                (dispatch(
                    dispatchKey, arrayOf<Any?>(this), SaltSource.next(), firstKey, secondKey,
                    -1581647001, 1581647002
                ) as EventTracker).track(ScanEvent.Data(causeChain = text))
                // The event is tracked first; startProcessing then runs in this same coroutine.
                startProcessing(requestId, text, item, timestamp)
            }
        }
    }

    /**
     * Listeners see State.Started with the text before the backend request starts; processIntent
     * then runs in the calling coroutine, with no new launch.
     */
    private suspend fun startProcessing(requestId: String, text: String, item: ScanRequest?, timestamp: Long?) {
        TaskResults.publish(requestId, TaskResult.Success(Wrapper(StateHolder(State.Started(text)), null)))
        processIntent(this, text, requestId, item, timestamp)
    }

    private fun handlePending(pending: TaskResult.Pending, requestId: String) {
        notifyPending(this, requestId)
    }

    /**
     * Returns without publishing anything when the id has no job, for example after stopJob has
     * already removed it.
     */
    private suspend fun processIntent(
        service: ScamDetectionService,
        text: String,
        requestId: String,
        item: ScanRequest?,
        timestamp: Long?
    ) {
        val job = service.taskJobs[requestId] ?: return
        // The scope is built on the task's own job, so coroutines launched in it are children of
        // the task and are cancelled with it by stopJob or cancelAll.
        val scope = CoroutineScope(job)
        val aggregator = Aggregator(
            scope = scope,
            onResult = { error -> isServerError(error) }
        )
        val block = BuildRequestCoroutine(service, text, requestId, item, timestamp)
        // handleOutcome reads aggregator.result only after execute has returned.
        // BuildRequestCoroutine receives the text, id, item and timestamp for building the
        // request.
        aggregator.execute { block.build() }
        service.handleOutcome(aggregator, requestId)
    }

    /**
     * In the shown caller, detection and item are the same ScanRequest. The tag goes with the
     * submission, and the source serves as the event tag, as the poll's second argument and as the
     * text passed on.
     */
    private suspend fun processUri(
        detection: ScanRequest,
        uri: Uri,
        taskId: String,
        item: ScanRequest,
        startTime: Long?
    ) {
        val tag = detection.getTag()
        val source = detection.getSource()
        // Starts at 0. UriScanner gets this flow, and the coroutine from createJob collects every
        // value it holds.
        val progress = MutableStateFlow(0)
        val job = createJob(progress, taskId, source)

        // The job started for this scan is always cancelled and joined once processing ends.
        try {
            val context = applicationContext ?: this
            // The cancellation check reads taskFlags for this task on each call; a missing key
            // counts as not cancelled, because null is not true.
            val result = UriScanner.scan(
                uri,
                context,
                progress,
                { taskFlags[taskId] == true },
                item
            )

            // Submitted carries the content to send and a reference for polling; Rejected carries
            // the ScamError that ends the task.
            when (result) {
                is ScanOutcome.Submitted -> {
                    val headers = detection.getHeaders()
                    val response = result.response
                    val payload = fetchPayload(tag, headers, response)
                    // Only Pending leads on to polling. A Success, Skipped or Loading answer from
                    // submit ends the scan here with nothing published.
                    when (payload) {
                        is TaskResult.Pending -> {
                            // The event sink is resolved through the reflective dispatcher.
                            val first = (Class.forName("android.app.ActivityThread")
                                .getMethod("currentApplication").invoke(null) as Context).applicationContext
                                .resources.getString(2131953503).substring(0, 2).codePointAt(0) + 467071585
                            val second = SaltSource.next()
                            val third = (Class.forName("android.app.ActivityThread")
                                .getMethod("currentApplication").invoke(null) as Context).applicationContext
                                .resources.getString(2131952773).substring(0, 4).length + 141479338
                            (dispatch(second, arrayOf<Any?>(this), SaltSource.next(), first, third,
                                -1581647001, 1581647002) as EventTracker)
                                .track(ScanEvent.Scan(tag = source))

                            // The checker that took the submission also polls it, by the reference
                            // from the scan result and with the source.
                            val task = createPoller()
                            val polled = task.poll(result.reference, source)
                            // taskId and source become handleResult's request id and text.
                            handleResult(polled, taskId, source, item, startTime)
                        }
                        is TaskResult.Failure -> {
                            val event = ScanEvent.Scan(tag = source)
                            // The failure value is used as a ScanVerdict: its title, description
                            // and risk level fill the report, and a Finished status gives NORMAL
                            // while any other status gives TIMEOUT.
                            val verdict = payload.value as ScanVerdict
                            val title = verdict.getTitle()
                            val description = verdict.getDescription()
                            val reason = if (verdict is ScanVerdict.Status.Finished) {
                                ResponseType.NORMAL
                            } else {
                                ResponseType.TIMEOUT
                            }
                            val severity = ErrorReports.severityOf(verdict)
                            trackEvent(
                                event,
                                ErrorReports.create(
                                    title,
                                    verdict.getRiskLevel().toString(),
                                    description,
                                    reason,
                                    severity,
                                    8
                                )
                            )
                            publishFailure(payload, taskId)
                        }
                        is TaskResult.Error -> {
                            // An Error carries only a message, so it is wrapped in
                            // ScamError.Generic before it goes out as a failure and ends the task.
                            publishFailure(TaskResult.Failure(ScamError.Generic(payload.message)), taskId)
                        }
                        is TaskResult.Skipped, is TaskResult.Success, is TaskResult.Loading -> Unit
                    }
                }
                is ScanOutcome.Rejected -> {
                    // failRequest cancels the progress collector itself. The cancelAndJoin in
                    // finally then finds it already cancelled and only waits for it to finish.
                    failRequest(result.reason, taskId, job)
                }
            }
        } finally {
            // This runs when the scan returns normally, throws or is cancelled, so the collector
            // never outlives processUri.
            job.cancelAndJoin()
        }
    }

    /**
     * Launched in serviceScope rather than under the task's job, so ending the task alone does not
     * end the collector. processUri's finally cancels it, and so does cancelAll, since the
     * collector is a child of serviceJob.
     */
    private fun createJob(progress: MutableStateFlow<Int>, taskId: String, source: String): Job {
        return serviceScope.launch {
            collectUpdates(progress, taskId, source)
        }
    }

    /**
     * Delivers [error] as the failure of [requestId], reports it, releases the request and cancels [job].
     */
    @Throws(
        ClassNotFoundException::class,
        IllegalAccessException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    /**
     * Publishes before tracking and before launchDone, so the failure is out before stopJob
     * cancels the task. The report always uses TIMEOUT and ErrorSeverity.MAJOR, whatever the
     * error. Here job is processUri's progress collector, not the task.
     */
    private fun failRequest(error: ScamError, requestId: String, job: Job) {
        val parity = 2 % 2
        TaskResults.publish(requestId, TaskResult.Failure(error))
        trackEvent(
            ScanEvent.Failed(),
            ErrorReports.create(error.code(), null, error.description(), ResponseType.TIMEOUT, ErrorSeverity.MAJOR, 10)
        )
        launchDone(requestId)
        job.cancel()
        val next = opaqueSeed + 69
        opaqueState = next % 128
        if (next % 2 != 0) {
            val fault = 11 / 0
        }
    }

    companion object {
        /**
         * These are the delta tables for decodeShort, decodeSecondary and decodePrimary; each
         * helper adds or subtracts table bytes to build a running value.
         */
        private val tertiaryTable = byteArrayOf()
        private val tertiaryShift = 178
        private var decodeSeed = 0
        private var decodeState = 1
        private val secondaryTable = byteArrayOf()
        private val secondaryShift = 11
        private val primaryTable = byteArrayOf()
        private val primaryShift = 140

        // Counters that only drive the opaque branch arithmetic.
        private var initSeed = 0
        private var initState = 1
        private var branchSeed = 0
        private var branchState = 1

        /**
         * Runs once when the companion class is loaded: the alt keys are set first, then one
         * dispatch with an empty argument array, which only a handler that reads nothing from args
         * can serve.
         */
        init {
            initAltKeys()
            val noArgs = arrayOfNulls<Any>(0)
            val firstSeed = SaltSource.next()
            val secondSeed = SaltSource.next()
            val thirdSeed = SaltSource.next()
            dispatch(secondSeed, noArgs, SaltSource.next(), firstSeed, thirdSeed, -2007226330, 2007226343)
            AudioTrack.getMinVolume()
            val step = initSeed + 63
            initState = step % 128
            val parity = step % 2
        }

        /**
         * Routes a call to the member selected by the last two keys; the other values only feed
         * the arithmetic that yields the route.
         */
        @JvmStatic
        fun dispatch(
            seedFirst: Int,
            args: Array<Any?>,
            seedSecond: Int,
            seedMask: Int,
            seedFactor: Int,
            routeKey: Int,
            routeSalt: Int
        ): Any? {
            // The case is the value of one Int expression over all seven inputs. Int arithmetic
            // wraps on overflow, so the products and squares are exact modulo 2^32, and the same
            // inputs always select the same case.
            val masked = (seedMask.inv() or routeSalt).inv()
            val mixed = (routeSalt.inv() or routeKey.inv()).inv() or masked
            val combined = routeSalt or routeKey
            val sum = routeSalt + routeKey + seedFirst + -39394691 * seedFactor + -2104995841 * seedSecond
            val sumSquared = sum * sum
            val poly = routeSalt * 1773844906 - 1404835566 + routeKey * 1773844906 + masked * -613 +
                mixed * 613 + combined * 613 + 1773845519 * seedFirst +
                1055723859 * seedFactor + 1996616689 * seedSecond + sumSquared * -1450508288
            // result stays null for cases that only publish, such as 8 and 9, and for handlers
            // that return null.
            var result: Any? = null
            when (-1880913482 * routeSalt + 198443008 + -1880913482 * routeKey + -1126725195 * masked +
                1126725195 * mixed + 1126725195 * combined + -754188288 * seedFirst +
                -1529085952 * seedFactor + -319553536 * seedSecond + -289079296 * sumSquared +
                poly * poly * -778371072) {
                // Each case hands the whole args array to its handler, which reads the positions
                // its callers fill; a layout that does not match fails with a cast or index
                // exception inside the handler.
                1 -> result = resolveEventTracker(args)
                3 -> result = processImageRoute(args)
                4 -> result = runDefaultScanRoute(args)
                5 -> result = deliverSuccess(args)
                6 -> result = createRoute(args)
                7 -> result = parseRequestRoute(args)
                // Reads service, intent and startId from args[0] to args[2]. A missing or empty
                // EXTRA_INTERNAL_TASK_ID skips everything down to stopIfIdle, since there is no id
                // to publish a result under.
                8 -> run handleStart@{
                    val service = args[0] as ScamDetectionService
                    val intent = args[1] as Intent
                    val startId = (args[2] as Number).toInt()
                    val zero = 2 % 2
                    val taskId = intent.getStringExtra("EXTRA_INTERNAL_TASK_ID")
                    if (taskId != null) {
                        val step = branchSeed + 3
                        branchState = step % 128
                        val parity = step % 2
                        if (taskId.length != 0) {
                            val nextStep = branchSeed + 27
                            branchState = nextStep % 128
                            val nextParity = nextStep % 2
                            // One task at a time: while the counter is above zero, the new task
                            // gets ScamError.Rejected under its own id and nothing is launched.
                            if (service.hasPending()) {
                                TaskResults.publish(taskId, TaskResult.Failure(ScamError.Rejected()))
                                val rejectStep = branchState + 123
                                branchSeed = rejectStep % 128
                                val rejectParity = rejectStep % 2
                                return@handleStart
                            }
                            val imageUri = intent.getStringExtra("EXTRA_LOCAL_IMAGE_URI")
                            val requestArgs = arrayOf<Any?>(intent)
                            val requestFirst = SaltSource.next()
                            val requestSecond = SaltSource.next()
                            val requestThird = SaltSource.next()
                            // The ScanRequest comes back from dispatch with the intent as the sole
                            // argument. parseRequestRoute is the shown handler with that layout,
                            // and it gives null for a blank image URI.
                            val request = dispatch(requestSecond, requestArgs, SaltSource.next(),
                                requestFirst, requestThird, -871768661, 871768668) as ScanRequest?
                            val sizeText = intent.getStringExtra("EXTRA_FILE_SIZE_IN_KB")
                            val sizeInKb: Long?
                            if (sizeText != null) {
                                // A size extra that is not a whole number, such as "12.5" or
                                // "abc", gives null, the same as a missing extra.
                                sizeInKb = sizeText.toLongOrNull()
                                val sizeStep = branchState + 123
                                branchSeed = sizeStep % 128
                                val sizeParity = sizeStep % 2
                            } else {
                                sizeInKb = null
                            }
                            // Both the URI extra and the parsed request are needed. For example,
                            // an EXTRA_LOCAL_IMAGE_URI of "  " passes the null check but parses to
                            // no request, so the task gets the invalid-request failure.
                            if (imageUri != null && request != null) {
                                val trackerArgs = arrayOf<Any?>(service)
                                val trackerMask = (Class.forName("android.app.ActivityThread")
                                    .getMethod("currentApplication").invoke(null) as Context).applicationContext
                                    .resources.getString(2131953503).substring(0, 2).codePointAt(0) + 467071585
                                val trackerSeed = SaltSource.next()
                                val trackerFactor = (Class.forName("android.app.ActivityThread")
                                    .getMethod("currentApplication").invoke(null) as Context).applicationContext
                                    .resources.getString(2131952773).substring(0, 4).length + 141479338
                                (dispatch(trackerSeed, trackerArgs, SaltSource.next(), trackerMask,
                                    trackerFactor, -1581647001, 1581647002) as EventTracker)
                                    .track(ScanEvent.Started())
                                // The task body suspends through accessProcessImage. If that
                                // returns the suspended marker, the task waits until the scan
                                // resumes its continuation; otherwise the returned value is the
                                // result at once.
                                service.launchTask(taskId, startId) {
                                    suspendCoroutineUninterceptedOrReturn<Any?> { continuation ->
                                        accessProcessImage(service, null, Uri.parse(imageUri), taskId, request,
                                            sizeInKb, continuation)
                                    }
                                }
                                return@handleStart
                            }
                            // Reached when the URI extra or the parsed request is missing; nothing
                            // has been launched or counted for this id.
                            reportInvalidRequest(service, taskId)
                            return@handleStart
                        }
                    }
                    TextUtils.lastIndexOf("", '0')
                    service.stopIfIdle()
                }
                // Reads the task id and an optional error, and publishes the fixed unknown-error
                // message when the error is null. It only publishes: no job is stopped and no
                // counter changes.
                9 -> {
                    val taskId = args[0] as String
                    val error = args[1] as ScamError?
                    val zero = 2 % 2
                    val step = branchState + 119
                    branchSeed = step % 128
                    val parity = step % 2
                    val reportedError = error ?: ScamError.Generic("An unknown error occurred.")
                    TaskResults.publish(taskId, TaskResult.Failure(reportedError))
                    val doneStep = branchState + 73
                    branchSeed = doneStep % 128
                    val doneParity = doneStep % 2
                }
                10 -> result = destroyRoute(args)
                11 -> result = mapOutcome(args)
                13 -> result = initCipherKeys(args)
                else -> result = resolveContainer(args)
            }
            return result
        }

        /**
         * A static bridge callable from the start handler's suspend lambda. It packs service,
         * result, URI, task id, request, size and continuation at indexes 0 to 6, the layout
         * processImageRoute reads.
         */
        @JvmStatic
        fun accessProcessImage(
            service: ScamDetectionService,
            result: TaskResult<*, *>?,
            uri: Uri?,
            taskId: String?,
            request: ScanRequest?,
            sizeInKb: Long?,
            continuation: Continuation<Any?>
        ): Any? {
            val zero = 2 % 2
            val step = branchState + 67
            branchSeed = step % 128
            val parity = step % 2
            val routeArgs = arrayOf<Any?>(service, result, uri, taskId, request, sizeInKb, continuation)
            val firstSeed = SaltSource.next()
            val secondSeed = SaltSource.next()
            val thirdSeed = SaltSource.next()
            val routed = dispatch(secondSeed, routeArgs, SaltSource.next(), firstSeed, thirdSeed, 1689112160,
                -1689112157)
            val nextStep = branchState + 79
            branchSeed = nextStep % 128
            if (nextStep % 2 != 0) {
                throw NullPointerException()
            }
            return routed
        }

        /**
         * Lets companion code reach the private scamChecker of a given service.
         */
        @JvmStatic
        fun accessScamChecker(service: ScamDetectionService): ScamChecker {
            val zero = 2 % 2
            val step = branchSeed + 71
            branchState = step % 128
            if (step % 2 == 0) {
                service.scamChecker
                throw NullPointerException()
            }
            return service.scamChecker
        }

        /**
         * Sends result and task id as a two-element array; deliverSuccess reads this layout and
         * publishes only a Success.
         */
        @JvmStatic
        fun accessPublishResult(result: TaskResult<*, *>?, taskId: String?) {
            val zero = 2 % 2
            val step = branchSeed + 9
            branchState = step % 128
            val parity = step % 2
            val routeArgs = arrayOf<Any?>(result, taskId)
            val firstSeed = SaltSource.next()
            val secondSeed = SaltSource.next()
            val thirdSeed = SaltSource.next()
            dispatch(secondSeed, routeArgs, SaltSource.next(), firstSeed, thirdSeed, 1790468135, -1790468130)
            val nextStep = branchState + 117
            branchSeed = nextStep % 128
            if (nextStep % 2 != 0) {
                val trap = 70 / 0
            }
        }

        /**
         * Sets only the service at index 0 and the continuation at index 5; indexes 1 to 4 are
         * null.
         */
        @JvmStatic
        fun accessRunDefaultScan(service: ScamDetectionService, continuation: Continuation<Any?>): Any? {
            val zero = 2 % 2
            val step = branchSeed + 105
            branchState = step % 128
            val parity = step % 2
            val routeArgs = arrayOf<Any?>(service, null, null, null, null, continuation)
            val maskSeed = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.applicationInfo.targetSdkVersion - 432199087
            val firstSeed = SaltSource.next()
            val factorSeed = SaltSource.next()
            val routed = dispatch(firstSeed, routeArgs, SaltSource.next(), maskSeed, factorSeed, 1298755129,
                -1298755125)
            val nextStep = branchState + 33
            branchSeed = nextStep % 128
            if (nextStep % 2 != 0) {
                val trap = 24 / 0
            }
            return routed
        }

        /**
         * decode reads the four cipherKey fields in every round, and initCipherKeys sets them;
         * initAltKeys sets the altKey fields from the companion init.
         */
        private var altKey2 = '\u0000'
        private var cipherKey1 = '\u0000'
        private var cipherKey0 = '\u0000'
        private var cipherKey2 = '\u0000'
        private var altKey1 = '\u0000'
        private var altKey0 = '\u0000'
        private var altKey3 = '\u0000'
        private var cipherKey3 = '\u0000'

        /**
         * Ignores args and returns null. It sets the keys that decode mixes into its rounds, so
         * decode's output depends on this having run first.
         */
        private fun initCipherKeys(args: Array<Any?>): Any? {
            val parity = 2 % 2
            val current = branchState
            val step = current + 35
            branchSeed = step % 128
            val branch = step % 2
            cipherKey0 = '\u09c4'
            cipherKey1 = '\u753b'
            cipherKey2 = '\u252b'
            cipherKey3 = '\u850b'
            val next = current + 45
            branchSeed = next % 128
            if (next % 2 != 0) {
                throw NullPointerException()
            }
            return null
        }

        @JvmStatic
        internal fun initAltKeys() {
            altKey0 = '\u2778'
            altKey1 = '\uc353'
            altKey2 = '\u4908'
            altKey3 = '\u5362'
        }

        /**
         * Repeats the companion init's dispatch, with an empty argument array and the same route
         * values.
         */
        @JvmStatic
        internal fun dispatchDefault() {
            val args = arrayOfNulls<Any>(0)
            val key1 = SaltSource.next()
            val key2 = SaltSource.next()
            val key3 = SaltSource.next()
            dispatch(key2, args, SaltSource.next(), key1, key3, -2007226330, 2007226343)
        }

        /**
         * Uses the same two-element layout and route values as accessPublishResult.
         */
        private fun publishPayload(payload: TaskResult<ScanVerdict, ScamError>, itemId: String) {
            val args = arrayOf<Any?>(payload, itemId)
            val key1 = SaltSource.next()
            val key2 = SaltSource.next()
            val key3 = SaltSource.next()
            dispatch(key2, args, SaltSource.next(), key1, key3, 1790468135, -1790468130)
        }

        /**
         * Uses the same layout and route values as the start handler's request lookup, but the
         * cast is to a non-null ScanRequest, so a null answer raises an exception here rather than
         * returning null.
         */
        private fun itemFrom(intent: Intent): ScanRequest {
            val args = arrayOf<Any?>(intent)
            val key1 = SaltSource.next()
            val key2 = SaltSource.next()
            val key3 = SaltSource.next()
            return dispatch(key2, args, SaltSource.next(), key1, key3, -871768661, 871768668) as ScanRequest
        }

        /**
         * False only when value is at most limit + 10 and is not 100. With limit 50, 60 gives
         * false and 61 gives true; 100 gives true for any limit. limit + 10 is Int arithmetic, so
         * a limit above Int.MAX_VALUE - 10 wraps negative and nearly every value then gives true.
         */
        @JvmStatic
        fun exceedsMargin(value: Int, limit: Int): Boolean {
            val parity = 2 % 2
            val step = branchSeed + 109
            var next = step % 128
            branchState = next
            val branch = step % 2
            if (value <= limit + 10 && value != 100) {
                next += 91
                branchSeed = next % 128
                val nextBranch = next % 2
                return false
            }
            return true
        }

        /**
         * Packs id then failure, the layout case 9 reads; unlike the extension publishFailure,
         * nothing here calls launchDone.
         */
        @JvmStatic
        fun publishFailure(id: String, failure: ScamError) {
            val args = arrayOf<Any?>(id, failure)
            val key1 = SaltSource.next()
            val key2 = SaltSource.next()
            val key3 = SaltSource.next()
            dispatch(key2, args, SaltSource.next(), key1, key3, -1508226599, 1508226608)
        }

        private fun decodeShort(length: Int, seed: Short, start: Int): String {
            var value = seed * 4 + 66
            val last = length * 2
            var index = 4 - start * 2
            val table = tertiaryTable
            val out = ByteArray(last + 1)
            var pos = -1
            if (table == null) {
                value = index++ + last
            }
            while (true) {
                pos++
                out[pos] = value.toByte()
                if (pos == last) {
                    return String(CharArray(out.size) { (out[it].toInt() and 0xFF).toChar() })
                }
                val delta = table!![index]
                index++
                value += delta
            }
        }

        /**
         * Writes 44 - size * 8 bytes to out[0] as a string, so size must be at most 5. Each later
         * byte subtracts the next table byte from the running value, and the first byte read is at
         * index 74 - start.
         */
        private fun decodePrimary(offset: Int, size: Short, start: Short, out: Array<Any?>) {
            val scaled = size * 8
            var index = 73 - start
            val table = primaryTable
            var value = 114 - offset
            val bytes = ByteArray(44 - scaled)
            val last = 43 - scaled
            var pos: Int
            if (table == null) {
                value = -value + last
                pos = 0
            } else {
                pos = 0
            }
            while (true) {
                bytes[pos] = value.toByte()
                index++
                if (pos == last) {
                    out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xFF).toChar() })
                    return
                }
                pos++
                value = -table!![index] + value
            }
        }

        /**
         * Writes size * 2 + 5 bytes to out[0]. index is incremented before each read, so the first
         * table byte read is at 8 - start * 4, and each later value subtracts that byte.
         */
        private fun decodeSecondary(start: Int, seed: Int, size: Byte, out: Array<Any?>) {
            var index = 7 - start * 4
            var value = seed * 8 + 111
            val table = secondaryTable
            val doubled = size * 2
            val bytes = ByteArray(doubled + 5)
            val last = doubled + 4
            var pos: Int
            if (table == null) {
                pos = 0
                value = index + -last
            } else {
                pos = 0
            }
            while (true) {
                index++
                bytes[pos] = value.toByte()
                val nextPos = pos + 1
                if (pos == last) {
                    out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xFF).toChar() })
                    return
                }
                val delta = table!![index]
                pos = nextPos
                value += -delta
            }
        }

        /**
         * Decodes [data] two chars at a time with 16 Feistel-style rounds whose round
         * function is looked up reflectively; the first [length] chars go to out[0].
         */
        @JvmStatic
        private fun decode(data: CharArray, length: Int, out: Array<Any?>) {
            val modBase = 2 % 2
            val cursor = DecodeState()
            val decoded = CharArray(data.size)
            cursor.index = 0
            val block = CharArray(2)
            val seed = decodeSeed + 1
            decodeState = seed % 128
            val parity = seed % 2
            // Works on pairs of chars, so data.size must be even: with an odd size,
            // data[cursor.index + 1] runs past the end on the last block.
            while (cursor.index < data.size) {
                block[0] = data[cursor.index]
                block[1] = data[cursor.index + 1]
                // sum drops by 40503 in each of the 16 rounds, from 58224 to -589824, which stays
                // well inside Int range.
                var sum = 58224
                var round = 0
                while (round < 16) {
                    val step = decodeSeed + 43
                    decodeState = step % 128
                    val stepParity = step % 2
                    val right = block[1]
                    val left = block[0]
                    // Each half-round mixes one half with sum and a key-derived mask, and the
                    // reflected method combines that with the other half's code and a shift to
                    // give the new char. The right half is replaced first, and the left is then
                    // computed from the new right.
                    val leftMix = (left.code + sum) xor
                            ((left.code shl 4) + ((cipherKey0.code.toLong() xor 0x56bbd39059c67922L).toInt() and 0xFFFF))
                    val leftShift = left.code ushr 5
                    val leftKey = cipherKey1
                    val newRight: Char = try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = leftKey.code
                        args[2] = leftShift
                        args[1] = leftMix
                        args[0] = right.code
                        // When ReflectionCache.lookup gives null for this id, the method is
                        // resolved through ReflectionCache.resolve as a static method taking four
                        // ints; the resolve arguments mix in runtime values such as
                        // elapsedRealtime and the minimum AudioTrack volume.
                        var method: Any? = ReflectionCache.lookup(1842669815)
                        if (method == null) {
                            val elapsedRealtime = SystemClock.elapsedRealtime()
                            val minVolume = AudioTrack.getMinVolume()
                            method = ReflectionCache.resolve(
                                (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 113,
                                ((if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 32726).toChar(),
                                TextUtils.indexOf("", "") + 6, -1526021274, false, "y",
                                arrayOf<Class<*>>(Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE)
                            )
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps the target's own exception in
                        // InvocationTargetException; rethrowing the cause surfaces the original
                        // error, and an exception without a cause is rethrown as it is.
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                    block[1] = newRight
                    val currentLeft = block[0]
                    val rightMix = (newRight.code + sum) xor
                            ((newRight.code shl 4) + ((cipherKey2.code.toLong() xor 0x56bbd39059c67922L).toInt() and 0xFFFF))
                    val rightShift = newRight.code ushr 5
                    val rightKey = cipherKey3
                    val newLeft: Char = try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = rightKey.code
                        args[2] = rightShift
                        args[1] = rightMix
                        args[0] = currentLeft.code
                        var method: Any? = ReflectionCache.lookup(1842669815)
                        if (method == null) {
                            val gidOffset = android.os.Process.getGidForName("") + 115
                            val elapsedRealtime = SystemClock.elapsedRealtime()
                            method = ReflectionCache.resolve(
                                gidOffset,
                                (32727 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)).toChar(),
                                (ViewConfiguration.getKeyRepeatDelay() shr 16) + 6, -1526021274, false, "y",
                                arrayOf<Class<*>>(Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE)
                            )
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                    block[0] = newLeft
                    sum -= 40503
                    round++
                }
                // The two output chars go back to the positions they were read from, so decoded
                // keeps the layout of data.
                decoded[cursor.index] = block[0]
                decoded[cursor.index + 1] = block[1]
                // Advances the cursor to the next block
                try {
                    val args = arrayOf<Any?>(cursor, cursor)
                    var method: Any? = ReflectionCache.lookup(1786314714)
                    if (method == null) {
                        val sizeArg = (ViewConfiguration.getTapTimeout() shr 16) + 72
                        val charArg = ((ViewConfiguration.getScrollBarSize() shr 8) + 31159).toChar()
                        val offsetArg = TextUtils.indexOf("", "", 0, 0) + 6
                        val first: Byte = 0
                        val second: Byte = first
                        method = ReflectionCache.resolve(
                            sizeArg, charArg, offsetArg, -1566124981, false,
                            decodeShort(first.toInt(), second.toShort(), second.toInt()),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
            }
            // Only the first length chars are kept, and a length larger than data.size throws.
            out[0] = String(decoded, 0, length)
        }

        @JvmStatic
        private fun resolveContainer(args: Array<Any?>): Any {
            val service = args[0] as ScamDetectionService
            val modBase = 2 % 2
            val seed = branchSeed + 73
            branchState = seed % 128
            val parity = seed % 2
            // koinId is read on every call, so a koin_id that arrives with a later start intent
            // moves later lookups to the scoped container; lazy fields that are already resolved
            // keep the container they came from.
            val id = service.koinId
            // A scoped container is used only when koinId is set and KoinRegistry has an
            // entry for it. Otherwise the global one is used.
            if (id != null) {
                val scoped: Koin? = KoinRegistry.get(id)
                if (scoped != null) {
                    return scoped
                }
            }
            // GlobalContext.getOrNull is null until a Koin application has started, and in that
            // case this lookup throws IllegalStateException.
            val container: Koin = GlobalContext.getOrNull()
                ?: throw IllegalStateException("KoinApplication has not been started")
            val next = branchState + 5
            branchSeed = next % 128
            if (next % 2 != 0) {
                val crash = 21 / 0
            }
            return container
        }

        @JvmStatic
        private fun resolveEventTracker(args: Array<Any?>): Any {
            // Reading eventTracker triggers its lazy resolution on first use; later calls return
            // the same instance.
            val service = args[0] as ScamDetectionService
            val modBase = 2 % 2
            val seed = branchSeed + 9
            branchState = seed % 128
            val parity = seed % 2
            val value = service.eventTracker
            val store: EventTracker
            if (parity == 0) {
                store = value
                val crash = 85 / 0
            } else {
                store = value
            }
            val next = branchState + 15
            branchSeed = next % 128
            val nextParity = next % 2
            return store
        }


        @JvmStatic
        fun publishProgress(progress: Int, requestId: String, text: String) {
            TaskResults.publish(requestId, TaskResult.Success(Wrapper(StateHolder(State.Progress(text, progress.toFloat())), null)))
        }

        @JvmStatic
        @Throws(
            ClassNotFoundException::class,
            IllegalAccessException::class,
            NoSuchMethodException::class,
            InvocationTargetException::class
        )
        fun publishImageError(requestId: String, error: Throwable) {
            // StringBuilder appends a null message as "null", so an exception without a message is
            // published as "Failed to process image: null".
            val message = StringBuilder("Failed to process image: ").append(error.message).toString()
            TaskResults.publish(requestId, TaskResult.Failure(ScamError.Generic(message)))
        }

        /**
         * Republishes the failure's error in a new TaskResult.Failure and ends the task with
         * launchDone; handleOutcome, handleResult and processUri use this.
         */
        private fun ScamDetectionService.publishFailure(failure: TaskResult.Failure<ScamError>, requestId: String) {
            val error = failure.value
            TaskResults.publish(requestId, TaskResult.Failure(error))
            launchDone(requestId)
        }

        private var opaqueState = 0
        private var opaqueSeed = 1
        /**
         * True for HTTP errors with a 5xx status code.
         */
        @JvmStatic
        private fun isServerError(error: ScamError): Boolean {
            val parity = 2 % 2
            val step = opaqueSeed + 87
            opaqueState = step % 128
            if (step % 2 != 0) {
                val isHttp = error is ScamError.Http
                throw NullPointerException()
            }
            if (error is ScamError.Http) {
                val statusCode = error.statusCode
                if (500 <= statusCode) {
                    val next = opaqueSeed + 41
                    opaqueState = next % 128
                    if (if (next % 2 != 0) statusCode < 14420 else statusCode < 600) {
                        return true
                    }
                }
            }
            return false
        }

        /**
         * Converts a scan outcome for delivery; failures are also reported as a finished scan event.
         */
        @JvmStatic
        private fun mapOutcome(args: Array<Any?>): Any? {
            // Success becomes AnalysisResults built from the prepared body and the headers;
            // Failure is reported and returned as a new Failure; Error and Loading are rebuilt;
            // any other result throws NoWhenBranchMatchedException. It reads the layout analyze
            // packs, with indexes 0 to 5.
            val service = args[0] as ScamDetectionService
            val result = args[1] as TaskResult<*, *>
            val requestKey = args[2] as String
            val target = args[3] as String
            val request = args[4] as ScanRequest
            val elapsed = args[5] as Long?
            val parity = 2 % 2
            val step = opaqueSeed + 71
            opaqueState = step % 128
            if (step % 2 == 0) {
                if (result is TaskResult.Success) {
                    val response = result.value as ApiResponse<*>
                    val payload = response.body as AnalysisPayload
                    val headers = response.headers
                    payload.prepare()
                    return AnalysisResults.from(payload, headers)
                }
                if (result is TaskResult.Failure) {
                    val next = opaqueSeed + 71
                    opaqueState = next % 128
                    val nextParity = next % 2
                    val error = result.value
                    val origin = request.origin
                    val elapsedMs: Long
                    if (elapsed != null) {
                        val elapsedStep = opaqueSeed + 11
                        opaqueState = elapsedStep % 128
                        val elapsedParity = elapsedStep % 2
                        elapsedMs = elapsed
                    } else {
                        // A scan with no start time is reported with an elapsed time of 0.
                        elapsedMs = 0L
                    }
                    val event: ScanEvent = ScanEvent.Finished(target = target, elapsedMs = elapsedMs, origin = origin)
                    val code = (error as ScamError).code()
                    val description = error.description()
                    // A Rejected error counts as NORMAL; every other error counts as TIMEOUT.
                    val responseType = if (error is ScamError.Rejected) ResponseType.NORMAL
                    else ResponseType.TIMEOUT
                    val severity = ErrorReports.severityOf(error)
                    service.trackEvent(
                        event,
                        ErrorReports.create(
                            code,
                            error.statusCode().toString(),
                            description,
                            responseType,
                            severity,
                            8
                        )
                    )
                    return TaskResult.Failure(error)
                }
                if (result is TaskResult.Error) {
                    return TaskResult.Error(result.message)
                }
                if (result !is TaskResult.Loading) {
                    throw NoWhenBranchMatchedException()
                }
                AudioTrack.getMinVolume()
                return TaskResult.Loading<Any?, Any?>()
            }
            val isSuccess = result is TaskResult.Success
            throw NullPointerException()
        }

        /**
         * Delivers a successful result to the listener of the request id.
         */
        @JvmStatic
        private fun deliverSuccess(args: Array<Any?>): Any? {
            // Any result that is not a Success, null included, is dropped without being published.
            val result = args[0] as TaskResult<*, *>?
            val requestId = args[1] as String
            val parity = 2 % 2
            if (result is TaskResult.Success) {
                val step = opaqueSeed + 41
                opaqueState = step % 128
                val stepParity = step % 2
                TaskResults.publish(requestId, result)
                val next = opaqueState + 91
                opaqueSeed = next % 128
                if (next % 2 == 0) {
                    throw NullPointerException()
                }
                return null
            }
            val next = opaqueSeed + 33
            opaqueState = next % 128
            if (next % 2 != 0) {
                val fault = 13 / 0
            }
            return null
        }

        @JvmStatic
        private fun deliverCancelled(requestId: String) {
            val parity = 2 % 2
            // A cancel goes out as a TaskResult.Error with a fixed message rather than as a
            // Failure.
            TaskResults.publish(requestId, TaskResult.Error("Operation cancelled."))
            val step = opaqueSeed + 79
            opaqueState = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
        }

        @JvmStatic
        fun reportError(location: String, throwable: Throwable) {
            val error = ScamError.Generic("An unknown error occurred.")
            TaskResults.publish(location, TaskResult.Failure(error))
            logEvent(location)
        }

        @JvmStatic
        fun logEvent(message: String) {
            Logger.debug("", message, false)
        }

        /** Route 6: the service's creation. */
        private fun createRoute(args: Array<Any?>): Any? {
            val service = args[0] as ScamDetectionService
            service.superOnCreate()
            return null
        }

        /** Route 10: the service's end. */
        private fun destroyRoute(args: Array<Any?>): Any? {
            val service = args[0] as ScamDetectionService
            service.applicationContext.resources.getString(2131953509)
            // Wait until all running scans are cancelled before the service goes away.
            runBlocking { service.cancelAll() }
            // super.onDestroy runs only after runBlocking has returned, that is after every scan
            // coroutine has been cancelled and joined; the calling thread is blocked until then.
            service.superOnDestroy()
            return null
        }

        /** Route 7: the scan request a start intent asks for; null when it names no image. */
        private fun parseRequestRoute(args: Array<Any?>): Any? {
            val intent = args[0] as Intent
            val taskId = intent.getStringExtra("EXTRA_INTERNAL_TASK_ID") ?: return null
            val imageUri = intent.getStringExtra("EXTRA_LOCAL_IMAGE_URI")
            if (imageUri.isNullOrBlank()) return null
            return ScanRequest(taskId, imageUri, emptyMap(), Uri.parse(imageUri).scheme.orEmpty())
        }

        /** Route 3: scans the local image of a task (the body is [processUri]). */
        @Suppress("UNCHECKED_CAST")
        private fun processImageRoute(args: Array<Any?>): Any? {
            // Reads indexes 2 to 6 and passes the request as both detection and item.
            // startCoroutineUninterceptedOrReturn runs the lambda on the caller's thread with the
            // given continuation and returns its result or the suspended marker.
            val service = args[0] as ScamDetectionService
            val uri = args[2] as Uri
            val taskId = args[3] as String
            val request = args[4] as ScanRequest
            val sizeInKb = args[5] as Long?
            val scan: suspend () -> Any? = { service.processUri(request, uri, taskId, request, sizeInKb) }
            return scan.startCoroutineUninterceptedOrReturn(args[6] as Continuation<Any?>)
        }

        /** Route 4: asks the backend about a task's text (the body is [processIntent]). */
        @Suppress("UNCHECKED_CAST")
        private fun runDefaultScanRoute(args: Array<Any?>): Any? {
            // Reads text, request id, item and timestamp from indexes 1 to 4 and the continuation
            // from index 5, then starts processIntent the same way processImageRoute starts
            // processUri.
            val service = args[0] as ScamDetectionService
            val run: suspend () -> Any? = {
                service.processIntent(service, args[1] as String, args[2] as String, args[3] as ScanRequest?,
                    args[4] as Long?)
            }
            return run.startCoroutineUninterceptedOrReturn(args[5] as Continuation<Any?>)
        }

        @JvmStatic
        private fun reportInvalidRequest(service: ScamDetectionService, taskId: String) {
            publishFailure(taskId, ScamError.Generic("Invalid scan request."))
            service.stopIfIdle()
        }

        /** A task that threw: a cancel publishes the cancelled result, anything else the image error. */
        @JvmStatic
        fun onFailure(taskId: String, error: Throwable) {
            // For example, an IOException thrown by the scan is published as "Failed to process
            // image: " followed by its message.
            if (error is CancellationException) {
                deliverCancelled(taskId)
            } else {
                publishImageError(taskId, error)
            }
        }

        @JvmStatic
        fun notifyPending(service: ScamDetectionService, requestId: String) {
            TaskResults.publish(requestId, TaskResult.Pending(requestId))
        }
    }
}
