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

class ScamDetectionService : Service(), ContainerComponent {

    private var scopeId: String? = null
    private val engineProvider: ValueProvider
    private val storeProvider: ValueProvider
    private val jobs: ConcurrentHashMap<String, ScanJob>
    private val counter: AtomicInteger
    private val activeFlags: ConcurrentHashMap<String, Boolean>

    private fun engine(): DetectionEngine {
        val modBase = 2 % 2
        val seed = branchState + 99
        // Every branch counter is kept in 0..127 by the % 128, so the additions never overflow.
        branchSeed = seed % 128
        val parity = seed % 2
        // The provider value is cast unchecked, so a provider that is not bound to a
        // DetectionEngine throws ClassCastException here.
        val engine = engineProvider.get() as DetectionEngine
        val next = branchSeed + 99
        branchState = next % 128
        val nextParity = next % 2
        return engine
    }

    companion object {
        // Key material for the string decoder
        private var cipherKey0: Char = '\u0000'
        private var cipherKey1: Char = '\u0000'
        private var cipherKey2: Char = '\u0000'
        private var cipherKey3: Char = '\u0000'

        // Running counters that drive the branch checks below
        private var decodeSeed: Int = 0
        private var decodeState: Int = 0
        private var branchState: Int = 0
        private var branchSeed: Int = 0

        @JvmStatic
        fun runCommand(
            service: ScamDetectionService,
            intent: Intent,
            startId: Int,
            continuation: ContinuationHandle<*>
        ): Any? {
            val modBase = 2 % 2
            val seed = branchSeed + 27
            branchState = seed % 128
            if (seed % 2 != 0) {
                service.processCommand(intent, startId, continuation)
                throw NullPointerException()
            }
            // Returns whatever processCommand yields, so suspension results pass straight through
            // to the caller.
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
            // handleStatus is called once per status. The counter updates around it do not change
            // the status.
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
            val args = arrayOf<Any?>(service, continuation)
            val seedValue = DispatchSeed.value()
            val index = DispatchIndex.value()
            // The target SDK is read through ActivityThread.currentApplication by reflection. The
            // invoke takes null as a static call, so this needs a process whose Application
            // already exists.
            val threadClass = Class.forName("android.app.ActivityThread")
            val noTypes = emptyArray<Class<*>>()
            if (parity != 0) {
                val target = (threadClass.getMethod("currentApplication", *noTypes).invoke(null) as Context)
                    .applicationContext.applicationInfo.targetSdkVersion - 487091382
                dispatch(index, args, DispatchIndex.value(), seedValue, target, 1043366305, -1043366303)
                throw NullPointerException()
            }
            val target = (threadClass.getMethod("currentApplication", *noTypes).invoke(null) as Context)
                .applicationContext.applicationInfo.targetSdkVersion - 487091382
            // The dispatch result is handed back unchanged, including any suspended marker from
            // the continuation.
            val result = dispatch(index, args, DispatchIndex.value(), seedValue, target, 1043366305, -1043366303)
            val next = branchSeed + 23
            branchState = next % 128
            val nextParity = next % 2
            return result
        }

        /**
         * Decodes [data] two chars at a time with 16 Feistel-style rounds whose round
         * function is looked up reflectively; the first [length] chars go to out[0].
         */
        @JvmStatic
        private fun decode(data: CharArray, length: Int, out: Array<Any?>) {
            val modBase = 2 % 2
            val cursor = CipherCursor()
            val decoded = CharArray(data.size)
            cursor.index = 0
            val block = CharArray(2)
            val seed = decodeSeed + 1
            decodeState = seed % 128
            val parity = seed % 2
            while (cursor.index < data.size) {
                block[0] = data[cursor.index]
                // Data is read in pairs, so an odd data.size reads past the end on the last block
                // and throws ArrayIndexOutOfBoundsException.
                block[1] = data[cursor.index + 1]
                // The round sum starts at 58224 and drops by 40503 each round. After one round it
                // is 17721, after two -22782, so it goes negative and relies on Int wrapping.
                var sum = 58224
                var round = 0
                while (round < 16) {
                    val step = decodeSeed + 43
                    decodeState = step % 128
                    val stepParity = step % 2
                    val right = block[1]
                    val left = block[0]
                    val leftMix = (left.code + sum) xor
                            ((left.code shl 4) + ((cipherKey0.code.toLong() xor 0x56bbd39059c67922L).toInt() and 0xFFFF))
                    val leftShift = left.code ushr 5
                    val leftKey = cipherKey1
                    // The new right half comes from the reflective round function over the old
                    // right, the left mix, the shifted left and the second key. The left half is
                    // updated only after this, from the new right.
                    val newRight: Char = try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = leftKey.code
                        args[2] = leftShift
                        args[1] = leftMix
                        args[0] = right.code
                        // When get yields null, the Method is loaded with four int parameters
                        // before use. Both halves of the round use the same lookup id.
                        var method: Any? = ReflectionCache.get(1842669815)
                        if (method == null) {
                            val elapsedRealtime = SystemClock.elapsedRealtime()
                            val minVolume = AudioTrack.getMinVolume()
                            method = ReflectionCache.load(
                                (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 113,
                                ((if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 32726).toChar(),
                                TextUtils.indexOf("", "") + 6, -1526021274, false, "y",
                                arrayOf<Class<*>>(Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE)
                            )
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps anything the target throws in
                        // InvocationTargetException, so the cause is rethrown to surface the real
                        // exception. Errors with no cause are rethrown as they are.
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
                        var method: Any? = ReflectionCache.get(1842669815)
                        if (method == null) {
                            val gidOffset = android.os.Process.getGidForName("") + 115
                            val elapsedRealtime = SystemClock.elapsedRealtime()
                            method = ReflectionCache.load(
                                gidOffset,
                                (32727 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)).toChar(),
                                (ViewConfiguration.getKeyRepeatDelay() shr 16) + 6, -1526021274, false, "y",
                                arrayOf<Class<*>>(Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE)
                            )
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Same unwrapping as the left half, so both halves of a round fail the
                        // same way.
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                    block[0] = newLeft
                    // The sum changes once per round, after both halves, so the two halves in one
                    // round share the same sum.
                    sum -= 40503
                    round++
                }
                decoded[cursor.index] = block[0]
                decoded[cursor.index + 1] = block[1]
                // Advances the cursor to the next block
                try {
                    // The loop ends only because this call moves cursor.index forward. The pair
                    // writes above need each step to be two chars.
                    val args = arrayOf<Any?>(cursor, cursor)
                    var method: Any? = ReflectionCache.get(1786314714)
                    if (method == null) {
                        val sizeArg = (ViewConfiguration.getTapTimeout() shr 16) + 72
                        val charArg = ((ViewConfiguration.getScrollBarSize() shr 8) + 31159).toChar()
                        val offsetArg = TextUtils.indexOf("", "", 0, 0) + 6
                        val first: Byte = 0
                        val second: Byte = first
                        method = ReflectionCache.load(
                            sizeArg, charArg, offsetArg, -1566124981, false,
                            buildName(first.toInt(), second.toShort(), second.toInt()),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    // Same unwrapping for the cursor step; a failure here ends the decode with no
                    // output written.
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
            }
            // Only the first length chars are kept, so any padding char goes away: a 6-char data
            // with length 5 gives a 5-char string. A length above data.size throws.
            out[0] = String(decoded, 0, length)
        }

        @JvmStatic
        private fun resolveContainer(args: Array<Any?>): Any {
            val service = args[0] as ScamDetectionService
            val modBase = 2 % 2
            val seed = branchSeed + 73
            branchState = seed % 128
            val parity = seed % 2
            val id = service.scopeId
            // A scoped container is used only when scopeId is set and ScopedContainers has an
            // entry for it. Otherwise the global one is used.
            if (id != null) {
                val scoped: DependencyContainer? = ScopedContainers.find(id)
                if (scoped != null) {
                    return scoped
                }
            }
            // With no scoped match and no started global container, resolution fails with
            // IllegalStateException instead of returning null.
            val container: DependencyContainer = ContainerRegistry.container
                ?: throw IllegalStateException("KoinApplication has not been started")
            val next = branchState + 5
            branchSeed = next % 128
            if (next % 2 == 0) {
                val crash = 21 / 0
            }
            return container
        }

        @JvmStatic
        private fun resolveStore(args: Array<Any?>): Any {
            val service = args[0] as ScamDetectionService
            val modBase = 2 % 2
            val seed = branchSeed + 9
            branchState = seed % 128
            val parity = seed % 2
            // Whatever the provider returns is cast to DetectionStore. A value of any other type
            // throws ClassCastException.
            val value = service.storeProvider.get()
            val store: DetectionStore
            if (parity != 0) {
                store = value as DetectionStore
                val crash = 85 / 0
            } else {
                store = value as DetectionStore
            }
            val next = branchState + 15
            branchSeed = next % 128
            val nextParity = next % 2
            return store
        }
    }
}
