/*
 * A WorkManager periodic job that deletes old SMS metadata through a CleanupUseCase. schedule
 * enqueues one unique daily request whose first run starts at the next local midnight, and it
 * stores a Koin id in the input data. When the worker runs, getKoin uses that id to choose a Koin
 * instance. The lazily resolved use case is drawn from that instance through
 * CleanupUseCaseProvider. doWork reads a threshold and the stored metadata, asks the use case to
 * delete old entries, and reports failure when the deletion outcome has no value or when any
 * exception is thrown.
 */
package com.telteno.ucf.smsprotection.internal.worker

import android.content.Context
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import app.common.AppLogger
import app.common.CipherState
import app.common.CleanupUseCase
import app.common.KoinRegistry
import app.common.Outcomes
import app.common.ReflectionCache
import com.telteno.ucf.smsprotection.data.SmsMetaData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.context.GlobalContext
import org.koin.mp.KoinPlatformTools
import java.lang.reflect.Method
import java.time.Duration
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.concurrent.TimeUnit

internal class SmsMetadataCleanupWorker(
    appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params), KoinComponent {

    /**
     * Resolved only on first access, so getKoin, and with it the input data, is consulted only
     * when doWork first touches the use case. The provider takes the root scope of that Koin,
     * since this worker is not a scope component.
     */
    private val cleanupUseCase: CleanupUseCase by lazy(KoinPlatformTools.defaultLazyMode(), CleanupUseCaseProvider(this))

    // Uses the Koin instance registered for the id passed in the input data, or the global one.
    override fun getKoin(): Koin {
        val koinId = inputData.getString("koin_id")
        // GlobalContext.get() throws when no global Koin has been started, so an unknown id with
        // no global context makes the lazy lookup throw inside doWork, which turns it into
        // Result.failure().
        return KoinRegistry.get(koinId) ?: GlobalContext.get()
    }

    override suspend fun doWork(): Result {
        // The whole body runs on Dispatchers.IO. return@withContext leaves this block early with
        // the given Result, which doWork then returns.
        return withContext(Dispatchers.IO) {
            try {
                // The threshold is read first and passed unchanged to deleteOldMetaData together
                // with the loaded list.
                val threshold = cleanupUseCase.cleanupThreshold()
                val metaData: List<SmsMetaData>? = cleanupUseCase.loadMetaData()
                // A null or empty list counts as success, and deleteOldMetaData is not called at
                // all.
                if (metaData.isNullOrEmpty()) {
                    return@withContext Result.success()
                }
                // Only a missing value counts as failure. Any count, including 0, is success. A
                // value that is not an Int makes the cast throw, and the catch below reports that
                // as failure.
                val deletedCount = Outcomes.valueOrNull(cleanupUseCase.deleteOldMetaData(threshold, metaData)) as Int?
                if (deletedCount == null) {
                    AppLogger.log("", "Cleanup worker: Failed to delete old scam messages")
                    return@withContext Result.failure()
                }
                Result.success()
            } catch (e: Exception) {
                // Every Exception, including Koin resolution errors, ends as failure without being
                // logged.
                Result.failure()
            }
        }
    }

    companion object {
        private const val STRING_KEY = 8852148852084068009L
        private val NAME_TABLE = byteArrayOf()

        // Schedules the cleanup to run daily, starting at the next midnight.
        fun schedule(context: Context, koinId: String?) {
            val workManager = WorkManager.getInstance(context)
            // The first run is aligned to the next local midnight, and later runs follow at the
            // period set below.
            val initialDelay = millisUntilMidnight()
            val inputData = Data.Builder()
                .putString("koin_id", koinId)
                .build()
            // A one-day repeat interval with a one-hour flex, so WorkManager may run each day's
            // job anywhere in the last hour of that day's period.
            val request = PeriodicWorkRequest.Builder(
                SmsMetadataCleanupWorker::class.java,
                1, TimeUnit.DAYS,
                1, TimeUnit.HOURS
            )
                .setInputData(inputData)
                .setInitialDelay(initialDelay, TimeUnit.MILLISECONDS)
                .addTag("SMS_METADATA_CLEANUP_WORKER_TAG")
                .build()
            // The unique name together with UPDATE means a repeated call to schedule updates the
            // existing periodic work, for example with a new Koin id or delay, instead of adding a
            // second job.
            workManager.enqueueUniquePeriodicWork(
                "SMS_METADATA_CLEANUP_WORKER_TAG",
                ExistingPeriodicWorkPolicy.UPDATE,
                request
            )
        }

        private fun millisUntilMidnight(): Long {
            val now = ZonedDateTime.now(ZoneId.systemDefault())
            val today = now.toLocalDate()
            // The comparison is false only at exactly 00:00:00.000, which gives a delay of 0. At
            // any other time the target is tomorrow. Example: at 22:30 the target is the next day
            // at 00:00, which is 1.5 h or 5,400,000 ms away.
            val days = if (now.toLocalTime().isAfter(LocalTime.MIDNIGHT)) 1L else 0L
            // atStartOfDay with a zone gives the first valid time of that day, even when a
            // daylight-saving change skips midnight.
            val nextMidnight = today.plusDays(days).atStartOfDay(ZoneId.systemDefault())
            // Duration.between on two zoned times uses their instants, so an offset change before
            // midnight is counted in the delay.
            return Duration.between(now, nextMidnight).toMillis()
        }

        // Decodes an obfuscated string constant into out[0].
        private fun decryptString(seed: Int, encrypted: CharArray, out: Array<Any?>) {
            val state = CipherState()
            val chars = CipherState.prepare(STRING_KEY xor 0x4677c06f989a8482L, encrypted, seed)
            state.index = 4
            while (state.index < chars.size) {
                state.offset = state.index - 4
                val position = state.index
                val mixed = (chars[state.index].code xor chars[state.index % 4].code).toLong()
                val offset = state.offset.toLong()
                val key = STRING_KEY
                try {
                    val args = arrayOfNulls<Any>(3)
                    args[2] = key
                    args[1] = offset
                    args[0] = mixed
                    var method: Any? = ReflectionCache.lookup(-244206940)
                    if (method == null) {
                        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        method = ReflectionCache.resolve(
                            (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 6,
                            (TextUtils.indexOf("", "", 0) + 39498).toChar(),
                            globalActionKeyTimeout.compareTo(0L) + 5,
                            967809333,
                            false,
                            "",
                            arrayOf<Class<*>>(java.lang.Long.TYPE, java.lang.Long.TYPE, java.lang.Long.TYPE)
                        )
                    }
                    chars[position] = (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                try {
                    val args = arrayOf<Any?>(state, state)
                    var method: Any? = ReflectionCache.lookup(-2019432689)
                    if (method == null) {
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                        val first: Byte = 0
                        val second: Byte = first
                        method = ReflectionCache.resolve(
                            73 - elapsedRealtime.compareTo(0L),
                            (31158 - packedPositionForChild.compareTo(0L)).toChar(),
                            (ViewConfiguration.getDoubleTapTimeout() shr 16) + 6,
                            1333775518,
                            false,
                            decodeMethodName(first, second.toInt(), second),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            out[0] = String(chars, 4, chars.size - 4)
        }

        private fun decodeMethodName(first: Byte, second: Int, third: Byte): String {
            var value = 119 - third * 3
            val table = NAME_TABLE
            val length = 1 - second * 2
            var tableIndex = first * 3 + 4
            val bytes = ByteArray(length)
            var outIndex = 0
            while (true) {
                val next = outIndex + 1
                bytes[outIndex] = value.toByte()
                if (next == length) {
                    return String(bytes, Charsets.ISO_8859_1)
                }
                value += table[tableIndex]
                tableIndex++
                outIndex = next
            }
        }
    }
}
