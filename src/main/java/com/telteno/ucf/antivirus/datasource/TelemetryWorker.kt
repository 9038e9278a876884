package com.telteno.ucf.antivirus.datasource

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import app.common.DecodeState
import app.common.DoormanService
import app.common.JsonSerializer
import app.common.JsonTypes
import app.common.LogWriter
import app.common.ReflectionCache
import app.common.StatsRepository
import java.lang.reflect.Method
import org.json.JSONException
import org.json.JSONObject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * A WorkManager Worker that uploads the current telemetry statistics.
 *
 * It works in two phases:
 * 1. **Serialization**: It fetches the current telemetry payload from the [StatsRepository]
 *    and serializes it into a JSON object.
 * 2. **Upload**: It sends the JSON object as an event via the [DoormanService].
 *
 * ## Retry Logic
 * - If serialization fails, it returns `Result.failure()`.
 * - If anything else fails, it returns `Result.retry()`, so that WorkManager runs the
 *   task again according to its backoff policy.
 *
 * @property telemetryService A lazy reference to the service that provides the telemetry payload.
 * @property scanStatsService A lazy reference to the service that sends the event.
 */
class TelemetryWorker(
    context: Context,
    workerParams: WorkerParameters,
) : CoroutineWorker(context, workerParams),
    KoinComponent {

    /**
     * Lazily injects the [StatsRepository] from the current Koin scope to allow access to
     * the application's telemetry data.
     */
    private val telemetryService: StatsRepository by inject()

    /**
     * Lazily injects the [DoormanService] from the current Koin scope to allow sending events.
     */
    private val scanStatsService: DoormanService by inject()

    /**
     * The main entry point for the worker.
     *
     * This suspending function executes the core logic for uploading telemetry data.
     *
     * @return A [Result] indicating the outcome of the operation:
     * - `success()`: The data was serialized and handed over for sending.
     * - `failure()`: JSON serialization failed.
     * - `retry()`: Any other error occurred and the task should be rescheduled.
     */
    override suspend fun doWork(): Result {
        try {
            // Ask the repository for the telemetry payload
            val telemetryRequest = telemetryService.telemetryPayload()

            // serialize it
            val jsonSerializer = JsonSerializer()
            val payloadJsonString = if (telemetryRequest == null) {
                jsonSerializer.serializeElement(JsonTypes.TELEMETRY_PAYLOAD)
            } else {
                jsonSerializer.serialize(
                    data = telemetryRequest,
                    type = telemetryRequest.javaClass
                )
            }

            val payloadJsonObject = JSONObject(payloadJsonString)

            val eventName = "av_scan_statistics"
            payloadJsonObject.toString(2)

            // send the event to the API
            scanStatsService.sendEvent(
                name = eventName,
                payload = payloadJsonObject,
                metadata = null,
                overrideSession = false
            )

            // Dispatch immediately to ensure telemetry gets sent
            scanStatsService.flush()

            return Result.success()

        } catch (e: JSONException) {
            LogWriter.LOG.logWarning(
                "",
                "Failed to serialize telemetry data",
                true
            )
            return Result.failure()

        } catch (e: Exception) {
            LogWriter.LOG.logError(
                "",
                "Failed to upload telemetry data",
                true
            )
            return Result.retry()
        }
    }

    companion object {
        /** XOR key applied to the encoded tables and keys. */
        private const val KEY = -0x4886a28970a3a608L

        private val charTable = byteArrayOf()
        private var encodedBytes: ByteArray? = null
        private val encodedShorts: ShortArray? = null
        private var seedKey = 0
        private var lengthKey = 0
        private var offsetKey = 0

        init {
            loadKeys()
        }

        internal fun loadKeys() {
            offsetKey = 980128976
            lengthKey = -1889773143
            seedKey = -257260975
            encodedBytes = byteArrayOf()
        }

        /**
         * Rebuilds an encoded string from the tables above, using helper methods that are
         * looked up through [ReflectionCache] and invoked reflectively.
         */
        private fun decodeString(shift: Short, offset: Int, seed: Int, mask: Byte, length: Int): String {
            val state = DecodeState()
            val builder = StringBuilder()
            val lengthKey = lengthKey
            var count = invokeCached(2091307998, arrayOf(length, lengthKey)) {
                ReflectionCache.resolve(
                    84, '\u0000', 6, -1267140529, false, tableString(18, 0, 0),
                    arrayOf<Class<*>>(Int::class.java, Int::class.java)
                )
            } as Int
            val extra = if (count == -1) 1 else 0
            if (extra != 0) {
                var bytes = encodedBytes
                if (bytes != null) {
                    val transformed = ByteArray(bytes.size)
                    for (i in bytes.indices) {
                        transformed[i] = invokeCached(-2015714125, arrayOf(bytes[i].toInt())) {
                            ReflectionCache.resolve(
                                72, '\u79b7', 6, 1325698850, false, tableString(0, 0, 0),
                                arrayOf<Class<*>>(Int::class.java)
                            )
                        } as Byte
                    }
                    bytes = transformed
                }
                if (bytes != null) {
                    val offsetKey = offsetKey
                    val index = invokeCached(2091307998, arrayOf(offset, offsetKey)) {
                        ReflectionCache.resolve(
                            84, '\u0000', 6, -1267140529, false, tableString(18, 0, 0),
                            arrayOf<Class<*>>(Int::class.java, Int::class.java)
                        )
                    } as Int
                    count = ((encodedBytes!![index].toLong() xor KEY).toInt().toByte() +
                        (Companion.lengthKey.toLong() xor KEY).toInt()).toByte().toInt()
                } else {
                    count = ((encodedShorts!![offset + (offsetKey.toLong() xor KEY).toInt()].toLong() xor KEY)
                        .toInt().toShort() + (Companion.lengthKey.toLong() xor KEY).toInt()).toShort().toInt()
                }
            }
            if (count > 0) {
                state.index = offset + count - 2 + (offsetKey.toLong() xor KEY).toInt() + extra
                val result = invokeCached(37538813, arrayOf(state, seed, seedKey, builder)) {
                    ReflectionCache.resolve(
                        90, '\u0000', 6, -891101076, false, tableString(19, 0, 0),
                        arrayOf<Class<*>>(Any::class.java, Int::class.java, Int::class.java, Any::class.java)
                    )
                }
                (result as StringBuilder).append(state.current)
                state.previous = state.current
                var bytes = encodedBytes
                if (bytes != null) {
                    val transformed = ByteArray(bytes.size)
                    for (i in bytes.indices) {
                        transformed[i] = (bytes[i].toLong() xor KEY).toInt().toByte()
                    }
                    bytes = transformed
                }
                val useBytes = bytes != null
                state.count = 1
                while (state.count < count) {
                    if (useBytes) {
                        val encodedByte = (encodedBytes!![state.index--].toLong() xor KEY).toInt().toByte()
                        state.current =
                            (state.previous.code + ((encodedByte + shift).toByte().toInt() xor mask.toInt())).toChar()
                    } else {
                        val encodedShort = (encodedShorts!![state.index--].toLong() xor KEY).toInt().toShort()
                        state.current =
                            (state.previous.code + ((encodedShort + shift).toShort().toInt() xor mask.toInt())).toChar()
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    state.count++
                }
            }
            return builder.toString()
        }

        /**
         * Invokes the static method cached under [key], resolving it first when it is not cached.
         * Exceptions are rethrown unwrapped when they carry a cause.
         */
        private fun invokeCached(key: Int, args: Array<out Any?>, resolve: () -> Any?): Any? {
            try {
                val method = ReflectionCache.lookup(key) ?: resolve()
                return (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        /** Builds the lookup name of a cached helper method from [charTable]. */
        private fun tableString(first: Int, offset: Short, size: Short): String {
            val table = charTable
            val last = size * 3
            var value = 122 - first * 3
            var position = 3 - offset * 4
            val bytes = ByteArray(last + 1)
            var index = -1
            while (true) {
                index++
                bytes[index] = value.toByte()
                position++
                if (index == last) {
                    return String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                }
                value = -table[position] + value
            }
        }
    }
}
