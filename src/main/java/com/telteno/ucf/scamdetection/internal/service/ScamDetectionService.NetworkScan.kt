/*
 * Submits scan requests through scanApi and follows a ScanTask's stream of updates until the task
 * is closed. observeTask collects the task's update flow. For each update it first passes the
 * outcome and request id to deliverSuccess, then hands the outcome to completeTask, which closes
 * the task according to the report's verdict. Before doing their work, submitScan and completeTask
 * each build a class name and a method name with decode, then reflectively call that static method
 * to get a Context. Both functions also update the shared opaqueState and opaqueSeed counters.
 */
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

    /**
     * Thread-safe counter that starts at zero.
     */
    private val counter = AtomicInteger()

    /**
     * ConcurrentHashMap, so any thread may use it, but it rejects null keys and null values.
     */
    private val readFlags = ConcurrentHashMap<String, Boolean>()

    /**
     * Collects the task's updates for [requestId] until the collection completes.
     */
    private suspend fun observeTask(task: ScanTask<ApiResponse<ScanReport>, ApiError>, requestId: String) {
        val parity = 2 % 2
        // Unchecked cast: a flow with a different element type would only fail with
        // ClassCastException when an update's value is used.
        val updates = task.updates() as Flow<TaskUpdate<Outcome<ApiResponse<ScanReport>, ApiError>>>
        // onEach is lazy, so nothing runs until the flow is collected below; each update is
        // delivered before completeTask can close the task.
        val handledUpdates = updates.onEach { update ->
            deliverSuccess(arrayOf(update.value, requestId))
            completeTask(update.value, task)
        }
        // The collector does nothing; all per-update work happens in onEach.
        val ignoreUpdate: suspend (Any?) -> Unit = {}
        // The value returned by the call is passed straight back, and if it is COROUTINE_SUSPENDED
        // this function suspends until the continuation is resumed.
        suspendCoroutineUninterceptedOrReturn<Any?> { continuation ->
            val collected = agas.RemoteActionCompatParcelizer(
                handledUpdates,
                ignoreUpdate as (Any?, Continuation<Unit>) -> Any?,
                continuation
            )
            // Only on suspension, opaqueSeed becomes (opaqueState + 87) % 128; for example, 50
            // gives 137, stored as 9.
            if (collected === COROUTINE_SUSPENDED) {
                val suspendedStep = opaqueState + 87
                opaqueSeed = suspendedStep % 128
                val suspendedParity = suspendedStep % 2
            }
            collected
        }
        // Continuing the example, seed 9 gives step 40, which is stored as opaqueState; an even
        // step returns normally, while an odd step throws NullPointerException.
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
        // The decode key is the app's targetSdkVersion minus 10; for example, target 34 gives key
        // 24.
        val classKey = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.applicationInfo.targetSdkVersion - 10
        val className = arrayOfNulls<Any>(1)
        decode(charArrayOf(), classKey, className)
        val contextClass = Class.forName(className[0] as String)
        // Thread priorities range from -20 to 19, so adding 20 gives 0..39 and the shift by 6 is
        // always 0, making the key 18.
        val methodKey = 18 - ((android.os.Process.getThreadPriority(0) + 20) shr 6)
        val methodName = arrayOfNulls<Any>(1)
        decode(charArrayOf(), methodKey, methodName)
        (contextClass.getMethod(methodName[0] as String).invoke(null) as Context).applicationContext
        // The response is returned only if the counter check below does not throw.
        val response = scanApi().submit(part, requestId, headers)
        val next = opaqueSeed + 119
        opaqueState = next % 128
        if (next % 2 != 0) {
            throw NullPointerException()
        }
        return response
    }

    companion object {
        private var decodeKey: Char = '\u0000'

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
            // Any pressed-state duration below 65536 shifts to 0, so the key is 26.
            val classKey = (ViewConfiguration.getPressedStateDuration() shr 16) + 26
            val className = arrayOfNulls<Any>(1)
            decode(charArrayOf(), classKey, className)
            val contextClass = Class.forName(className[0] as String)
            val methodKey = 17 - MotionEvent.axisFromString("")
            val methodName = arrayOfNulls<Any>(1)
            decode(charArrayOf(), methodKey, methodName)
            (contextClass.getMethod(methodName[0] as String).invoke(null) as Context).applicationContext
            // Failure outcomes leave the task open, so only a later successful update can close
            // it.
            if (result !is Outcome.Success) {
                return
            }
            val verdict = result.value.body.verdict
            // Completed closes the task with SUCCESS and Cancelled with CANCELLED; each returns
            // right after.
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
            // InProgress and NotStarted leave the task running for later updates; any other
            // verdict type throws NoWhenBranchMatchedException.
            if (verdict !is Verdict.InProgress && verdict !is Verdict.NotStarted) {
                throw NoWhenBranchMatchedException()
            }
        }
    }
}
