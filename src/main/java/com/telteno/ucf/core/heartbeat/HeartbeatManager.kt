/*
 * Schedules a network-constrained WorkManager job about once a day and records when it last
 * succeeded. HeartbeatManager is its own LifecycleOwner, held in STARTED, so that it can observe
 * each request's WorkInfo LiveData. Construction and reset() both call scheduleHeartbeat, which
 * enqueues a unique one-time request whose delay is derived from the stored last-heartbeat date.
 * When an observed request reaches SUCCEEDED, onHeartbeatInfo stores the clock time, publishes it
 * through dateFlow and schedules the next request, so each success queues the following one. The
 * companion also holds a routine that decodes char arrays in pairs against a character table
 * through reflectively resolved helpers.
 */
package com.telteno.ucf.core.heartbeat

import app.common.SaltSource
import android.content.Context
import android.graphics.ImageFormat
import android.graphics.PointF
import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.common.AppPreferences
import app.common.CipherState
import app.common.Clock
import app.common.DateProvider
import app.common.LogWriter
import app.common.ReflectionCache
import app.common.ValueState
import java.lang.reflect.Method
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.random.Random
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.koin.core.component.KoinComponent

/**
 * Provides dateFlow and reset() for DateProvider and supplies its own lifecycle, so the WorkInfo
 * observers depend on no activity or fragment.
 */
