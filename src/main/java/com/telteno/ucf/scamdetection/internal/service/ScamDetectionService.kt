package com.telteno.ucf.scamdetection.internal.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.AudioTrack
import android.net.Uri
import android.os.Process
import android.text.TextUtils
import android.view.MotionEvent
import app.common.EventTracker
import app.common.Qualifiers
import app.common.ScamChecker
import app.common.ScamError
import app.common.ScanEvent
import app.common.ScanRequest
import app.common.SeedProvider
import app.common.SeedSource
import app.common.TaskResult
import app.common.TaskResults
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import app.common.afwo
import app.common.afyc
import app.common.agbi
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Runs scam detection tasks that are requested through start intents.
 */
class ScamDetectionService : Service(), KoinComponent {
    private var activeTaskId: String? = null
    private val scamChecker: ScamChecker by inject()
    private val eventTracker: EventTracker by inject(Qualifiers.serviceQualifier())
    private val serviceJob: CompletableJob = afyc(null)
    private val serviceScope: CoroutineScope = CoroutineScope(afwo.RemoteActionCompatParcelizer().plus(serviceJob))
    private val taskJobs = ConcurrentHashMap<String, Job>()
    private val taskCounter = AtomicInteger(0)
    private val taskFlags = ConcurrentHashMap<String, Boolean>()

