package com.telteno.ucf.scamdetection.internal.service

import android.app.Service
import android.content.Context
import android.net.Uri
import common.CompletionReason
import app.common.Event
import common.EventSink
import app.common.Item
import app.common.Result2
import common.ScanOutcome
import common.ScanRequest
import common.ScanVerdict
import common.UriScanner
import common.VerdictMapper
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import app.common.abcf
import app.common.addr
import app.common.agav
import app.common.agbl
import app.common.aias

class ScamDetectionService : Service(), aias {

    private val dispatcher = Dispatchers.IO
    private val scope = CoroutineScope(dispatcher)

    private var pendingTag: String? = null
    private val jobsByKey = ConcurrentHashMap<String, Job>()
    private val counter = AtomicInteger()
    private val flagsByKey = ConcurrentHashMap<String, Boolean>()

    private suspend fun processUri(
        detection: ScanRequest,
        uri: Uri,
        type: String,
        item: Item,
        startTime: Long?
    ) {
        val tag = detection.getTag()
        val source = detection.getSource()
        val progress = agbl.MediaBrowserCompatCustomActionResultReceiver(0)
        // The observer starts before the scan so that it sees progress updates from the first one.
        val job = createJob(progress, type, source)

        // The job started for this scan is always cancelled and joined once processing ends.
        try {
            // Falls back to the service itself when no application context is available.
            val context = applicationContext ?: this
            // The cancellation check reads flagsByKey for this type on each call; a missing key
            // counts as not cancelled, because null is not true.
            val result = UriScanner.scan(
                uri,
                context,
                progress,
                { flagsByKey[type] == true },
                item
            )

            when (result) {
                is ScanOutcome.Submitted -> {
                    val headers = detection.getHeaders()
                    val response = result.response
                    val payload = fetchPayload(tag, headers, response)
                    when (payload) {
                        is Result2.Pending -> {
                            // The event sink is resolved through the reflective dispatcher.
                            val first = (Class.forName("android.app.ActivityThread")
                                .getMethod("currentApplication").invoke(null) as Context).applicationContext
                                .resources.getString(2131953503).substring(0, 2).codePointAt(0) + 467071585
                            val second = abcf.RemoteActionCompatParcelizer()
                            val third = (Class.forName("android.app.ActivityThread")
                                .getMethod("currentApplication").invoke(null) as Context).applicationContext
                                .resources.getString(2131952773).substring(0, 4).length + 141479338
                            (resolveReflective(second, arrayOf<Any?>(this), addr.IconCompatParcelizer(), first, third,
                                -1581647001, 1581647002) as EventSink)
                                .send(Event.Scan(tag = source))

                            // A pending payload is polled by the scan reference, and the polled
                            // result goes through the normal result path.
                            val task = createPoller()
                            val polled = task.poll(result.reference, source)
                            processResult(polled, type, source, item, startTime)
                        }
                        is Result2.Failure -> {
                            val event = Event.Scan(tag = source)
                            // A failure value that is not a ScanVerdict throws here, and the
                            // finally block still stops the observer.
                            val verdict = payload.value as ScanVerdict
                            val title = verdict.getTitle()
                            val description = verdict.getDescription()
                            // Any verdict other than Status.Finished is reported as a timeout.
                            val reason = if (verdict is ScanVerdict.Status.Finished) {
                                CompletionReason.NORMAL
                            } else {
                                CompletionReason.TIMEOUT
                            }
                            val severity = VerdictMapper.toSeverity(verdict)
                            dispatchEvent(
                                event,
                                VerdictMapper.buildDetails(
                                    title,
                                    verdict.getRiskLevel().toString(),
                                    description,
                                    reason,
                                    severity
                                )
                            )
                            // The failure is reported only after the details event has been
                            // dispatched.
                            reportFailure(payload, type)
                        }
                        is Result2.Error -> {
                            handleFailure(payload, type)
                        }
                        is Result2.Skipped -> Unit
                    }
                }
                is ScanOutcome.Rejected -> {
                    handleRejection(result.reason, type, job)
                }
            }
        } finally {
            // cancelAndJoin suspends until the observer coroutine has finished, so no progress
            // observation outlives this call, whether the scan was submitted, rejected or threw.
            job.cancelAndJoin()
        }
    }

    /**
     * The observer is launched in the service's own IO scope rather than the caller's, so
     * cancelling the caller does not stop it; processUri must cancel it explicitly.
     */
    private fun createJob(progress: agav<Int>, type: String, source: String): Job {
        val job = scope.launch {
            observeState(progress, type, source)
        }
        return job
    }

    companion object
}
