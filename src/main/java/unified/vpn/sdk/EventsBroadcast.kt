/*
 * Handles a broadcast by obtaining a four-slot result array and checking that its expected and
 * actual slots agree. If they agree, it launches a session-connection action; if not, it throws.
 * Class, method and field names are built at run time by the companion's decoders and resolved
 * through ReflectionCache, which keys resolved members by integer id so repeat lookups skip
 * decoding. The result array is cached in a static field beside two clock-derived longs. It is
 * reused while the clock stays inside a 2048-unit window; otherwise a reflective checker is called
 * again and the three fields are refreshed.
 */
package unified.vpn.sdk

import android.content.BroadcastReceiver
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import app.common.CipherState
import app.common.ComponentRegistry
import app.common.ReflectionCache
import app.common.SessionInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.lang.reflect.Field
import java.lang.reflect.Method

/**
 * Holds no per-instance state besides the coroutine scope; the cached result and clock values live
 * in static fields reached by id, so every instance sees the same cache.
 */
class EventsBroadcast : BroadcastReceiver() {

    /**
     * Scope on the IO dispatcher that is never cancelled in this class, so a launched action keeps
     * running after onReceive has returned.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    /**
     * Works on a result array laid out as slot 0 names, slot 1 a mixed int, and slots 2 and 3
     * one-element int arrays holding an expected and an actual value. The array is taken from the
     * static cache or from the checker, then either starts the session action or throws.
     */
    override fun onReceive(context: Context, intent: Intent) {
        // Id -1446991170 names the static long holding the last refresh clock reading shifted
        // right by 11; the field is resolved from a decoded name only when the cache misses.
        var storedField: Any? = ReflectionCache.lookup(-1446991170)
        if (storedField == null) {
            val length = TextUtils.indexOf("", "") + 72
            val key = (31159 - KeyEvent.getDeadChar(0, 0)).toChar()
            val kind = ExpandableListView.getPackedPositionGroup(0L) + 6
            val seed = ascendingTable[24]
            val start = (seed - 1).toByte()
            val name = arrayOfNulls<Any>(1)
            decodeAscending(start.toInt(), (start.toInt() or 0x46).toByte().toInt(), (seed - 1).toByte().toInt(), name)
            storedField = ReflectionCache.resolve(length, key, kind, 1629389103, false, name[0] as String, null)
        }
        // getLong(null) reads a static field, so the resolved member must be static and
        // long-compatible or this throws.
        val storedValue = (storedField as Field).getLong(null)
        val clockKey = (63 - View.getDefaultSize(0, 0)).toByte()
        val clockLength = TextUtils.indexOf("", "") + 22
        val clockName = arrayOfNulls<Any>(1)
        decodePairCipher(charArrayOf(), clockKey, clockLength, clockName)
        // The clock class and its no-argument static method are located by decoded names on every
        // call; nothing here keeps them.
        val clock = Class.forName(clockName[0] as String)
        val minVolume = AudioTrack.getMinVolume()
        val readKey = (80 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)).toByte()
        // Thread priorities run from -20 to 19, so priority plus 20 lies in 0..39 and shifting
        // right by 6 gives 0, leaving a length of 15.
        val readLength = 15 - ((Process.getThreadPriority(0) + 20) shr 6)
        val readName = arrayOfNulls<Any>(1)
        decodePairCipher(charArrayOf(), readKey, readLength, readName)
        // A null receiver means the method must be static; its result is unboxed as a Long for the
        // window check.
        val currentValue = clock.getDeclaredMethod(readName[0] as String).invoke(null) as Long
        // Id 1199207242 names the static long holding the full clock reading taken at the last
        // refresh.
        var timeField: Any? = ReflectionCache.lookup(1199207242)
        if (timeField == null) {
            val length = TextUtils.lastIndexOf("", '0') + 73
            val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
            val key = ((if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 31160).toChar()
            val kind = (ViewConfiguration.getEdgeSlop() shr 16) + 6
            val table = ascendingTable
            val size = table[36]
            val base = table[6]
            val name = arrayOfNulls<Any>(1)
            decodeAscending(size.toInt(), (size.toInt() or 0x19).toByte().toInt(), base.toInt(), name)
            timeField = ReflectionCache.resolve(length, key, kind, -1885054757, false, name[0] as String, null)
        }
        val result: Array<Any?>
        // A cached result is reused while the stored value still matches; otherwise it is computed and stored again.
        if (storedValue == (currentValue - (((timeField as Field).getLong(null) shl 53) ushr 53)) shr 11) {
            // Id 390247867 names the static field holding the last checker result; both branches
            // resolve it with the same id and decoded name.
            var cachedField: Any? = ReflectionCache.lookup(390247867)
            if (cachedField == null) {
                val length = 72 - (ViewConfiguration.getJumpTapTimeout() shr 16)
                val key = (31159 - View.resolveSizeAndState(0, 0, 0)).toChar()
                val kind = View.getDefaultSize(0, 0) + 6
                val seed = ascendingTable[6]
                val shift = (seed - 5).toByte()
                val name = arrayOfNulls<Any>(1)
                decodeAscending(seed.toInt(), shift.toInt(), (shift.toInt() or 0x25).toByte().toInt(), name)
                cachedField = ReflectionCache.resolve(length, key, kind, -543384022, false, name[0] as String, null)
            }
            @Suppress("UNCHECKED_CAST")
            val cached = (cachedField as Field).get(null) as Array<Any?>
            result = arrayOfNulls(4)
            result[1] = IntArray(1)
            val expectedSlot = IntArray(1)
            result[2] = expectedSlot
            val actualSlot = IntArray(1)
            result[3] = actualSlot
            // Expected and actual are copied unchanged, so the later comparison gives the same
            // verdict as when the cache was filled.
            val cachedActual = (cached[3] as IntArray)[0]
            val cachedExpected = (cached[2] as IntArray)[0]
            @Suppress("UNCHECKED_CAST")
            val names = cached[0] as Array<String?>?
            actualSlot[0] = cachedActual
            expectedSlot[0] = cachedExpected
            // Slot 1 is rebuilt from the heap's current total memory truncated to an int: two
            // bit-mixed terms are summed and then passed through xor-shift steps of 13, 17 and 5.
            val memory = Runtime.getRuntime().totalMemory().toInt()
            val inverted = memory.inv()
            val mixed = (((0xd3727c92.toInt() or inverted).inv() or (memory or 0x71bf360).inv()) * 959) - 281093671 +
                    (((memory or 0xd3727c92.toInt()).inv() or (inverted or 0x71bf360).inv()) * 959) - 2137962239
            val shifted = (mixed shl 13) xor mixed
            val folded = shifted xor (shifted ushr 17)
            (result[1] as IntArray)[0] = folded xor (folded shl 5)
            result[0] = names
        } else {
            // A wrapper without a base context has no usable application context.
            val appContext: Context? = if (context is ContextWrapper && context.baseContext == null) {
                null
            } else {
                context.applicationContext
            }
            val hasherKey = (Color.rgb(0, 0, 0) + 16777300).toByte()
            val hasherLength = 16 - (ViewConfiguration.getPressedStateDuration() shr 16)
            val hasherName = arrayOfNulls<Any>(1)
            decodePairCipher(charArrayOf(), hasherKey, hasherLength, hasherName)
            // A helper class is located by a decoded name; its public one-argument static method
            // turns this receiver into an int that the checker receives as a key.
            val hasher = Class.forName(hasherName[0] as String)
            val hashKey = (Gravity.getAbsoluteGravity(0, 0) + 1).toByte()
            val hashLength = 15 - MotionEvent.axisFromString("")
            val hashName = arrayOfNulls<Any>(1)
            decodePairCipher(charArrayOf(), hashKey, hashLength, hashName)
            val receiverKey = hasher.getMethod(hashName[0] as String, Any::class.java).invoke(null, this) as Int
            val maxVolume = AudioTrack.getMaxVolume()
            val firstKey = (19 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toByte()
            val actionTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
            val firstLength = 65 - (if (actionTimeout < 0L) -1 else if (actionTimeout == 0L) 0 else 1)
            // Two decoded strings form the names array passed to the checker.
            val names = arrayOfNulls<String>(2)
            val firstName = arrayOfNulls<Any>(1)
            decodePairCipher(charArrayOf(), firstKey, firstLength, firstName)
            names[0] = firstName[0] as String
            val secondKey = (103 - TextUtils.getCapsMode("", 0, 0)).toByte()
            val secondLength = View.combineMeasuredStates(0, 0) + 64
            val secondName = arrayOfNulls<Any>(1)
            decodePairCipher(charArrayOf(), secondKey, secondLength, secondName)
            names[1] = secondName[0] as String
            // This counter step only writes receiveState; it does not affect which path runs.
            val step = receiveCounter + 1
            receiveState = step % 128
            result = try {
                // The argument order must match the getMethod parameter list below: a Context that
                // may be null, a String array, then three ints.
                val args = arrayOf<Any?>(appContext, names, receiverKey, 16, -2137962239)
                val table = descendingTable
                val classKey = table[48]
                val classShift = table[68]
                val className = arrayOfNulls<Any>(1)
                // The class name and the method name both come from decodeDescending, using table
                // bytes 48 and 68 in swapped roles.
                decodeDescending(classKey, classShift.toShort(), classKey.toInt(), className)
                val checker = Class.forName(className[0] as String)
                val methodKey = table[68]
                val methodShift = table[48]
                val methodName = arrayOfNulls<Any>(1)
                decodeDescending(methodKey, methodShift.toShort(), methodKey.toInt(), methodName)
                @Suppress("UNCHECKED_CAST")
                checker.getMethod(
                    methodName[0] as String, Context::class.java, Array<String>::class.java,
                    Int::class.java, Int::class.java, Int::class.java
                ).invoke(null, *args) as Array<Any?>
            } catch (e: Throwable) {
                // Reflection wraps the target's exceptions in an InvocationTargetException;
                // rethrowing the cause surfaces the checker's own exception, and other failures
                // are rethrown unchanged.
                throw e.cause ?: e
            }
            val resultExpected = (result[2] as IntArray)[0]
            val resultActual = (result[3] as IntArray)[0]
            // Without an application context, the fresh result serves this receive only and none
            // of the three static fields change, so the next receive calls the checker again.
            if (appContext != null) {
                var cachedField: Any? = ReflectionCache.lookup(390247867)
                if (cachedField == null) {
                    val length = 71 - Process.getGidForName("")
                    val uptime = SystemClock.elapsedRealtime()
                    val key = (31160 - (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1)).toChar()
                    val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    val kind = (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 6
                    val seed = ascendingTable[6]
                    val shift = (seed - 5).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeAscending(seed.toInt(), shift.toInt(), (shift.toInt() or 0x25).toByte().toInt(), name)
                    cachedField = ReflectionCache.resolve(length, key, kind, -543384022, false, name[0] as String, null)
                }
                (cachedField as Field).set(null, result)
                // Any failure while locating or calling the clock is replaced by a bare
                // RuntimeException with no cause or message.
                val refreshedValue: Long = try {
                    val volume = AudioTrack.getMaxVolume()
                    val refreshClockKey = (64 - (if (volume > 0.0f) 1 else if (volume == 0.0f) 0 else -1)).toByte()
                    val refreshClockLength = ExpandableListView.getPackedPositionGroup(0L) + 22
                    val refreshClockName = arrayOfNulls<Any>(1)
                    decodePairCipher(charArrayOf(), refreshClockKey, refreshClockLength, refreshClockName)
                    val refreshClock = Class.forName(refreshClockName[0] as String)
                    val refreshReadKey = (80 - (ViewConfiguration.getJumpTapTimeout() shr 16)).toByte()
                    val cpuTime = Process.getElapsedCpuTime()
                    val refreshReadLength = (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1) + 14
                    val refreshReadName = arrayOfNulls<Any>(1)
                    decodePairCipher(charArrayOf(), refreshReadKey, refreshReadLength, refreshReadName)
                    refreshClock.getDeclaredMethod(refreshReadName[0] as String).invoke(null) as Long
                } catch (e: Exception) {
                    throw RuntimeException()
                }
                var refreshedTimeField: Any? = ReflectionCache.lookup(1199207242)
                if (refreshedTimeField == null) {
                    val length = 72 - (ViewConfiguration.getPressedStateDuration() shr 16)
                    val key = (31159 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)).toChar()
                    val kind = ExpandableListView.getPackedPositionChild(0L) + 7
                    val table = ascendingTable
                    val size = table[36]
                    val base = table[6]
                    val name = arrayOfNulls<Any>(1)
                    decodeAscending(size.toInt(), (size.toInt() or 0x19).toByte().toInt(), base.toInt(), name)
                    refreshedTimeField = ReflectionCache.resolve(length, key, kind, -1885054757, false, name[0] as String, null)
                }
                (refreshedTimeField as Field).set(null, refreshedValue)
                // Storing the reading shifted right by 11 makes the next check match at once: for
                // the same t, (t - (t and 2047)) shr 11 equals t shr 11.
                val refreshedStored: Long = refreshedValue shr 11
                var refreshedStoredField: Any? = ReflectionCache.lookup(-1446991170)
                if (refreshedStoredField == null) {
                    val volume = AudioTrack.getMaxVolume()
                    val length = (if (volume > 0.0f) 1 else if (volume == 0.0f) 0 else -1) + 71
                    val key = (31159 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toChar()
                    val friction = ViewConfiguration.getScrollFriction()
                    val kind = 7 - (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1)
                    val seed = ascendingTable[24]
                    val start = (seed - 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeAscending(start.toInt(), (start.toInt() or 0x46).toByte().toInt(), (seed - 1).toByte().toInt(), name)
                    refreshedStoredField = ReflectionCache.resolve(length, key, kind, 1629389103, false, name[0] as String, null)
                }
                (refreshedStoredField as Field).set(null, refreshedStored)
                val next = receiveCounter + 115
                receiveState = next % 128
            }
        }
        val expected = (result[2] as IntArray)[0]
        val actual = (result[3] as IntArray)[0]
        // Only equal expected and actual values lead to the launch; any mismatch falls through to
        // the throw at the end.
        if (actual == expected) {
            // A fresh copy keeps names, expected and actual, and replaces slot 1 by mixing the
            // previous slot 1 with this receiver's identity hash through the same 13, 17, 5
            // xor-shift steps.
            val verified = arrayOfNulls<Any>(4)
            verified[1] = IntArray(1)
            val expectedSlot = IntArray(1)
            verified[2] = expectedSlot
            val actualSlot = IntArray(1)
            verified[3] = actualSlot
            val seed = (result[1] as IntArray)[0]
            val storedActual = (result[3] as IntArray)[0]
            val storedExpected = (result[2] as IntArray)[0]
            @Suppress("UNCHECKED_CAST")
            val names = result[0] as Array<String?>?
            actualSlot[0] = storedActual
            expectedSlot[0] = storedExpected
            val identity = System.identityHashCode(this)
            val mixed = seed + ((((identity or 0x2588dd4).inv() or 0x3150e8f9) * 56) + 571181445 +
                    (((identity.inv() or 0x3150e8f9).inv() or 0x2588dd4) * 56))
            val shifted = (mixed shl 13) xor mixed
            val folded = shifted xor (shifted ushr 17)
            (verified[1] as IntArray)[0] = folded xor (folded shl 5)
            verified[0] = names
            val counter = receiveCounter
            val first = counter + 21
            receiveState = first % 128
            val second = counter + 79
            receiveState = second % 128
            val registry = ComponentRegistry.getInstance()
            // Without a registered SessionInfo, the receive ends quietly with no action launched
            // and no exception.
            val sessionInfo = registry.resolve(SessionInfo::class.java, null) ?: return
            // The action captures the SessionInfo and this intent, so both are used after
            // onReceive has returned.
            val action = EventsBroadcastSuspendAction(sessionInfo, intent)
            // The last launch argument is derived from the verified state.
            val check = (verified[1] as IntArray)[0]
            val square = check * check - (-(1149308439 * check)).inv() - 1
            val product = -(check * 88504527)
            val combined = (square and product) + (product or square)
            val mixedCheck = (combined xor 0x8b2a65a9.toInt()) + ((0x8b2a65a9.toInt() and combined) shl 1)
            val high = mixedCheck shr 22
            val rounded = (((high or 0xfffff801.toInt()) shl 1) - (high xor 0xfffff801.toInt())) / 1024
            val selector = -((mixedCheck - ((rounded and 1) + (rounded or 1)).inv() - 1) xor
                    (((mixedCheck shr 29) - 15) / 8 + 1)) + 8
            val top = selector shr 27
            val adjust = (((top or 0xffffffc1.toInt()) shl 1) - (top xor 0xffffffc1.toInt())) / 32
            val launchMask = 25440 / ((selector and -((adjust and 1) + (adjust or 1) + 1)) * 1060)
            // launch does not wait, so onReceive returns at once while the action runs on the IO
            // dispatcher.
            scope.launch(block = action)
            return
        }
        // On mismatch, the names in slot 0 are copied in order into a list; a null slot 0 is
        // skipped.
        val collected = ArrayList<String?>()
        @Suppress("UNCHECKED_CAST")
        val stored = result[0] as Array<String?>?
        if (stored != null) {
            val step = receiveState + 89
            receiveCounter = step % 128
            for (index in stored.indices) {
                collected.add(stored[index])
            }
        }
        // The exception message carries the actual value from slot 3.
        throw RuntimeException(actual.toString())
    }

    companion object {
        /**
         * Byte tables read by the three decoders; each decoder walks its table from a computed
         * start index, adding or subtracting successive bytes.
         */
        private val steppedTable = byteArrayOf()
        private const val STEPPED_SEED = 58
        /**
         * The decoders read decodeCounter to choose branches and write decodeState, always modulo
         * 128.
         */
        private var decodeCounter = 0
        private var decodeState = 1
        private val descendingTable = byteArrayOf()
        private const val DESCENDING_SEED = 213
        private val ascendingTable = byteArrayOf()
        private const val ASCENDING_SEED = 93
        /**
         * onReceive steps these counters, reducing each new value modulo 128.
         */
        private var receiveCounter = 0
        private var receiveState = 1
        /**
         * Holds the substitution grid, read row by row, which is remapped character by character
         * through a reflective method on each decodePairCipher call. widthKey is mapped the same
         * way to give the grid width.
         */
        private var alphabet: CharArray? = charArrayOf()
        private var widthKey = '\u901f'

        // Decodes a pair-substituted string; the alphabet and its width are first mapped through a reflectively resolved method.
        private fun decodePairCipher(input: CharArray, key: Byte, length: Int, out: Array<Any?>) {
            // CipherState carries the current position, the two input characters of the pair, and
            // the row and column values filled in by the reflective locator.
            val state = CipherState()
            var table = alphabet
            // A null alphabet skips remapping and leaves table null. Pairs of differing characters
            // then reach table!! and throw a NullPointerException.
            if (table != null) {
                val size = table.size
                val mapped = CharArray(size)
                for (index in 0 until size) {
                    val entry = table[index]
                    val mappedChar = try {
                        val args = arrayOf<Any?>(entry.code)
                        // Id -1729899271 names the single-int static mapper; once resolved, it is
                        // reused for every alphabet entry and for widthKey.
                        var mapper = ReflectionCache.lookup(-1729899271)
                        if (mapper == null) {
                            val mapperLength = (ViewConfiguration.getDoubleTapTimeout() shr 16) + 132
                            val zero = PointF.length(0.0f, 0.0f)
                            val mapperKey = ((if (zero > 0.0f) 1 else if (zero == 0.0f) 0 else -1) + 19112).toChar()
                            val mapperKind = Color.alpha(0) + 6
                            val first: Byte = 0
                            val second = (first + 1).toByte()
                            mapper = ReflectionCache.resolve(
                                mapperLength, mapperKey, mapperKind, 1346240360, false,
                                decodeStepped(first.toShort(), second, (second - 1).toByte().toInt()),
                                arrayOf<Class<*>>(Int::class.java)
                            )
                        }
                        (mapper as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    mapped[index] = mappedChar
                }
                table = mapped
            }
            // The width is itself a mapped character whose code serves as the grid's column count.
            val widthEntry = widthKey
            val width = try {
                val args = arrayOf<Any?>(widthEntry.code)
                var mapper = ReflectionCache.lookup(-1729899271)
                if (mapper == null) {
                    val mapperLength = TextUtils.lastIndexOf("", '0', 0) + 133
                    val mapperKey = (ExpandableListView.getPackedPositionGroup(0L) + 19112).toChar()
                    val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                    val mapperKind = (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 7
                    val first: Byte = 0
                    val second = (first + 1).toByte()
                    mapper = ReflectionCache.resolve(
                        mapperLength, mapperKey, mapperKind, 1346240360, false,
                        decodeStepped(first.toShort(), second, (second - 1).toByte().toInt()),
                        arrayOf<Class<*>>(Int::class.java)
                    )
                }
                (mapper as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val decoded = CharArray(length)
            val pairLength: Int
            // An odd length decodes its final character alone and leaves an even prefix for the
            // pair loop. With decodeCounter at its initial 0, 0 + 95 is odd, so the last character
            // becomes its input code minus key.
            if (length % 2 != 0) {
                val step = decodeCounter + 95
                decodeState = step % 128
                if (step % 2 == 0) {
                    pairLength = length + 121
                    decoded[pairLength] = (input[pairLength].code * key).toChar()
                } else {
                    pairLength = length - 1
                    decoded[pairLength] = (input[pairLength].code - key).toChar()
                }
            } else {
                pairLength = length
            }
            // Fewer than two characters skip the pair loop, leaving only the single-character step
            // and the final xor.
            if (pairLength > 1) {
                state.position = 0
                while (state.position < pairLength) {
                    val step = decodeCounter + 51
                    decodeState = step % 128
                    // With decodeCounter at 0, 51 is odd, so the pair is read from position and
                    // position + 1.
                    if (step % 2 == 0) {
                        state.first = input[state.position]
                        state.second = input[state.position]
                    } else {
                        state.first = input[state.position]
                        state.second = input[state.position + 1]
                    }
                    // A doubled character has no two distinct grid cells, so both copies are
                    // shifted back by key instead of being looked up.
                    if (state.first == state.second) {
                        decoded[state.position] = (state.first.code - key).toChar()
                        decoded[state.position + 1] = (state.second.code - key).toChar()
                        val next = decodeCounter + 121
                        decodeState = next % 128
                    } else {
                        // Id 1890616191 names the locator, which receives the shared state and the
                        // width; its int result is compared with col2 to choose one of three grid
                        // rules.
                        val column = try {
                            val args = arrayOf<Any?>(
                                state, state, width.code, state, state, width.code, state, state,
                                width.code, state, state, width.code, state
                            )
                            var locator = ReflectionCache.lookup(1890616191)
                            if (locator == null) {
                                val minVolume = AudioTrack.getMinVolume()
                                locator = ReflectionCache.resolve(
                                    12 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
                                    (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar(),
                                    6 - (ViewConfiguration.getTouchSlop() shr 8), -1200707346, false, "",
                                    arrayOf<Class<*>>(
                                        Any::class.java, Any::class.java, Int::class.java, Any::class.java,
                                        Any::class.java, Int::class.java, Any::class.java, Any::class.java, Int::class.java,
                                        Any::class.java, Any::class.java, Int::class.java, Any::class.java
                                    )
                                )
                            }
                            (locator as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // When the locator reports col2, a second resolver computes the first
                        // index, while the second comes straight from row2 and col2.
                        if (column == state.col2) {
                            val next = decodeCounter + 53
                            decodeState = next % 128
                            val firstIndex = try {
                                val args = arrayOf<Any?>(
                                    state, state, width.code, width.code, state, state, width.code,
                                    width.code, state, width.code, state
                                )
                                var resolver = ReflectionCache.lookup(-1558483678)
                                if (resolver == null) {
                                    val zero = PointF.length(0.0f, 0.0f)
                                    val resolverLength = (if (zero > 0.0f) 1 else if (zero == 0.0f) 0 else -1) + 84
                                    val resolverKey = Color.green(0).toChar()
                                    val resolverKind = 6 - (ViewConfiguration.getPressedStateDuration() shr 16)
                                    val first: Byte = 0
                                    val second: Byte = first
                                    resolver = ReflectionCache.resolve(
                                        resolverLength, resolverKey, resolverKind, 1808090803, false,
                                        decodeStepped(first.toShort(), second, second.toInt()),
                                        arrayOf<Class<*>>(
                                            Any::class.java, Any::class.java, Int::class.java, Int::class.java,
                                            Any::class.java, Any::class.java, Int::class.java, Int::class.java, Any::class.java,
                                            Int::class.java, Any::class.java
                                        )
                                    )
                                }
                                (resolver as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val secondIndex = state.row2 * width.code + state.col2
                            decoded[state.position] = table!![firstIndex]
                            decoded[state.position + 1] = table[secondIndex]
                        } else if (state.row1 == state.row2) {
                            state.col1 = (state.col1 + width.code - 1) % width.code
                            state.col2 = (state.col2 + width.code - 1) % width.code
                            val firstIndex = state.row1 * width.code + state.col1
                            val secondIndex = state.row2 * width.code + state.col2
                            decoded[state.position] = table!![firstIndex]
                            decoded[state.position + 1] = table[secondIndex]
                        } else {
                            val firstIndex = state.row1 * width.code + state.col2
                            val secondIndex = state.row2 * width.code + state.col1
                            decoded[state.position] = table!![firstIndex]
                            decoded[state.position + 1] = table[secondIndex]
                        }
                    }
                    state.position += 2
                }
            }
            // Every character, including any left at its default, is xored with the same fixed
            // mask before the string is built.
            for (index in 0 until length) {
                decoded[index] = (decoded[index].code xor 0x359a).toChar()
            }
            out[0] = String(decoded)
        }

        /**
         * Builds count * 2 + 1 bytes: the first is base + 105, and each later one adds the next
         * table byte, starting at index offset * 2 + 4. A count of 0 returns one byte without
         * reading the table, and ISO-8859-1 maps each byte to one char.
         */
        private fun decodeStepped(count: Short, base: Byte, offset: Int): String {
            var index = offset * 2 + 4
            val last = count * 2
            var value = base + 105
            val table: ByteArray? = steppedTable
            val bytes = ByteArray(last + 1)
            var position = -1
            if (table == null) {
                value = index + last
                index++
            }
            while (true) {
                position++
                bytes[position] = value.toByte()
                if (position == last) {
                    return String(bytes, Charsets.ISO_8859_1)
                }
                value += table!![index]
                index++
            }
        }

        /**
         * Produces 44 - size * 8 bytes, starting from base + 77 and adding successive table bytes
         * from index 74 - offset. Size 0 gives 44 bytes and size 5 gives 4, while size 6 or more
         * gives a negative array size and throws.
         */
        private fun decodeAscending(size: Int, offset: Int, base: Int, out: Array<Any?>) {
            val scaled = size * 8
            var value = base + 77
            var index = 74 - offset
            val table: ByteArray? = ascendingTable
            val bytes = ByteArray(44 - scaled)
            val last = 43 - scaled
            var position = 0
            if (table == null) {
                index++
                value += last
            }
            while (true) {
                bytes[position] = value.toByte()
                if (position == last) {
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                position++
                val step = table!![index]
                index++
                value += step
            }
        }

        /**
         * Produces 81 - sizeKey * 53 bytes, so sizeKey 1 gives 28. The value starts at 99 -
         * valueKey * 17, and each step subtracts the next table byte plus 4, with the index
         * pre-incremented from 83 - indexKey * 80.
         */
        private fun decodeDescending(sizeKey: Byte, indexKey: Short, valueKey: Int, out: Array<Any?>) {
            var value = 99 - valueKey * 17
            val size = 81 - sizeKey * 53
            val table: ByteArray? = descendingTable
            var index = 83 - indexKey * 80
            val bytes = ByteArray(size)
            var position = 0
            if (table == null) {
                value = index + -value - 4
            }
            while (true) {
                val next = position + 1
                bytes[position] = value.toByte()
                if (next == size) {
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                index++
                val step = table!![index]
                position = next
                value = value + -step - 4
            }
        }
    }
}
