/*
 * Static entry points forward calls from outside the instance to the service's own methods:
 * processCommand, emitTaskUpdate, processPending, submitTask, finishTask and resumeTask, plus the
 * static handleStatus. Around each forwarded call, the entry point steps two shared counters,
 * branchSeed and branchState, by a fixed amount and keeps each in 0 to 127 with modulo 128. One
 * entry point reads one counter and writes the other. dispatchSuspend builds an argument array and
 * hands it to dispatch, which selects a route by index.
 */
package com.telteno.ucf.scamdetection.internal.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.ViewConfiguration
import app.common.CipherCursor
import app.common.ContainerComponent
import app.common.ContainerRegistry
import app.common.ContinuationHandle
import app.common.DependencyContainer
import app.common.DetectionEngine
import app.common.DetectionStore
import app.common.DispatchIndex
import app.common.DispatchSeed
import app.common.ReflectionCache
import app.common.ScanJob
import app.common.ScopedContainers
import app.common.ValueProvider
import java.lang.reflect.Method
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * Runs as an Android Service and is also a ContainerComponent; its companion object holds only
 * static forwarders and routes.
 */
class ScamDetectionService : Service(), ContainerComponent {

    // Members that nothing in the build calls and whose targets no piece holds.
    companion object {
        @JvmStatic
        fun runCommand(
            service: ScamDetectionService,
            intent: Intent,
            startId: Int,
            continuation: ContinuationHandle<*>
        ): Any? {
            val modBase = 2 % 2
            // Reads branchSeed and writes branchState, so the two counters feed each other: with
            // branchSeed at 120, seed is 147 and branchState becomes 19.
            val seed = branchSeed + 27
            branchState = seed % 128
            if (seed % 2 == 0) {
                service.processCommand(intent, startId, continuation)
                throw NullPointerException()
            }
            // Passes intent, startId and continuation to processCommand unchanged and returns its
            // result as is; the step after it writes back to branchSeed.
            val result = service.processCommand(intent, startId, continuation)
            val next = branchState + 9
            branchSeed = next % 128
            val parity = next % 2
            return result
        }

        @JvmStatic
        fun postStatus(status: String) {
            val modBase = 2 % 2
            val seed = branchState + 51
            branchSeed = seed % 128
            val parity = seed % 2
            // No service instance is involved here; status goes straight to handleStatus, and both
            // counter steps read branchState and write branchSeed.
            handleStatus(status)
            val next = branchState + 85
            branchSeed = next % 128
            val nextParity = next % 2
        }

        @JvmStatic
        fun dispatchSuspend(service: ScamDetectionService, continuation: ContinuationHandle<*>): Any? {
            val modBase = 2 % 2
            val seed = branchSeed + 87
            branchState = seed % 128
            val parity = seed % 2
            // Index 0 holds the service and index 1 the continuation, the order that
            // submitTaskRoute reads back.
            val args = arrayOf<Any?>(service, continuation)
            val seedValue = DispatchSeed.value()
            val index = DispatchIndex.value()
            // ActivityThread.currentApplication is static, so invoke is called with a null
            // receiver; the result is cast to Context so that the application's targetSdkVersion
            // can be read.
            val threadClass = Class.forName("android.app.ActivityThread")
            val noTypes = emptyArray<Class<*>>()
            if (parity == 0) {
                val target = (threadClass.getMethod("currentApplication", *noTypes).invoke(null) as Context)
                    .applicationContext.applicationInfo.targetSdkVersion - 487091382
                dispatch(index, args, DispatchIndex.value(), seedValue, target, 1043366305, -1043366303)
                throw NullPointerException()
            }
            val target = (threadClass.getMethod("currentApplication", *noTypes).invoke(null) as Context)
                .applicationContext.applicationInfo.targetSdkVersion - 487091382
            // dispatch receives the index, a second read of DispatchIndex, the seed, the value
            // derived from targetSdkVersion and two fixed constants; its result is returned
            // unchanged.
            val result = dispatch(index, args, DispatchIndex.value(), seedValue, target, 1043366305, -1043366303)
            val next = branchSeed + 23
            branchState = next % 128
            val nextParity = next % 2
            return result
        }

        // Routes 2 and 12 of dispatch: their targets (route2, submitTask) no piece holds.
                2 -> result = route2(args)
                12 -> result = submitTaskRoute(args)

        @JvmStatic
        fun accessResumeTask(service: ScamDetectionService, continuation: Continuation<Any?>): Any? {
            val zero = 2 % 2
            val step = branchState + 125
            branchSeed = step % 128
            val parity = step % 2
            // resumeTask receives null as its first argument; only the continuation comes from the
            // caller.
            val result = service.resumeTask(null, continuation)
            val nextStep = branchState + 53
            branchSeed = nextStep % 128
            if (nextStep % 2 != 0) {
                throw NullPointerException()
            }
            return result
        }

        @JvmStatic
        fun accessEmitTaskUpdate(
            service: ScamDetectionService,
            collector: agbi,
            firstText: String?,
            secondText: String?,
            continuation: Continuation<Any?>
        ): Any? {
            val zero = 2 % 2
            val step = branchState + 83
            branchSeed = step % 128
            if (step % 2 != 0) {
                service.emitTaskUpdate(collector, firstText, secondText, continuation)
                (null as Any?)!!.hashCode()
                throw NullPointerException()
            }
            // Collector and both texts are passed through as given, nulls included, and
            // emitTaskUpdate's result is returned directly.
            return service.emitTaskUpdate(collector, firstText, secondText, continuation)
        }

        @JvmStatic
        fun accessProcessPending(service: ScamDetectionService, continuation: Continuation<Any?>): Any? {
            val zero = 2 % 2
            val step = branchSeed + 39
            branchState = step % 128
            val parity = step % 2
            // processPending receives null for all five leading arguments; only the continuation
            // comes from the caller.
            val result = service.processPending(null, null, null, null, null, continuation)
            val nextStep = branchState + 25
            branchSeed = nextStep % 128
            if (nextStep % 2 != 0) {
                (null as Any?)!!.hashCode()
                throw NullPointerException()
            }
            return result
        }

        private fun submitTaskRoute(args: Array<Any?>): Any? {
            // The casts throw ClassCastException if the array's order differs from the one
            // dispatchSuspend builds.
            val service = args[0] as ScamDetectionService
            @Suppress("UNCHECKED_CAST")
            val continuation = args[1] as Continuation<Any?>
            val zero = 2 % 2
            val step = branchState + 63
            branchSeed = step % 128
            val parity = step % 2
            // submitTask receives nulls and 0L for its leading arguments; only the continuation
            // from args is passed on.
            val result = service.submitTask(null, null, 0L, null, continuation)
            val nextStep = branchState + 89
            branchSeed = nextStep % 128
            val nextParity = nextStep % 2
            return result
        }

        @JvmStatic
        fun accessFinishTask(service: ScamDetectionService, continuation: Continuation<Any?>): Any? {
            val zero = 2 % 2
            val step = branchState + 19
            branchSeed = step % 128
            val parity = step % 2
            // finishTask receives null first and the caller's continuation second.
            val result = service.finishTask(null, continuation)
            if (parity != 0) {
                val trap = 2 / 0
            }
            return result
        }
    }
}
