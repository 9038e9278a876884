// Stand-in for the scam-check backend (a server that is not rebuilt): it keeps what was uploaded and answers
// a check with a verdict computed from the uploaded bytes.
package app.common

import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.delay

class ScamCheckBackend : ScamChecker {
    private val uploads = ConcurrentHashMap<String, ByteArray>()

    /** Checks still to be answered 503, as a server in an outage does; only a test sets it. */
    @Volatile
    var outage = 0

    /** How long each check takes to answer; only a test sets it. */
    @Volatile
    var latencyMs = 0L

    fun uploaded(address: String): ByteArray? = uploads[address]

    override suspend fun submit(tag: String, headers: Map<String, String>, content: UriContent): TaskResult<Unit, ScamError> {
        uploads[content.uri] = content.bytes
        return TaskResult.Pending(content.uri)
    }

    override suspend fun poll(reference: String, source: String): TaskResult<Wrapper<Unit>, ScamError> =
        if (uploads.containsKey(reference)) TaskResult.Success(Wrapper(Unit, null))
        else TaskResult.Failure(ScamError.Http(404, "Nothing was uploaded as $reference"))

    override suspend fun checkAddress(address: String): TaskResult<ApiResponse<AnalysisPayload>, ScamError> {
        delay(latencyMs)
        if (outage > 0) {
            outage--
            return TaskResult.Failure(ScamError.Http(503, "Service unavailable"))
        }
        val bytes = uploads[address] ?: return TaskResult.Failure(ScamError.Http(404, "Nothing was uploaded as $address"))
        if (bytes.isEmpty()) return TaskResult.Failure(ScamError.Http(422, "The upload for $address is empty"))
        val risk = bytes.sumOf { it.toInt() and 0xFF } % 101
        val title = if (risk >= 50) "Likely scam" else "No scam found"
        val verdict = ScanVerdict.Status.Finished(title, "Risk $risk of 100", risk)
        return TaskResult.Success(ApiResponse(AnalysisPayload(verdict), mapOf("X-Address" to address)))
    }
}
