/*
 * The image is read through the content resolver into memory in 1 KB chunks. Before each read the
 * cancel callback is checked, and after each chunk the progress flow is set to a percentage of the
 * stream's estimated size. The result is either Submitted, holding the bytes with the URI string
 * as its reference, or Rejected, holding a Generic ScamError.
 */
package app.common

import android.content.Context
import android.net.Uri
import java.io.ByteArrayOutputStream
import java.io.IOException
import kotlinx.coroutines.flow.MutableStateFlow

sealed class ScanOutcome {
    class Submitted(val response: UriContent, val reference: String) : ScanOutcome()
    class Rejected(val reason: ScamError) : ScanOutcome()
}

/** Reads a local image for a scan, reporting how much of it was read (0 to 100) on [progress]. */
object UriScanner {
    @JvmStatic
    fun scan(uri: Uri, context: Context, progress: MutableStateFlow<Int>, cancelled: () -> Boolean,
             item: ScanRequest): ScanOutcome {
        val resolver = context.contentResolver
        val out = ByteArrayOutputStream()
        try {
            val input = resolver.openInputStream(uri)
                ?: return ScanOutcome.Rejected(ScamError.Generic("No content at $uri"))
            input.use {
                // available() only estimates what can be read without blocking, so it may be less
                // than the full size or zero. With zero, progress is never updated inside the
                // loop.
                val total = it.available().toLong()
                val buffer = ByteArray(1024)
                while (true) {
                    // The check runs before every read, so a cancel takes effect within one chunk.
                    // Bytes already read are dropped.
                    if (cancelled()) return ScanOutcome.Rejected(ScamError.Generic("Scan cancelled"))
                    val read = it.read(buffer)
                    if (read < 0) break
                    out.write(buffer, 0, read)
                    // Multiplying in Long before dividing keeps precision: 2048 of 4096 bytes
                    // gives 204800 / 4096 = 50. The cap holds progress at 100 when more bytes
                    // arrive than estimated.
                    if (total > 0) progress.value = (out.size() * 100L / total).toInt().coerceAtMost(100)
                }
            }
        } catch (e: IOException) {
            // An IOException from opening or reading becomes a rejection whose message names the
            // request's source rather than the URI.
            return ScanOutcome.Rejected(ScamError.Generic("Failed to read ${item.getSource()}: ${e.message}"))
        }
        // Set to 100 even when the size estimate was zero and the loop never moved the progress.
        progress.value = 100
        return ScanOutcome.Submitted(UriContent(uri.toString(), out.toByteArray()), uri.toString())
    }
}
