package com.telteno.ucf.scamdetection.internal.service

import android.app.Service
import android.content.Context
import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewConfiguration
import common.AnalysisPayload
import common.AnalysisResults
import common.ApiError
import common.ApiResponse
import common.ErrorMapping
import common.ErrorReports
import common.ErrorSeverity
import app.common.Outcome
import common.ResponseType
import common.ResultDispatcher
import common.ScanEvent
import common.ScanReport
import common.ScanRequest
import common.ScanTask
import common.ServiceError
import common.TaskStatus
import common.TaskUpdate
import common.Verdict
import java.lang.reflect.InvocationTargetException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onEach
import app.common.adiv
import app.common.afvf
import app.common.afxh
import app.common.agas
import app.common.agrq
import app.common.aias

class ScamDetectionService : Service(), aias {

    private lateinit var tag: String

    private lateinit var lazyDependency: adiv

    private lateinit var scope: afvf

    /**
     * Running jobs keyed by request id.
     */
    private lateinit var jobs: ConcurrentHashMap<String, afxh>

    private val counter = AtomicInteger()

    private val readFlags = ConcurrentHashMap<String, Boolean>()

    /**
     * Collects the task's updates for [requestId] until the collection completes.
     */
    private suspend fun observeTask(task: ScanTask<ApiResponse<ScanReport>, ApiError>, requestId: String) {
        val parity = 2 % 2
        val updates = task.updates() as Flow<TaskUpdate<Outcome<ApiResponse<ScanReport>, ApiError>>>
        val handledUpdates = updates.onEach { update ->
            deliverSuccess(arrayOf(update.value, requestId))
            completeTask(update.value, task)
        }
        val ignoreUpdate: suspend (Any?) -> Unit = {}
        suspendCoroutineUninterceptedOrReturn<Any?> { continuation ->
            val collected = agas.RemoteActionCompatParcelizer(
                handledUpdates,
                ignoreUpdate as (Any?, Continuation<Unit>) -> Any?,
                continuation
            )
            if (collected === COROUTINE_SUSPENDED) {
                val suspendedStep = opaqueState + 87
                opaqueSeed = suspendedStep % 128
                val suspendedParity = suspendedStep % 2
            }
            collected
        }
        val step = opaqueSeed + 31
        opaqueState = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
    }