    companion object {
        private var decodeKey0: Char = '\u0000'
        private var decodeKey1: Char = '\u0000'
        private var decodeKey2: Char = '\u0000'
        private var decodeKey3: Char = '\u0000'
        private var decodeKey4: Char = '\u0000'
        private var decodeKey5: Char = '\u0000'
        private var decodeKey6: Char = '\u0000'
        private var decodeKey7: Char = '\u0000'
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

        init {
            initKeys()
            val noArgs = arrayOfNulls<Any>(0)
            val firstSeed = SeedProvider.nextSeed()
            val secondSeed = SeedProvider.nextSeed()
            val thirdSeed = SeedProvider.nextSeed()
            dispatch(secondSeed, noArgs, SeedProvider.nextSeed(), firstSeed, thirdSeed, -2007226330, 2007226343)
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
            val masked = (seedMask.inv() or routeSalt).inv()
            val mixed = (routeSalt.inv() or routeKey.inv()).inv() or masked
            val combined = routeSalt or routeKey
            val sum = routeSalt + routeKey + seedFirst + -39394691 * seedFactor + -2104995841 * seedSecond
            val sumSquared = sum * sum
            val poly = routeSalt * 1773844906 - 1404835566 + routeKey * 1773844906 + masked * -613 +
                mixed * 613 + combined * 613 + 1773845519 * seedFirst +
                1055723859 * seedFactor + 1996616689 * seedSecond + sumSquared * -1450508288
            var result: Any? = null
            when (-1880913482 * routeSalt + 198443008 + -1880913482 * routeKey + -1126725195 * masked +
                1126725195 * mixed + 1126725195 * combined + -754188288 * seedFirst +
                -1529085952 * seedFactor + -319553536 * seedSecond + -289079296 * sumSquared +
                poly * poly * -778371072) {
                1 -> result = eventTrackerRoute(args)
                2 -> result = route2(args)
                3 -> result = processImageRoute(args)
                4 -> result = runDefaultScanRoute(args)
                5 -> result = publishResultRoute(args)
                6 -> result = route6(args)
                7 -> result = parseRequestRoute(args)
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
                            if (service.shouldRejectTask()) {
                                val rejectClassOffset = (Class.forName("android.app.ActivityThread")
                                    .getMethod("currentApplication").invoke(null) as Context).applicationContext
                                    .packageName.codePointAt(17) - 86
                                val rejectClassName = arrayOfNulls<Any>(1)
                                decryptString(charArrayOf(), rejectClassOffset, rejectClassName)
                                val rejectHolder = Class.forName(rejectClassName[0] as String)
                                val rejectMethodOffset = (Class.forName("android.app.ActivityThread")
                                    .getMethod("currentApplication").invoke(null) as Context).applicationContext
                                    .resources.getString(2131952435).substring(0, 8).codePointAt(1) - 98
                                val rejectMethodName = arrayOfNulls<Any>(1)
                                decryptString(charArrayOf(), rejectMethodOffset, rejectMethodName)
                                (rejectHolder.getMethod(rejectMethodName[0] as String).invoke(null) as Context)
                                    .applicationContext.resources.getString(2131953698)
                                TaskResults.publish(taskId, TaskResult.Failure(ScamError.Rejected()))
                                val rejectStep = branchState + 123
                                branchSeed = rejectStep % 128
                                val rejectParity = rejectStep % 2
                                return@handleStart
                            }
                            val imageUri = intent.getStringExtra("EXTRA_LOCAL_IMAGE_URI")
                            val requestArgs = arrayOf<Any?>(intent)
                            val requestFirst = SeedProvider.nextSeed()
                            val requestSecond = SeedProvider.nextSeed()
                            val requestThird = SeedProvider.nextSeed()
                            val request = dispatch(requestSecond, requestArgs, SeedProvider.nextSeed(),
                                requestFirst, requestThird, -871768661, 871768668) as ScanRequest?
                            val classOffset = 25 - MotionEvent.axisFromString("")
                            val className = arrayOfNulls<Any>(1)
                            decryptString(charArrayOf(), classOffset, className)
                            val holder = Class.forName(className[0] as String)
                            val methodOffset = (Class.forName("android.app.ActivityThread")
                                .getMethod("currentApplication").invoke(null) as Context).applicationContext
                                .resources.getString(2131951753).substring(0, 4).length + 14
                            val methodName = arrayOfNulls<Any>(1)
                            decryptString(charArrayOf(), methodOffset, methodName)
                            (holder.getMethod(methodName[0] as String).invoke(null) as Context).applicationContext
                            val sizeText = intent.getStringExtra("EXTRA_FILE_SIZE_IN_KB")
                            val sizeInKb: Long?
                            if (sizeText != null) {
                                sizeInKb = sizeText.toLongOrNull()
                                val sizeStep = branchState + 123
                                branchSeed = sizeStep % 128
                                val sizeParity = sizeStep % 2
                            } else {
                                sizeInKb = null
                            }
                            if (imageUri != null && request != null) {
                                val trackerArgs = arrayOf<Any?>(service)
                                val trackerMask = (Class.forName("android.app.ActivityThread")
                                    .getMethod("currentApplication").invoke(null) as Context).applicationContext
                                    .resources.getString(2131953503).substring(0, 2).codePointAt(0) + 467071585
                                val trackerSeed = SeedProvider.nextSeed()
                                val trackerFactor = (Class.forName("android.app.ActivityThread")
                                    .getMethod("currentApplication").invoke(null) as Context).applicationContext
                                    .resources.getString(2131952773).substring(0, 4).length + 141479338
                                (dispatch(trackerSeed, trackerArgs, SeedSource.nextSeed(), trackerMask,
                                    trackerFactor, -1581647001, 1581647002) as EventTracker)
                                    .track(ScanEvent.Started())
                                service.launchTask(taskId, startId) {
                                    suspendCoroutineUninterceptedOrReturn<Any?> { continuation ->
                                        accessProcessImage(service, null, Uri.parse(imageUri), taskId, request,
                                            sizeInKb, continuation)
                                    }
                                }
                                return@handleStart
                            }
                            reportInvalidRequest(service, taskId)
                            return@handleStart
                        }
                    }
                    TextUtils.lastIndexOf("", '0')
                }
                9 -> {
                    val taskId = args[0] as String
                    val error = args[1] as ScamError?
                    val zero = 2 % 2
                    val step = branchState + 119
                    branchSeed = step % 128
                    val parity = step % 2
                    val reportedError = error ?: ScamError.Generic("An unknown error occurred.")
                    val classOffset = TextUtils.getOffsetBefore("", 0) + 26
                    val className = arrayOfNulls<Any>(1)
                    decryptString(charArrayOf(), classOffset, className)
                    val holder = Class.forName(className[0] as String)
                    val methodOffset = (Process.myPid() shr 22) + 18
                    val methodName = arrayOfNulls<Any>(1)
                    decryptString(charArrayOf(), methodOffset, methodName)
                    (holder.getMethod(methodName[0] as String).invoke(null) as Context).applicationContext
                    TaskResults.publish(taskId, TaskResult.Failure(reportedError))
                    val doneStep = branchState + 73
                    branchSeed = doneStep % 128
                    val doneParity = doneStep % 2
                }
                10 -> result = route10(args)
                11 -> result = route11(args)
                12 -> result = submitTaskRoute(args)
                13 -> result = initRoute(args)
                else -> result = routeDefault(args)
            }
            return result
        }

        @JvmStatic
        fun accessResumeTask(service: ScamDetectionService, continuation: Continuation<Any?>): Any? {
            val zero = 2 % 2
            val step = branchState + 125
            branchSeed = step % 128
            val parity = step % 2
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
            return service.emitTaskUpdate(collector, firstText, secondText, continuation)
        }

        @JvmStatic
        fun accessProcessImage(
            service: ScamDetectionService,
            result: TaskResult?,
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
            val firstSeed = SeedProvider.nextSeed()
            val secondSeed = SeedProvider.nextSeed()
            val thirdSeed = SeedProvider.nextSeed()
            val routed = dispatch(secondSeed, routeArgs, SeedSource.nextSeed(), firstSeed, thirdSeed, 1689112160,
                -1689112157)
            val nextStep = branchState + 79
            branchSeed = nextStep % 128
            if (nextStep % 2 != 0) {
                throw NullPointerException()
            }
            return routed
        }

        @JvmStatic
        fun accessProcessPending(service: ScamDetectionService, continuation: Continuation<Any?>): Any? {
            val zero = 2 % 2
            val step = branchSeed + 39
            branchState = step % 128
            val parity = step % 2
            val result = service.processPending(null, null, null, null, null, continuation)
            val nextStep = branchState + 25
            branchSeed = nextStep % 128
            if (nextStep % 2 != 0) {
                (null as Any?)!!.hashCode()
                throw NullPointerException()
            }
            return result
        }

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

        @JvmStatic
        fun accessPublishResult(result: TaskResult?, taskId: String?) {
            val zero = 2 % 2
            val step = branchSeed + 9
            branchState = step % 128
            val parity = step % 2
            val routeArgs = arrayOf<Any?>(result, taskId)
            val firstSeed = SeedProvider.nextSeed()
            val secondSeed = SeedProvider.nextSeed()
            val thirdSeed = SeedProvider.nextSeed()
            dispatch(secondSeed, routeArgs, SeedProvider.nextSeed(), firstSeed, thirdSeed, 1790468135, -1790468130)
            val nextStep = branchState + 117
            branchSeed = nextStep % 128
            if (nextStep % 2 != 0) {
                val trap = 70 / 0
            }
        }

        @JvmStatic
        fun accessRunDefaultScan(service: ScamDetectionService, continuation: Continuation<Any?>): Any? {
            val zero = 2 % 2
            val step = branchSeed + 105
            branchState = step % 128
            val parity = step % 2
            val routeArgs = arrayOf<Any?>(service, null, null, null, null, continuation)
            val maskSeed = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.applicationInfo.targetSdkVersion - 432199087
            val firstSeed = SeedSource.nextSeed()
            val factorSeed = SeedSource.nextSeed()
            val routed = dispatch(firstSeed, routeArgs, SeedProvider.nextSeed(), maskSeed, factorSeed, 1298755129,
                -1298755125)
            val nextStep = branchState + 33
            branchSeed = nextStep % 128
            if (nextStep % 2 != 0) {
                val trap = 24 / 0
            }
            return routed
        }

        private fun submitTaskRoute(args: Array<Any?>): Any? {
            val service = args[0] as ScamDetectionService
            @Suppress("UNCHECKED_CAST")
            val continuation = args[1] as Continuation<Any?>
            val zero = 2 % 2
            val step = branchState + 63
            branchSeed = step % 128
            val parity = step % 2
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
            val result = service.finishTask(null, continuation)
            if (parity != 0) {
                val trap = 2 / 0
            }
            return result
        }
    }
}
