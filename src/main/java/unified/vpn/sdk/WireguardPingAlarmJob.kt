/*
 * Schedules session pings with AlarmManager and runs each ping when the alarm's broadcast arrives.
 * The constructor registers the instance as a receiver for a package-scoped update action, makes
 * `pinger.onPing` re-arm the alarm after `ttl` seconds, and arms the first alarm after `delay`
 * seconds. Each alarm reaches `onReceive`, which checks or refreshes static state held in
 * reflectively resolved fields and then launches a `SessionPinger.PingTask` in the pinger's scope.
 * `stop` unregisters the receiver and cancels the last launched job. The companion object holds
 * state shared by all instances, plus helpers that rebuild class, method and field names for
 * reflective lookups.
 */
package unified.vpn.sdk

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import android.widget.Toast
import java.lang.reflect.Field
import java.lang.reflect.Method
import java.util.Random
import java.util.concurrent.TimeUnit
import androidx.core.content.ContextCompat
import app.common.DecodeState
import app.common.PingScheduler
import app.common.ReflectionCache
import app.common.SessionPinger
import app.common.SdkLogger
import kotlinx.coroutines.launch

/**
 * Acts both as the broadcast receiver for its own alarm and as the `PingScheduler` handed to
 * callers. `ttl` is the interval in seconds between pings after each completed ping, and `delay`
 * is the wait in seconds before the first one. Because the init block registers the receiver
 * against `appContext`, `stop` must be called to unregister it, or the instance stays reachable
 * from the context.
 */