class HeartbeatManager(private val context: Context,
                       private val preferences: AppPreferences, private val clock: Clock):
    DateProvider, LifecycleOwner {

    /**
     * Registry owned by this instance and returned as lifecycle; LiveData delivers to observers
     * bound to it only while it is at least STARTED.
     */
    private val lifecycleRegistry: LifecycleRegistry = LifecycleRegistry(this)

    /**
     * Stays Empty until a success is observed in this instance, even if preferences already hold
     * an earlier heartbeat date.
     */
    private val dateState: MutableStateFlow<ValueState<Date>> = MutableStateFlow(
        ValueState.Empty
    )

    init {
        // Must come before scheduleHeartbeat so the observer registered there is active at once;
        // LiveData.observe requires the main thread, so construction is expected to happen there.
        lifecycleRegistry.currentState = Lifecycle.State.STARTED
        scheduleHeartbeat()
    }

    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    /**
     * Returns the same mutable flow typed as read-only, so only this class and its companion can
     * set the value.
     */
    override val dateFlow: StateFlow<ValueState<Date>>
        get() = stateFlow()

    /**
     * Clears preferences and then reschedules; if the clear removes LAST_HEART_BEAT, the new
     * request gets no initial delay, and REPLACE cancels the pending one.
     */
    override fun reset() {
        LogWriter.write("", "reset()", true)
        preferences.reset()
        scheduleHeartbeat()
    }

    private fun stateFlow(): MutableStateFlow<ValueState<Date>> {
        return dateState
    }

    /**
     * Builds a request for HeartbeatWorker that runs only with a connected network, sets a delay
     * from the last stored heartbeat, enqueues it and observes its result.
     */
    private fun scheduleHeartbeat() {
        val constraints: Constraints = Constraints.Builder().apply {
            setRequiredNetworkType(NetworkType.CONNECTED)
        }.build()
        val heartbeatBuilder = OneTimeWorkRequest.Builder(HeartbeatWorker::class.java).apply {
            setConstraints(constraints)
        }

        // With no stored date no delay is set, so the work runs as soon as the network constraint
        // is met.
        val lastBeat: Date? = preferences.getDateValue(AppPreferences.Keys.LAST_HEART_BEAT)
        lastBeat?.let {
            val diff: Long = clock.now().time - it.time
            // A negative difference means the stored date lies after the clock's now; then no
            // delay is set and the work runs as soon as it can.
            if (diff >= 0) {
                // One day after the last heartbeat, shifted by a random offset
                val delay = 86400000L - diff + randomOffsetMillis()

                LogWriter.write("", "So our delay would be $delay", true)
                // Example: last beat 20 h ago gives diff 72,000,000 and delay 14,400,000 plus an
                // offset, so 3,600,000 to 36,000,000 ms (1 to 10 h); after 30 h the base is
                // -21,600,000 and at most 0, so no delay is set.
                if (delay > 0) {
                    heartbeatBuilder.setInitialDelay(delay, TimeUnit.MILLISECONDS)
                }
            }
        }
        val heartbeat = heartbeatBuilder.build()

        // REPLACE cancels any pending request with the same unique name, so at most one heartbeat
        // is queued.
        WorkManager.getInstance(context)
            .enqueueUniqueWork(
                WORK_NAME,
                ExistingWorkPolicy.REPLACE,
                heartbeat
            )

        // The observer is tied to this manager's lifecycle, which is never moved past STARTED; a
        // replaced request ends CANCELLED, so its earlier observer never reaches the SUCCEEDED
        // branch.
        WorkManager.getInstance(context)
            .getWorkInfoByIdLiveData(heartbeat.id).observe(this) {
                onHeartbeatInfo(this, it)
            }
    }

    /**
     * Random offset in milliseconds between -3 and +6 hours.
     */
    private fun randomOffsetMillis(): Int {
        // IntRange includes both bounds, and Random.Default picks uniformly among its 32,400,001
        // values.
        return IntRange(-10800000, 21600000).random(Random.Default)
    }

    /**
     * doWork returns success straight away, so a SUCCEEDED state only tells that the network
     * constraint was met when the job ran.
     */
    class HeartbeatWorker(context: Context, params: WorkerParameters) :
        Worker(context, params), KoinComponent {

        override fun doWork(): Result {
            return Result.success()
        }
    }

    companion object {
        /**
         * All enqueues share this unique name so that each REPLACE targets the previous request.
         */
        private const val WORK_NAME = "action_heart_beat"

        private const val NAME_SEED = 3

        private val nameBytes: ByteArray? = byteArrayOf()

        /**
         * Character table read by decryptString; when null, pairs that differ are still looked up
         * in it through the table!! accesses.
         */
        private var searchChars: CharArray? = null

        private var searchChar: Char = '\u0000'

        /**
         * Runs when the companion is loaded, so searchChars and searchChar are set before
         * decryptString can read them.
         */
        init {
            initTable()
        }

        /**
         * Can be called again to reset both table fields to their initial values.
         */
        @JvmStatic
        internal fun initTable() {
            searchChars = charArrayOf()
            searchChar = '\u901a'
        }

        /**
         * Acts only on SUCCEEDED; null info and all other states, including CANCELLED from a
         * replaced request, are ignored.
         */
        private fun onHeartbeatInfo(manager: HeartbeatManager, info: WorkInfo?) {
            val state = info?.state
            if (state == WorkInfo.State.SUCCEEDED) {
                val tag = ""
                val args = arrayOf<Any?>(LogWriter, tag, "Heartbeat()", true)
                // Four values are drawn in sequence but passed in the order first, fourth, third,
                // second, so the draw order matters if these lines change.
                val first = SaltSource.next()
                val second = SaltSource.next()
                val third = SaltSource.next()
                LogWriter.dispatch(479118540, first, SaltSource.next(), args, third, second, -479118536)
                val now = manager.clock.now()
                // Stored before rescheduling so scheduleHeartbeat reads this date: diff is then
                // near 0, giving a delay of about 86,400,000 plus the offset, 21 to 30 h.
                manager.preferences.setValue(AppPreferences.Keys.LAST_HEART_BEAT, now)
                // The same Date instance is saved in preferences and published to collectors of
                // dateFlow.
                manager.stateFlow().value = ValueState.Success(now)
                manager.scheduleHeartbeat()
            }
        }

        /**
         * Decodes the first length chars of input with key and places the resulting String in
         * out[0], so out needs at least one slot. It maps the table and searchChar through a
         * reflected char helper, decodes input two chars at a time using grid positions of width
         * equal to that helper's result, then XORs every char.
         */
        private fun decryptString(length: Int, key: Byte, input: CharArray, out: Array<Any?>) {
            val state = CipherState()
            // Works on a local copy, so searchChars itself is never replaced and the mapping runs
            // again on every call.
            var table = searchChars
            if (table != null) {
                val size = table.size
                val decoded = CharArray(size)
                for (i in 0 until size) {
                    val c = table[i]
                    val converted: Char
                    try {
                        val args = arrayOf<Any?>(c.code)
                        // The helper is resolved through ReflectionCache.resolve only when the
                        // cached lookup returns null.
                        var method: Any? = ReflectionCache.lookup(-1729899271)
                        if (method == null) {
                            val nameLength = 132 - (Process.myPid() shr 22)
                            val nameKey = (19111 - TextUtils.lastIndexOf("", '0')).toChar()
                            val nameOffset = 5 - Process.getGidForName("")
                            val seed = (NAME_SEED - 3).toByte()
                            val step = seed
                            method = ReflectionCache.resolve(
                                nameLength, nameKey, nameOffset, 1346240360, false,
                                decodeName(seed.toShort(), step, (step + 1).toByte()),
                                arrayOf<Class<*>?>(Int::class.javaPrimitiveType)
                            )
                        }
                        converted = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps the helper's exceptions in
                        // InvocationTargetException; rethrowing the cause surfaces the helper's
                        // own exception.
                        throw e.cause ?: e
                    }
                    decoded[i] = converted
                }
                table = decoded
            }

            // Used as the row width of the table grid: a cell at row r and column c sits at r *
            // width + c.
            val width: Char
            try {
                val args = arrayOf<Any?>(searchChar.code)
                var method: Any? = ReflectionCache.lookup(-1729899271)
                if (method == null) {
                    val nameLength = (Process.myPid() shr 22) + 132
                    val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                    val nameKey = ((when {
                        zoomControlsTimeout < 0L -> -1
                        zoomControlsTimeout == 0L -> 0
                        else -> 1
                    }) + 19111).toChar()
                    val nameOffset = 6 - (ViewConfiguration.getJumpTapTimeout() shr 16)
                    val seed = (NAME_SEED - 3).toByte()
                    val step = seed
                    method = ReflectionCache.resolve(
                        nameLength, nameKey, nameOffset, 1346240360, false,
                        decodeName(seed.toShort(), step, (step + 1).toByte()),
                        arrayOf<Class<*>?>(Int::class.javaPrimitiveType)
                    )
                }
                width = (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            val output = CharArray(length)
            val pairEnd: Int
            // Example: length 5 gives pairEnd 4, so input[4] minus key fills output[4] and indices
            // 0 to 3 are decoded as two pairs.
            if (length % 2 != 0) {
                pairEnd = length - 1
                output[pairEnd] = (input[pairEnd].code - key).toChar()
            } else {
                pairEnd = length
            }

            // Characters are decoded in pairs against the lookup table
            if (pairEnd > 1) {
                state.index = 0
                // index advances by 2 and stops at pairEnd, which is always even, so index + 1
                // stays in range.
                while (state.index < pairEnd) {
                    state.first = input[state.index]
                    state.second = input[state.index + 1]
                    // Two identical chars skip the table, and key is subtracted from each of them.
                    if (state.first == state.second) {
                        output[state.index] = (state.first.code - key).toChar()
                        output[state.index + 1] = (state.second.code - key).toChar()
                    } else {
                        val column: Int
                        try {
                            // state is the only object handed to the helper; the branches below
                            // then read its firstRow, secondRow, firstColumn and secondColumn and
                            // compare the returned value with secondColumn.
                            val args = arrayOf<Any?>(
                                state, state, width.code, state, state, width.code, state,
                                state, width.code, state, state, width.code, state
                            )
                            var method: Any? = ReflectionCache.lookup(1890616191)
                            if (method == null) {
                                val nameLength = KeyEvent.getModifierMetaStateMask().toByte() + 13
                                val minVolume = AudioTrack.getMinVolume()
                                method = ReflectionCache.resolve(
                                    nameLength,
                                    (when {
                                        minVolume > 0.0f -> 1
                                        minVolume == 0.0f -> 0
                                        else -> -1
                                    }).toChar(),
                                    ImageFormat.getBitsPerPixel(0) + 7, -1200707346, false, "",
                                    arrayOf<Class<*>?>(
                                        Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                        Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                        Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                        Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                        Any::class.java
                                    )
                                )
                            }
                            column = (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // When the returned column equals secondColumn, a second helper supplies
                        // the first position and the second one comes from the grid.
                        if (column == state.secondColumn) {
                            val position: Int
                            try {
                                val args = arrayOf<Any?>(
                                    state, state, width.code, width.code, state, state,
                                    width.code, width.code, state, width.code, state
                                )
                                var method: Any? = ReflectionCache.lookup(-1558483678)
                                if (method == null) {
                                    val nameLength = (ViewConfiguration.getLongPressTimeout() shr 16) + 84
                                    val pointLength = PointF.length(0.0f, 0.0f)
                                    val nameKey = (when {
                                        pointLength > 0.0f -> 1
                                        pointLength == 0.0f -> 0
                                        else -> -1
                                    }).toChar()
                                    val nameOffset = (ViewConfiguration.getScrollBarSize() shr 8) + 6
                                    val seed = (NAME_SEED - 3).toByte()
                                    val step = seed
                                    method = ReflectionCache.resolve(
                                        nameLength, nameKey, nameOffset, 1808090803, false,
                                        decodeName(seed.toShort(), step, step),
                                        arrayOf<Class<*>?>(
                                            Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                            Int::class.javaPrimitiveType, Any::class.java, Any::class.java,
                                            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                                            Any::class.java, Int::class.javaPrimitiveType, Any::class.java
                                        )
                                    )
                                }
                                position = (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            // Example: width 8, secondRow 2 and secondColumn 3 give position 19.
                            val secondPosition = state.secondRow * width.code + state.secondColumn
                            output[state.index] = table!![position]
                            output[state.index + 1] = table[secondPosition]
                        } else if (state.firstRow == state.secondRow) {
                            // Moves both columns one step left with wrap-around: for width 5,
                            // column 0 becomes 4 and column 3 becomes 2; the shifted values stay
                            // in state.
                            state.firstColumn = (state.firstColumn + width.code - 1) % width.code
                            state.secondColumn = (state.secondColumn + width.code - 1) % width.code
                            val firstPosition = state.firstRow * width.code + state.firstColumn
                            val secondPosition = state.secondRow * width.code + state.secondColumn
                            output[state.index] = table!![firstPosition]
                            output[state.index + 1] = table[secondPosition]
                        } else {
                            // Rows and columns both differ, so each char takes the other's column:
                            // width 5, first (1,2) and second (3,4) give positions 9 and 17.
                            val firstPosition = state.firstRow * width.code + state.secondColumn
                            val secondPosition = state.secondRow * width.code + state.firstColumn
                            output[state.index] = table!![firstPosition]
                            output[state.index + 1] = table[secondPosition]
                        }
                    }
                    state.index += 2
                }
            }

            // The XOR covers every char, including the odd trailing one.
            for (i in 0 until length) {
                output[i] = (output[i].code xor 0x359a).toChar()
            }
            out[0] = String(output)
        }

        /**
         * Builds a string whose byte count is 1 - step * 3, so step must be 0 or below or the
         * array size is negative. Each byte after the first is the previous value minus the next
         * byte of nameBytes.
         */
        private fun decodeName(seed: Short, step: Byte, offset: Byte): String {
            val start = offset + 105
            val count = step * 3
            var value = seed * 2 + 4
            val source = nameBytes
            val result = ByteArray(1 - count)
            val last = 0 - count
            run {
                var delta: Int
                var written: Int
                var position: Int
                // Without a byte table the first byte is value minus start rather than start
                // itself.
                if (source == null) {
                    delta = start
                    written = 0
                    position = value
                } else {
                    val index = 0
                    result[index] = start.toByte()
                    written = index + 1
                    if (index == last) {
                        return@run
                    }
                    // The first delta comes from nameBytes at index seed * 2 + 4, and later ones
                    // from the indices that follow it.
                    delta = source[value].toInt()
                    position = value
                    value = start
                }
                while (true) {
                    // position is advanced before each later read, so bytes are taken from
                    // consecutive indices.
                    position++
                    val index = written
                    value += -delta
                    result[index] = value.toByte()
                    written = index + 1
                    // last equals -count, which is the final index of result, so the loop ends
                    // once the array is full.
                    if (index == last) {
                        break
                    }
                    delta = source!![position].toInt()
                }
            }
            // Each byte becomes one char with a zero high byte
            return String(CharArray(result.size) { (result[it].toInt() and 0xff).toChar() })
        }
    }
}
