/*
 * Runs one scan of an item by asking the service's scam checker for a verdict, then handing that
 * verdict to the service's processing along with the parsed URL. A cancellation is published as a
 * Cancelled failure before the service is told, while other errors go only to onScanFailed.
 */
package com.telteno.ucf.scamdetection.internal.service

import android.net.Uri
import app.common.FailedScan
import app.common.FailureReason
import app.common.Item
import app.common.ValueOrError
import app.common.ScanFailure
import app.common.ScanResultStore
import java.util.concurrent.CancellationException

internal class ScanUrlCoroutine(
    private val service: ScamDetectionService,
    private val requestKey: String,
    private val item: Item,
    private val url: String,
    private val timeout: Long?) {

    suspend fun scan() {
        // runCatching also catches cancellation, so it is handled below instead of being rethrown.
        val outcome = runCatching {
            val verdict = ScamDetectionService.getScamCheckClient(service).checkItem(item)
            // A null timeout is passed on as 0L.
            ScamDetectionService.processVerdict(service, verdict, Uri.parse(url), requestKey, item, timeout ?: 0L)
        }
        val throwable = outcome.exceptionOrNull()
        if (throwable != null) {
            if (throwable is CancellationException) {
                // A cancelled scan is still published, as a failed result
                ScanResultStore.publish(requestKey, ValueOrError.Error(FailedScan(ScanFailure(FailureReason.Cancelled), null)))
                ScamDetectionService.onScanCancelled(requestKey)
            } else {
                ScamDetectionService.onScanFailed(requestKey, throwable)
            }
        }
    }
}