class WireguardPingAlarmJob(
    private val appContext: Context,
    private val pinger: SessionPinger,
    ttl: Int,
    delay: Int
) : BroadcastReceiver(), PingScheduler {

    /**
     * Obtained once in the init block and used only by `setAlarm`.
     */
    private val alarmManager: AlarmManager

    /**
     * Everything here is static, so two instances of the job read and overwrite the same keys,
     * tables and counters.
     */
    companion object {
        // Same bit pattern as 0xb7795d768f5c59f8
        private const val TABLE_KEY = -0x4886a28970a3a608L

        /**
         * `initKeys` sets this and the other keys and tables below before any name is rebuilt.
         * `decodeName` always passes them through `xor TABLE_KEY` before using them as offsets or
         * additions.
         */
        private var tableOffset: Int = 0
        private var byteTable: ByteArray? = null
        private var lengthKey: Int = 0
        private var seedKey: Int = 0
        private var shortTable: ShortArray? = null
        private val methodNameData: ByteArray = byteArrayOf()
        private val methodNameSeed: Int = 221
        /**
         * These counter and parity pairs are only ever assigned a sum taken `% 128`, so each holds
         * a value in 0..127 after its first update.
         */
        private var decodeCounter: Int = 0
        private var decodeParity: Int = 1
        private val classNameData: ByteArray = byteArrayOf()
        private val classNameSeed: Int = 216
        private val fieldNameData: ByteArray = byteArrayOf()
        private val fieldNameSeed: Int = 3
        private var initCounter: Int = 0
        private var initParity: Int = 1
        private var flowCounter: Int = 0
        private var flowParity: Int = 1
        /**
         * Created in the companion init after `initKeys`, so the keys are already in place when
         * any logging call can run.
         */
        private val logger: SdkLogger

        /**
         * `initKeys` must run first, because every name helper below reads the keys and tables it
         * installs.
         */
        init {
            initKeys()
            logger = SdkLogger.create("WireguardPingAlarmJob")
            val step = initCounter + 15
            initParity = step % 128
            if (step % 2 == 0) {
                val zero = 42 / 0
            }
        }

        /**
         * Builds the `PendingIntent` that every alarm fires. The action is the package name plus
         * ".wireguard.update", which is the same string the init block adds to its `IntentFilter`.
         * For example, package "com.example.app" gives "com.example.app.wireguard.update".
         * `setPackage` limits delivery to this app.
         */
        private fun createUpdateIntent(context: Context): PendingIntent {
            val packageName = context.packageName
            val action = packageName + ".wireguard.update"
            val intent = Intent(action)
            intent.setPackage(context.packageName)
            // Request code 0 with the same action and package yields a matching `PendingIntent` on
            // every call. Setting an alarm with a matching `PendingIntent` replaces the one
            // already pending, so at most one ping alarm is pending at a time. `FLAG_IMMUTABLE` is
            // required on Android 12 and later, where a mutability flag must be given.
            val broadcast = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            val step = flowParity + 117
            flowCounter = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
            return broadcast
        }

        // Rebuilds a class or member name from the packed tables
        private fun decodeName(seed: Int, offset: Int, lengthCode: Int, delta: Short, mask: Byte, out: Array<Any?>) {
            val state = DecodeState()
            val builder = StringBuilder()
            val currentLengthKey = lengthKey
            var length: Int
            try {
                // Arguments are packed in parameter order: `args[0]` is `lengthCode` and `args[1]`
                // is `lengthKey`, matching the two int parameter types passed to `resolve`.
                val args = arrayOfNulls<Any>(2)
                args[1] = currentLengthKey
                args[0] = lengthCode
                var lengthMethod = ReflectionCache.lookup(2091307998)
                if (lengthMethod == null) {
                    val size = TextUtils.getOffsetAfter("", 0) + 84
                    val key = ((Process.getThreadPriority(0) + 20) shr 6).toChar()
                    val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    val count = (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 6
                    val first: Byte = 0
                    val second = (first + 1).toByte()
                    lengthMethod = ReflectionCache.resolve(size, key, count, -1267140529, false,
                            decodeMethodName(first.toShort(), second, (second - 1).toByte().toInt()),
                            arrayOf<Class<*>?>(Int::class.javaPrimitiveType, Int::class.javaPrimitiveType))
                }
                // The reflected method is static, hence the null receiver. Its boxed Int result is
                // unboxed by the cast.
                length = (lengthMethod as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                // `Method.invoke` wraps anything the target throws in an
                // `InvocationTargetException`. Rethrowing the cause surfaces the original
                // exception, and exceptions with no cause are rethrown unchanged.
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
            val fromTable: Int
            if (length == -1) {
                fromTable = 1
            } else {
                fromTable = 0
            }
            if (fromTable != 0) {
                val step = decodeCounter + 13
                decodeParity = step % 128
                if (step % 2 == 0) {
                    throw NullPointerException()
                }
                var table = byteTable
                if (table != null) {
                    val size = table.size
                    val decoded = ByteArray(size)
                    for (index in 0 until size) {
                        val entry = table[index]
                        val byteValue: Byte
                        try {
                            val args = arrayOf<Any?>(entry.toInt())
                            var byteMethod = ReflectionCache.lookup(-2015714125)
                            if (byteMethod == null) {
                                val methodSize = KeyEvent.getModifierMetaStateMask().toByte() + 73
                                val key = (TextUtils.indexOf("", "") + 31159).toChar()
                                val count = (ViewConfiguration.getKeyRepeatDelay() shr 16) + 6
                                val first: Byte = 0
                                byteMethod = ReflectionCache.resolve(methodSize, key, count, 1325698850, false,
                                        decodeMethodName(first.toShort(), (first.toInt() or 0x13).toByte(), first.toInt()),
                                        arrayOf<Class<*>?>(Int::class.javaPrimitiveType))
                            }
                            // Unboxes the returned `Byte`. A non-byte result would fail this cast
                            // with a `ClassCastException`.
                            byteValue = (byteMethod as Method).invoke(null, *args) as Byte
                        } catch (e: Throwable) {
                            val cause = e.cause
                            if (cause != null) {
                                throw cause
                            }
                            throw e
                        }
                        decoded[index] = byteValue
                    }
                    table = decoded
                }
                if (table != null) {
                    val tableStep = decodeCounter + 79
                    decodeParity = tableStep % 128
                    // The length byte is read from `byteTable`, not from the converted copy. The
                    // index comes from the same reflected two-int method as the length, here
                    // called with `offset` and `tableOffset`.
                    val rawTable = byteTable
                    val currentOffset = tableOffset
                    val tableIndex: Int
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = currentOffset
                        args[0] = offset
                        var indexMethod = ReflectionCache.lookup(2091307998)
                        if (indexMethod == null) {
                            val size = KeyEvent.normalizeMetaState(0) + 84
                            val key = TextUtils.indexOf("", "", 0).toChar()
                            val count = -16777210 - Color.rgb(0, 0, 0)
                            val first: Byte = 0
                            val second = (first + 1).toByte()
                            indexMethod = ReflectionCache.resolve(size, key, count, -1267140529, false,
                                    decodeMethodName(first.toShort(), second, (second - 1).toByte().toInt()),
                                    arrayOf<Class<*>?>(Int::class.javaPrimitiveType, Int::class.javaPrimitiveType))
                        }
                        tableIndex = (indexMethod as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                    // Both the table byte and `lengthKey` are xored with `TABLE_KEY`, truncated,
                    // added and truncated to a byte again, so the length lands in -128..127. For
                    // example, a keyed entry of 100 plus a keyed key of 50 gives 150, which wraps
                    // to -106 and produces an empty name.
                    length = ((rawTable!![tableIndex].toLong() xor TABLE_KEY).toInt().toByte()
                            + (lengthKey.toLong() xor TABLE_KEY).toInt()).toByte().toInt()
                } else {
                    // This branch runs only when `byteTable` is null. It indexes `shortTable` at
                    // `offset` plus the keyed `tableOffset` and computes the length in 16-bit
                    // arithmetic instead.
                    length = ((shortTable!![offset + (tableOffset.toLong() xor TABLE_KEY).toInt()].toLong()
                            xor TABLE_KEY).toInt().toShort()
                            + (lengthKey.toLong() xor TABLE_KEY).toInt()).toShort().toInt()
                }
            }
            // Only a positive length produces characters. Zero or negative leaves `builder` empty,
            // and `out[0]` receives that empty result.
            if (length > 0) {
                // The walk starts at the highest index and moves downward, one entry per
                // character. For example, offset 10, length 3, keyed `tableOffset` 5 and
                // `fromTable` 0 give a start index of 16. The loop then reads entries 16 and 15.
                state.index = offset + length - 2 + (tableOffset.toLong() xor TABLE_KEY).toInt() + fromTable
                val currentSeedKey = seedKey
                val firstChunk: Any?
                try {
                    val args = arrayOfNulls<Any>(4)
                    args[3] = builder
                    args[2] = currentSeedKey
                    args[1] = seed
                    args[0] = state
                    // The start method receives the state, `seed`, `seedKey` and `builder`. Its
                    // return value is cast to `StringBuilder`, and `state.current`, read straight
                    // after the call, becomes the first link of the character chain.
                    var startMethod = ReflectionCache.lookup(37538813)
                    if (startMethod == null) {
                        val complexFloat = TypedValue.complexToFloat(0)
                        val size = 90 - (if (complexFloat > 0.0f) 1 else if (complexFloat == 0.0f) 0 else -1)
                        val key = (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar()
                        val count = 6 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
                        val first: Byte = 0
                        val second: Byte = first
                        startMethod = ReflectionCache.resolve(size, key, count, -891101076, false,
                                decodeMethodName(first.toShort(), second, second.toInt()),
                                arrayOf<Class<*>?>(Any::class.java, Int::class.javaPrimitiveType,
                                        Int::class.javaPrimitiveType, Any::class.java))
                    }
                    firstChunk = (startMethod as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
                (firstChunk as StringBuilder).append(state.current)
                // From here on, each character is computed relative to `state.previous`. Seeding
                // it with the first character makes the chain start from the value the start
                // method produced.
                state.previous = state.current
                // Builds an xored copy of `byteTable`. Only whether the result is null matters
                // below: the loop reads `byteTable` directly and applies the xor per entry.
                var table = byteTable
                if (table != null) {
                    val step = decodeParity + 7
                    decodeCounter = step % 128
                    val size = table.size
                    val decoded = ByteArray(size)
                    var index = 0
                    while (index < size) {
                        decoded[index] = (table[index].toLong() xor TABLE_KEY).toInt().toByte()
                        index++
                        val loopStep = decodeCounter + 57
                        decodeParity = loopStep % 128
                    }
                    table = decoded
                }
                // `useBytes` fixes, for the whole loop, whether entries come from `byteTable` or
                // from `shortTable`.
                val useBytes: Int
                if (table != null) {
                    val step = decodeParity + 1
                    decodeCounter = step % 128
                    useBytes = 1
                } else {
                    useBytes = 0
                }
                // Position 0 is the starting character, so the loop appends `length - 1` more
                // characters, moving `state.index` down by one each time.
                state.position = 1
                while (state.position < length) {
                    if (useBytes != 0) {
                        val entry = (byteTable!![state.index--].toLong() xor TABLE_KEY).toInt().toByte()
                        // The next char code is the previous code plus `((entry + delta)`
                        // truncated to a byte, then xor `mask`). For example, previous 'a' (97),
                        // entry 3, delta 1 and mask 2 give 4 xor 2 = 6, so the next character is
                        // 103, 'g'.
                        state.current = (state.previous.code
                                + ((entry + delta).toByte().toInt() xor mask.toInt())).toChar()
                    } else {
                        val entry = (shortTable!![state.index--].toLong() xor TABLE_KEY).toInt().toShort()
                        state.current = (state.previous.code
                                + ((entry + delta).toShort().toInt() xor mask.toInt())).toChar()
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    state.position++
                }
            }
            // Written on every path that returns normally, so callers can read `out[0]` without a
            // null check on the array slot.
            out[0] = builder.toString()
        }

        /**
         * Runs once from the companion init. Assigns the integer keys and installs a non-null
         * `byteTable`, so the byte paths in `decodeName` are chosen over `shortTable`.
         */
        private fun initKeys() {
            tableOffset = -890968445
            lengthKey = -1889773089
            seedKey = 22751618
            byteTable = byteArrayOf()
        }

        /**
         * Produces an ISO-8859-1 string of `1 - 2*count` bytes. The first byte is `first*3 + 65`,
         * and each later byte is the previous value minus the next `methodNameData` entry, read
         * upward from `start*4 + 4`. With `count` 0 the result is one byte and no data is read;
         * for example, `first` 2 gives 71, "G".
         */
        private fun decodeMethodName(start: Short, first: Byte, count: Int): String {
            val doubled = count * 2
            val data = methodNameData
            var index = start * 4 + 4
            var value = first * 3 + 65
            // Only zero or negative `count` gives a valid size. `count` -1 gives a 3-byte result
            // that reads two data entries.
            val result = ByteArray(1 - doubled)
            val last = 0 - doubled
            var position = -1
            if (data == null) {
                var next = index
                next++
                position = -1
                value = -index + last
                index = next
            }
            // The loop exits only at `position == last`, so the number of data reads is exactly
            // the result length minus one.
            while (true) {
                position++
                result[position] = value.toByte()
                if (position == last) {
                    return String(result, Charsets.ISO_8859_1)
                }
                val current = data[index]
                index++
                value = -current + value
            }
        }

        /**
         * Builds a `size*8 + 4` byte ISO-8859-1 string. The first byte is `114 - first`, and each
         * later byte adds the next `fieldNameData` entry. Because `index` is bumped before each
         * read, reading starts at `start + 5`. With `size` 0, the result has 4 bytes and reads
         * entries `start+5` through `start+7`.
         */
        private fun decodeFieldName(start: Short, first: Int, size: Short, out: Array<Any?>) {
            var index = start + 4
            val scaled = size * 8
            val data = fieldNameData
            var value = 114 - first
            // `last` is one less than the array size, so the final write fills the last slot
            // exactly before returning.
            val result = ByteArray(scaled + 4)
            val last = scaled + 3
            var position: Int
            if (data == null) {
                position = 0
                value += last
            } else {
                position = 0
            }
            while (true) {
                result[position] = value.toByte()
                if (position == last) {
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                index++
                val current = data[index]
                position++
                value += current
            }
        }

        /**
         * Builds a `size*3 + 5` byte ISO-8859-1 string. The first byte is `first*8 + 111`, and
         * each later byte is the previous value minus the next `classNameData` entry minus 2, read
         * from `start + 5` upward. With `size` 0 the result has 5 bytes and reads four entries.
         */
        private fun decodeClassName(first: Byte, size: Byte, start: Short, out: Array<Any?>) {
            var index = start + 4
            val data = classNameData
            val scaled = size * 3
            var value = first * 8 + 111
            val result = ByteArray(scaled + 5)
            val last = scaled + 4
            var position = -1
            if (data == null) {
                value = value + -index - 2
                position = -1
            }
            while (true) {
                position++
                index++
                result[position] = value.toByte()
                if (position == last) {
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                // The read happens after the write, and `index` has already advanced this
                // iteration. The value for the next slot therefore uses the entry just past the
                // current one.
                value = value + -data[index] - 2
            }
        }
    }

    /**
     * Order matters here. The receiver is registered before the first alarm is armed, so the first
     * broadcast has a handler, and `onPing` is hooked before any ping can complete.
     */
    init {
        logger.debug(null, "Schedule session ping with ttl: %d", ttl)
        // `setAlarm` needs this, and it is first called from `scheduleNextPing` at the end of this
        // block.
        alarmManager = appContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intentFilter = IntentFilter()
        val packageName = appContext.packageName
        intentFilter.addAction(packageName + ".wireguard.update")
        // `RECEIVER_NOT_EXPORTED` keeps other apps from delivering the action. Together with
        // `setPackage` in `createUpdateIntent`, only this app's own broadcasts reach `onReceive`.
        ContextCompat.registerReceiver(appContext, this, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
        // After each completed ping, the next alarm is armed `ttl` seconds out. This is what keeps
        // the pings chained: each ping schedules the next.
        pinger.onPing = Runnable {
            val before = flowCounter + 89
            flowParity = before % 128
            scheduleNextPing(ttl)
            val after = flowCounter + 63
            flowParity = after % 128
        }
        // The first ping uses `delay` rather than `ttl`.
        scheduleNextPing(delay)
    }

    /**
     * Logs the interval, then arms the alarm. Because the `PendingIntent` always matches, calling
     * this again replaces any pending alarm instead of adding a second one.
     */
    private fun scheduleNextPing(seconds: Int) {
        val entry = flowCounter + 121
        flowParity = entry % 128
        logger.debug(null, "schedule next session ping in: %d seconds", seconds)
        // A fresh `PendingIntent` lookup per call. `FLAG_UPDATE_CURRENT` keeps the existing one
        // and refreshes its extras.
        setAlarm(seconds.toLong(), createUpdateIntent(appContext))
        val exit = flowParity + 45
        flowCounter = exit % 128
        if (exit % 2 != 0) {
            throw NullPointerException()
        }
    }

    /**
     * Arms an exact alarm that may fire during Doze idle, using wall-clock time from
     * `System.currentTimeMillis`.
     */
    private fun setAlarm(seconds: Long, intent: PendingIntent) {
        val step = flowParity + 15
        flowCounter = step % 128
        if (step % 2 != 0) {
            val currentTimeMillis = System.currentTimeMillis()
            val delayMillis = TimeUnit.SECONDS.toMillis(seconds)
            val marginMillis = TimeUnit.SECONDS.toMillis(10L)
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC, (delayMillis xor currentTimeMillis) + marginMillis, intent)
        } else {
            val currentTimeMillis = System.currentTimeMillis()
            val delayMillis = TimeUnit.SECONDS.toMillis(seconds)
            val marginMillis = TimeUnit.SECONDS.toMillis(10L)
            // The trigger time is now plus `seconds` minus a 10-second margin. For example, 30
            // seconds fires about 20 seconds from now. Any value under 10 gives a past time, and
            // AlarmManager delivers past-due alarms right away.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, currentTimeMillis + delayMillis - marginMillis, intent)
        }
    }

    /**
     * Runs on each alarm broadcast. It compares a stored stamp against a current clock reading. On
     * a match, it derives new state from the state already stored; otherwise, it obtains fresh
     * state from a reflected loader and stores it with new stamps. It then mixes the state once
     * more and finally launches a ping task.
     */
    override fun onReceive(context: Context, intent: Intent) {
        var targetContext: Context? = context
        val entry = flowParity + 67
        flowCounter = entry % 128
        var stampField = ReflectionCache.lookup(-1446991170)
        if (stampField == null) {
            val size = TextUtils.indexOf("", '0', 0, 0) + 73
            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
            val key = (31159 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)).toChar()
            val count = ImageFormat.getBitsPerPixel(0) + 7
            val data = fieldNameData
            val first = data[5]
            val second = data[6]
            val nameOut = arrayOfNulls<Any>(1)
            decodeFieldName(first.toShort(), (first.toInt() and 0x25).toByte().toInt(), second.toShort(), nameOut)
            stampField = ReflectionCache.resolve(size, key, count, 1629389103, false, nameOut[0] as String, null)
        }
        // `getLong(null)` reads a static field. A non-long field would throw here.
        val storedStamp = (stampField as Field).getLong(null)
        val clockSeed = 1912115175 - TextUtils.getOffsetBefore("", 0)
        val clockOffset = (ViewConfiguration.getTouchSlop() shr 8) - 1169735547
        val clockLength = -17 - View.combineMeasuredStates(0, 0)
        val clockDelta = (ViewConfiguration.getKeyRepeatDelay() shr 16).toShort()
        val clockMask = View.MeasureSpec.makeMeasureSpec(0, 0).toByte()
        val clockClassName = arrayOfNulls<Any>(1)
        // Rebuilds a class name and a method name, then calls that class's no-arg static method
        // for a Long, which gives the current stamp compared below.
        decodeName(clockSeed, clockOffset, clockLength, clockDelta, clockMask, clockClassName)
        val clockClass = Class.forName(clockClassName[0] as String)
        val readSeed = (ViewConfiguration.getPressedStateDuration() shr 16) + 1912115179
        val actionTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
        val readOffset = (if (actionTimeout < 0L) -1 else if (actionTimeout == 0L) 0 else 1) - 1169735527
        val readLength = KeyEvent.getModifierMetaStateMask().toByte() - 23
        val readDelta = TextUtils.getTrimmedLength("").toShort()
        val readMask = View.resolveSizeAndState(0, 0, 0).toByte()
        val readMethodName = arrayOfNulls<Any>(1)
        decodeName(readSeed, readOffset, readLength, readDelta, readMask, readMethodName)
        // `getDeclaredMethod` finds only methods declared on that class itself, so the method must
        // be declared there rather than inherited.
        val currentStamp = clockClass.getDeclaredMethod(readMethodName[0] as String).invoke(null) as Long
        var baseField = ReflectionCache.lookup(1199207242)
        if (baseField == null) {
            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
            val size = (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 72
            val uptime = SystemClock.uptimeMillis()
            val key = (31160 - (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1)).toChar()
            val count = Color.green(0) + 6
            val first: Byte = 42
            val second = fieldNameSeed.toByte()
            val nameOut = arrayOfNulls<Any>(1)
            decodeFieldName(first.toShort(), (first.toInt() and 0xf0).toByte().toInt(), second.toShort(), nameOut)
            baseField = ReflectionCache.resolve(size, key, count, -1885054757, false, nameOut[0] as String, null)
        }
        var state: Array<Any?>
        if (storedStamp == (currentStamp - (((baseField as Field).getLong(null) shl 53) ushr 53)) shr 11) {
            val hit = flowCounter + 105
            flowParity = hit % 128
            var stateField = ReflectionCache.lookup(390247867)
            if (stateField == null) {
                val size = 72 - Color.green(0)
                val distance = PointF.length(0.0f, 0.0f)
                val key = (31159 - (if (distance > 0.0f) 1 else if (distance == 0.0f) 0 else -1)).toChar()
                val count = (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 6
                val first = (fieldNameSeed - 3).toByte()
                val nameOut = arrayOfNulls<Any>(1)
                decodeFieldName(69, first.toInt(), first.toShort(), nameOut)
                stateField = ReflectionCache.resolve(size, key, count, -543384022, false, nameOut[0] as String, null)
            }
            // The stored four-slot array: slot 0 holds a names array, and slots 1 to 3 each hold a
            // one-element `IntArray`. A new array is built from it, so the stored one is never
            // modified.
            val cached = (stateField as Field).get(null) as Array<Any?>
            // Fresh `IntArray` slots keep later writes from reaching the stored state. Slot 0,
            // however, shares the stored names array by reference.
            state = arrayOfNulls(4)
            state[1] = IntArray(1)
            val thirdSlot = IntArray(1)
            state[2] = thirdSlot
            val fourthSlot = IntArray(1)
            state[3] = fourthSlot
            val cachedFourth = (cached[3] as IntArray)[0]
            val cachedThird = (cached[2] as IntArray)[0]
            val names = cached[0] as Array<String>?
            fourthSlot[0] = cachedFourth
            thirdSlot[0] = cachedThird
            // Random noise enters a fixed linear mix. The result is then scrambled by an xorshift
            // step with shifts 13, 17 and 5.
            val noise = Random().nextInt().inv()
            val mixed = -954463665 + (0xcfdabbf2.toInt() or noise).inv() * -783 +
                    ((noise or 0x2c22a70).inv() or 0xcf18b3a2.toInt()) * 783 + 2059267578
            // The three shifts form a standard 32-bit xorshift. For any non-zero input, the output
            // is also non-zero.
            val shiftedLeft = (mixed shl 13) xor mixed
            val shiftedRight = shiftedLeft xor (shiftedLeft ushr 17)
            (state[1] as IntArray)[0] = shiftedRight xor (shiftedRight shl 5)
            state[0] = names
            val exit = flowCounter + 31
            flowParity = exit % 128
        } else {
            if (context != null) {
                val wrapStep = flowParity + 43
                var wrapCounter = wrapStep % 128
                flowCounter = wrapCounter
                if (context is ContextWrapper) {
                    wrapCounter += 35
                    flowParity = wrapCounter % 128
                    if (wrapCounter % 2 == 0) {
                        val baseContext = context.baseContext
                        val zero = 1 / 0
                        if (baseContext != null) {
                            targetContext = context.applicationContext
                        } else {
                            targetContext = null
                        }
                    } else if (context.baseContext != null) {
                        targetContext = context.applicationContext
                    } else {
                        targetContext = null
                    }
                } else {
                    // A plain `Context` that is not a wrapper always uses its application context.
                    targetContext = context.applicationContext
                }
            }
            val checkSeed = 1912115184 - Color.green(0)
            val checkOffset = -1169735512 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
            val distance = PointF.length(0.0f, 0.0f)
            val checkLength = -23 - (if (distance > 0.0f) 1 else if (distance == 0.0f) 0 else -1)
            val checkDelta = View.MeasureSpec.getSize(0).toShort()
            val checkMask = Color.alpha(0).toByte()
            val checkClassName = arrayOfNulls<Any>(1)
            // Rebuilds a class name, then a method name on that class. The method takes one
            // `Object`, is called with this receiver, and returns an int used as the loader's
            // third argument.
            decodeName(checkSeed, checkOffset, checkLength, checkDelta, checkMask, checkClassName)
            val checkClass = Class.forName(checkClassName[0] as String)
            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
            val hashSeed = (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 1912115183
            val hashOffset = (ViewConfiguration.getTouchSlop() shr 8) - 1169735497
            val hashLength = TextUtils.getTrimmedLength("") - 23
            val complexFloat = TypedValue.complexToFloat(0)
            val hashDelta = (if (complexFloat > 0.0f) 1 else if (complexFloat == 0.0f) 0 else -1).toShort()
            val minVolume = AudioTrack.getMinVolume()
            val hashMask = (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toByte()
            val hashMethodName = arrayOfNulls<Any>(1)
            decodeName(hashSeed, hashOffset, hashLength, hashDelta, hashMask, hashMethodName)
            // `getMethod` finds only public methods, including inherited ones. The null receiver
            // requires the method to be static.
            val checkValue = checkClass.getMethod(hashMethodName[0] as String, Any::class.java).invoke(null, this) as Int
            val firstKeySeed = 1912115175 - View.MeasureSpec.getSize(0)
            val firstKeyOffset = -1169735482 - (ViewConfiguration.getFadingEdgeLength() shr 16)
            val firstDistance = PointF.length(0.0f, 0.0f)
            val firstKeyLength = 25 - (if (firstDistance > 0.0f) 1 else if (firstDistance == 0.0f) 0 else -1)
            val firstKeyDelta = (TextUtils.indexOf("", '0', 0, 0) + 1).toShort()
            val firstKeyMask = View.resolveSize(0, 0).toByte()
            val keyNames = arrayOfNulls<String>(2)
            val firstKeyName = arrayOfNulls<Any>(1)
            // Two more names are rebuilt into `keyNames`, which is passed as the loader's
            // `String[]` argument.
            decodeName(firstKeySeed, firstKeyOffset, firstKeyLength, firstKeyDelta, firstKeyMask, firstKeyName)
            keyNames[0] = firstKeyName[0] as String?
            val secondKeySeed = 1912115175 - TextUtils.indexOf("", "", 0)
            val secondKeyOffset = TextUtils.indexOf("", "") - 1169735419
            val secondKeyLength = Color.red(0) + 25
            val secondMinVolume = AudioTrack.getMinVolume()
            val secondKeyDelta = (if (secondMinVolume > 0.0f) 1 else if (secondMinVolume == 0.0f) 0 else -1).toShort()
            val secondKeyMask = (KeyEvent.getModifierMetaStateMask().toByte() + 1).toByte()
            val secondKeyName = arrayOfNulls<Any>(1)
            decodeName(secondKeySeed, secondKeyOffset, secondKeyLength, secondKeyDelta, secondKeyMask, secondKeyName)
            keyNames[1] = secondKeyName[0] as String?
            try {
                val loadArgs = arrayOfNulls<Any>(5)
                loadArgs[4] = 2059267578
                loadArgs[3] = 16
                loadArgs[2] = checkValue
                loadArgs[1] = keyNames
                loadArgs[0] = targetContext
                val classFirst: Byte = 0
                val classSecond: Byte = classFirst
                val loaderClassName = arrayOfNulls<Any>(1)
                decodeClassName(classFirst, classSecond, (classSecond - 1).toByte().toShort(), loaderClassName)
                val loaderClass = Class.forName(loaderClassName[0] as String)
                val methodFirst: Byte = 1
                val methodStart = classNameData[8]
                val loaderMethodName = arrayOfNulls<Any>(1)
                decodeClassName(methodFirst, (methodFirst - 1).toByte(), methodStart.toShort(), loaderMethodName)
                // The loader returns an `Object` array in the same four-slot layout as the stored
                // state, and it replaces `state` for the rest of the method.
                state = loaderClass.getMethod(loaderMethodName[0] as String, Context::class.java,
                        Array<String>::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType).invoke(null, *loadArgs) as Array<Any?>
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
            val loadedThird = (state[2] as IntArray)[0]
            val loadedFourth = (state[3] as IntArray)[0]
            if (targetContext != null) {
                val storeStep = flowParity + 31
                flowCounter = storeStep % 128
                var stateField = ReflectionCache.lookup(390247867)
                if (stateField == null) {
                    val size = 72 - View.MeasureSpec.getMode(0)
                    val key = (ExpandableListView.getPackedPositionType(0L) + 31159).toChar()
                    val cpuTime = Process.getElapsedCpuTime()
                    val count = 7 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1)
                    val first = (fieldNameSeed - 3).toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeFieldName(69, first.toInt(), first.toShort(), nameOut)
                    stateField = ReflectionCache.resolve(size, key, count, -543384022, false, nameOut[0] as String, null)
                }
                (stateField as Field).set(null, state)
                val nowStamp: Long
                try {
                    val nowSeed = View.getDefaultSize(0, 0) + 1912115175
                    val nowOffset = View.getDefaultSize(0, 0) - 1169735547
                    val nowLength = -17 - View.getDefaultSize(0, 0)
                    val nowDelta = (KeyEvent.getMaxKeyCode() shr 16).toShort()
                    val maxVolumeSign = AudioTrack.getMinVolume()
                    val nowMask = (if (maxVolumeSign > 0.0f) 1 else if (maxVolumeSign == 0.0f) 0 else -1).toByte()
                    val nowClassName = arrayOfNulls<Any>(1)
                    decodeName(nowSeed, nowOffset, nowLength, nowDelta, nowMask, nowClassName)
                    val nowClass = Class.forName(nowClassName[0] as String)
                    val nowMethodSeed = 1912115179 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
                    val nowMethodOffset = TextUtils.lastIndexOf("", '0', 0, 0) - 1169735525
                    val nowMethodLength = -24 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
                    val nowMethodDelta = View.combineMeasuredStates(0, 0).toShort()
                    val nowMethodMask = (ViewConfiguration.getLongPressTimeout() shr 16).toByte()
                    val nowMethodName = arrayOfNulls<Any>(1)
                    decodeName(nowMethodSeed, nowMethodOffset, nowMethodLength, nowMethodDelta, nowMethodMask, nowMethodName)
                    nowStamp = nowClass.getDeclaredMethod(nowMethodName[0] as String).invoke(null) as Long
                } catch (e: Exception) {
                    throw RuntimeException()
                }
                var baseStampField = ReflectionCache.lookup(1199207242)
                if (baseStampField == null) {
                    val size = TextUtils.indexOf("", "", 0, 0) + 72
                    val key = (31158 - ImageFormat.getBitsPerPixel(0)).toChar()
                    val count = 6 - View.MeasureSpec.makeMeasureSpec(0, 0)
                    val first: Byte = 42
                    val second = fieldNameSeed.toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeFieldName(first.toShort(), (first.toInt() and 0xf0).toByte().toInt(), second.toShort(), nameOut)
                    baseStampField = ReflectionCache.resolve(size, key, count, -1885054757, false, nameOut[0] as String, null)
                }
                (baseStampField as Field).set(null, nowStamp)
                val shiftedStamp: Long = nowStamp shr 11
                var storedStampField = ReflectionCache.lookup(-1446991170)
                if (storedStampField == null) {
                    val size = 72 - View.MeasureSpec.getSize(0)
                    val key = (31159 - (ViewConfiguration.getPressedStateDuration() shr 16)).toChar()
                    val maxVolume = AudioTrack.getMaxVolume()
                    val count = 7 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)
                    val data = fieldNameData
                    val first = data[5]
                    val second = data[6]
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeFieldName(first.toShort(), (first.toInt() and 0x25).toByte().toInt(), second.toShort(), nameOut)
                    storedStampField = ReflectionCache.resolve(size, key, count, 1629389103, false, nameOut[0] as String, null)
                }
                (storedStampField as Field).set(null, shiftedStamp)
            }
        }
        // Slots 2 and 3 come from either the stored or the loaded state, and whether they are
        // equal selects which noise source feeds the next mix.
        val third = (state[2] as IntArray)[0]
        val fourth = (state[3] as IntArray)[0]
        if (fourth == third) {
            val nextState = arrayOfNulls<Any>(4)
            nextState[1] = IntArray(1)
            val thirdSlot = IntArray(1)
            nextState[2] = thirdSlot
            val fourthSlot = IntArray(1)
            nextState[3] = fourthSlot
            val previousMix = (state[1] as IntArray)[0]
            val currentFourth = (state[3] as IntArray)[0]
            val currentThird = (state[2] as IntArray)[0]
            val names = state[0] as Array<String>?
            fourthSlot[0] = currentFourth
            thirdSlot[0] = currentThird
            // On equality, the low bits of the elapsed CPU time feed the same
            // linear-mix-then-xorshift step, added to the previous slot 1 value.
            val cpuNoise = Process.getElapsedCpuTime().toInt().inv()
            val mixed = previousMix + (853551302 + ((0xd8d645e1.toInt() or cpuNoise).inv() or 0xf3804350.toInt()) * -983
                    + ((cpuNoise or 0xf3804350.toInt()).inv() or 0x85604a1) * 983)
            val shiftedLeft = (mixed shl 13) xor mixed
            val shiftedRight = shiftedLeft xor (shiftedLeft ushr 17)
            (nextState[1] as IntArray)[0] = shiftedRight xor (shiftedRight shl 5)
            nextState[0] = names
        } else {
            val list = ArrayList<Any?>()
            val listed = state[0] as Array<String>?
            if (listed != null) {
                for (index in 0 until listed.size) {
                    list.add(listed[index])
                }
            }
            Toast.makeText(null, fourth / ((fourth - 1) * fourth % 2), 0).show()
            val nextState = arrayOfNulls<Any>(4)
            nextState[1] = IntArray(1)
            val thirdSlot = IntArray(1)
            nextState[2] = thirdSlot
            val fourthSlot = IntArray(1)
            nextState[3] = fourthSlot
            val previousMix = (state[1] as IntArray)[0]
            val currentFourth = (state[3] as IntArray)[0]
            val currentThird = (state[2] as IntArray)[0]
            val names = state[0] as Array<String>?
            fourthSlot[0] = currentFourth
            thirdSlot[0] = currentThird
            // On inequality, this instance's identity hash code feeds the mix instead.
            val identityHash = System.identityHashCode(this)
            val mixed = previousMix + (1282637893 + ((0xcdce4169.toInt() or identityHash).inv() or 0x31b816) * 336
                    + ((identityHash or 0x177b837).inv() or 0xcc884148.toInt()) * -168
                    + ((identityHash.inv() or 0x177b837).inv() or 0xcdce4169.toInt()) * 168)
            val shiftedLeft = (mixed shl 13) xor mixed
            val shiftedRight = shiftedLeft xor (shiftedLeft ushr 17)
            (nextState[1] as IntArray)[0] = shiftedRight xor (shiftedRight shl 5)
            nextState[0] = names
        }
        // Every broadcast launches a new `PingTask` and overwrites `pingJob`, so `stop` can cancel
        // only the most recently launched job.
        pinger.pingJob = pinger.scope.launch(block = SessionPinger.PingTask(pinger, null))
    }

    /**
     * Unregisters the receiver, then cancels the current ping job if there is one.
     */
    override fun stop() {
        val entry = flowParity + 25
        flowCounter = entry % 128
        logger.debug(null, "Stop pinger")
        // Unregistering a receiver that is not registered throws `IllegalArgumentException`.
        // Catching and logging it makes a second `stop` call harmless.
        try {
            appContext.unregisterReceiver(this)
            val exit = flowCounter + 63
            flowParity = exit % 128
        } catch (e: Throwable) {
            logger.error(e, "")
        }
        SessionPinger.logger.debug(null, "Stop pinger")
        // `pingJob` is null until the first broadcast has launched a task.
        val job = pinger.pingJob
        if (job != null) {
            job.cancel(null)
        }
    }
}
