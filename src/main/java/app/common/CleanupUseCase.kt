package app.common

import com.telteno.ucf.smsprotection.data.SmsMetaData
import com.telteno.ucf.smsprotection.data.SmsMetaDataStore
import java.util.concurrent.TimeUnit

/** Deletes SMS metadata that is older than the retention period. */
class CleanupUseCase(
    private val store: SmsMetaDataStore,
    private val clock: () -> Long = System::currentTimeMillis,
    private val retentionMillis: Long = TimeUnit.DAYS.toMillis(30),
) {
    /** Entries received before this time (epoch millis) are old. */
    fun cleanupThreshold(): Long = clock() - retentionMillis

    fun loadMetaData(): List<SmsMetaData>? = store.all()

    /** Deletes the entries of [metaData] received before [threshold]; the count deleted. */
    fun deleteOldMetaData(threshold: Long, metaData: List<SmsMetaData>): Result<Int> =
        runCatching { store.delete(metaData.filter { it.receivedAt < threshold }) }
}