    private suspend fun submitScan(
        requestId: String,
        headers: Map<String, String>,
        part: agrq.cOn,
    ): Outcome<ApiResponse<Unit>, out ServiceError> {
        val parity = 2 % 2
        val step = opaqueState + 71
        opaqueSeed = step % 128
        val stepParity = step % 2
        val classKey = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.applicationInfo.targetSdkVersion - 10
        val className = arrayOfNulls<Any>(1)
        decode(charArrayOf(), classKey, className)
        val contextClass = Class.forName(className[0] as String)
        val methodKey = 18 - ((android.os.Process.getThreadPriority(0) + 20) shr 6)
        val methodName = arrayOfNulls<Any>(1)
        decode(charArrayOf(), methodKey, methodName)
        (contextClass.getMethod(methodName[0] as String).invoke(null) as Context).applicationContext
        val response = scanApi().submit(part, requestId, headers)
        val next = opaqueSeed + 119
        opaqueState = next % 128
        if (next % 2 != 0) {
            throw NullPointerException()
        }
        return response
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
    private fun failRequest(error: ApiError, requestId: String, job: afxh) {
        val parity = 2 % 2
        val classKey = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.applicationInfo.targetSdkVersion - 10
        val className = arrayOfNulls<Any>(1)
        decode(charArrayOf(), classKey, className)
        val contextClass = Class.forName(className[0] as String)
        val methodKey = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.resources.getString(2131954365).substring(0, 1)
            .codePointAt(0) - 36
        val methodName = arrayOfNulls<Any>(1)
        decode(charArrayOf(), methodKey, methodName)
        (contextClass.getMethod(methodName[0] as String).invoke(null) as Context).applicationContext.resources
            .getString(2131953114)
        ResultDispatcher.deliver(requestId, Outcome.Failure<Any?, ApiError>(error))
        trackEvent(
            ScanEvent.Failed(),
            ErrorReports.create(error.code(), null, error.description(), ResponseType.TIMEOUT, ErrorSeverity.MAJOR, 10)
        )
        finishRequest(requestId)
        job.read(null)
        val next = opaqueSeed + 69
        opaqueState = next % 128
        if (next % 2 != 0) {
            val fault = 11 / 0
        }
    }

    companion object {
        private var decodeKey: Char = '\u0000'
        private var opaqueState = 0
        private var opaqueSeed = 0

        /**
         * True for HTTP errors with a 5xx status code.
         */
        @JvmStatic
        private fun isServerError(error: ApiError): Boolean {
            val parity = 2 % 2
            val step = opaqueSeed + 87
            opaqueState = step % 128
            if (step % 2 != 0) {
                val isHttp = error is ApiError.Http
                throw NullPointerException()
            }
            if (error is ApiError.Http) {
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
            val service = args[0] as ScamDetectionService
            val result = args[1] as Outcome<*, *>
            val requestKey = args[2] as String
            val target = args[3] as String
            val request = args[4] as ScanRequest
            val elapsed = args[5] as Long?
            val parity = 2 % 2
            val step = opaqueSeed + 71
            opaqueState = step % 128
            if (step % 2 == 0) {
                if (result is Outcome.Success) {
                    val response = result.value as ApiResponse<*>
                    val payload = response.body as AnalysisPayload
                    val headers = response.headers
                    payload.prepare()
                    val classKey = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                        .invoke(null) as Context).applicationContext.packageName.codePointAt(14) - 20
                    val className = arrayOfNulls<Any>(1)
                    decode(charArrayOf(), classKey, className)
                    val contextClass = Class.forName(className[0] as String)
                    val minVolume = AudioTrack.getMinVolume()
                    val methodKey = (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 18
                    val methodName = arrayOfNulls<Any>(1)
                    decode(charArrayOf(), methodKey, methodName)
                    (contextClass.getMethod(methodName[0] as String).invoke(null) as Context).applicationContext
                    return AnalysisResults.from(payload, headers)
                }
                if (result is Outcome.Failure) {
                    val next = opaqueSeed + 71
                    opaqueState = next % 128
                    val nextParity = next % 2
                    val error = result.error
                    val classKey = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                        .invoke(null) as Context).applicationContext.resources.getString(2131952531)
                        .substring(0, 7).length + 19
                    val className = arrayOfNulls<Any>(1)
                    decode(charArrayOf(), classKey, className)
                    val contextClass = Class.forName(className[0] as String)
                    val methodKey = 18 - KeyEvent.keyCodeFromString("")
                    val methodName = arrayOfNulls<Any>(1)
                    decode(charArrayOf(), methodKey, methodName)
                    (contextClass.getMethod(methodName[0] as String).invoke(null) as Context).applicationContext
                        .resources.getString(2131954210)
                    val origin = request.origin
                    val elapsedMs: Long
                    if (elapsed != null) {
                        val elapsedStep = opaqueSeed + 11
                        opaqueState = elapsedStep % 128
                        val elapsedParity = elapsedStep % 2
                        elapsedMs = elapsed
                    } else {
                        elapsedMs = 0L
                    }
                    val event: ScanEvent = ScanEvent.Finished(target = target, elapsedMs = elapsedMs, origin = origin)
                    val code = (error as ServiceError).code()
                    val description = error.description()
                    val responseType = if (error is ServiceError.Remote.Rejected) ResponseType.NORMAL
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
                    return Outcome.Failure<Any?, ApiError>(ErrorMapping.toApiError(error))
                }
                if (result is Outcome.Error) {
                    val classKey = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                        .invoke(null) as Context).applicationContext.packageName.codePointAt(7) - 73
                    val className = arrayOfNulls<Any>(1)
                    decode(charArrayOf(), classKey, className)
                    val contextClass = Class.forName(className[0] as String)
                    val methodKey = 18 - Color.blue(0)
                    val methodName = arrayOfNulls<Any>(1)
                    decode(charArrayOf(), methodKey, methodName)
                    (contextClass.getMethod(methodName[0] as String).invoke(null) as Context).applicationContext
                    return Outcome.Error(result.message)
                }
                if (result !is Outcome.Loading) {
                    throw NoWhenBranchMatchedException()
                }
                AudioTrack.getMinVolume()
                return Outcome.Loading<Any?, Any?>()
            }
            val isSuccess = result is Outcome.Success
            throw NullPointerException()
        }

        /**
         * Completes [task] according to the verdict of a successful [result].
         */
        @JvmStatic
        @Throws(
            ClassNotFoundException::class,
            IllegalAccessException::class,
            NoSuchMethodException::class,
            InvocationTargetException::class
        )
        suspend fun completeTask(
            result: Outcome<ApiResponse<ScanReport>, out ApiError>,
            task: ScanTask<ApiResponse<ScanReport>, ApiError>,
        ) {
            val parity = 2 % 2
            val step = opaqueSeed + 31
            opaqueState = step % 128
            val stepParity = step % 2
            val classKey = (ViewConfiguration.getPressedStateDuration() shr 16) + 26
            val className = arrayOfNulls<Any>(1)
            decode(charArrayOf(), classKey, className)
            val contextClass = Class.forName(className[0] as String)
            val methodKey = 17 - MotionEvent.axisFromString("")
            val methodName = arrayOfNulls<Any>(1)
            decode(charArrayOf(), methodKey, methodName)
            (contextClass.getMethod(methodName[0] as String).invoke(null) as Context).applicationContext
            if (result !is Outcome.Success) {
                return
            }
            val verdict = result.value.body.verdict
            if (verdict is Verdict.Completed) {
                task.complete(TaskStatus.SUCCESS)
                val next = opaqueSeed + 15
                opaqueState = next % 128
                val nextParity = next % 2
                return
            }
            if (verdict is Verdict.Cancelled) {
                val next = opaqueSeed + 99
                opaqueState = next % 128
                val nextParity = next % 2
                task.complete(TaskStatus.CANCELLED)
                return
            }
            if (verdict !is Verdict.InProgress && verdict !is Verdict.NotStarted) {
                throw NoWhenBranchMatchedException()
            }
        }

        /**
         * Delivers a successful result to the listener of the request id.
         */
        @JvmStatic
        private fun deliverSuccess(args: Array<Any?>): Any? {
            val result = args[0] as Outcome<*, *>?
            val requestId = args[1] as String
            val parity = 2 % 2
            if (result is Outcome.Success) {
                val step = opaqueSeed + 41
                opaqueState = step % 128
                val stepParity = step % 2
                ResultDispatcher.deliver(requestId, result)
                val next = opaqueState + 91
                opaqueSeed = next % 128
                if (next % 2 == 0) {
                    throw NullPointerException()
                }
                return null
            }
            val classKey = Gravity.getAbsoluteGravity(0, 0) + 26
            val className = arrayOfNulls<Any>(1)
            decode(charArrayOf(), classKey, className)
            val contextClass = Class.forName(className[0] as String)
            val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            val methodKey = 19 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1)
            val methodName = arrayOfNulls<Any>(1)
            decode(charArrayOf(), methodKey, methodName)
            (contextClass.getMethod(methodName[0] as String).invoke(null) as Context).applicationContext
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
            ResultDispatcher.deliver(requestId, Outcome.Error("Operation cancelled."))
            val step = opaqueSeed + 79
            opaqueState = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
        }
    }
}
