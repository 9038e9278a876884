package app.common

/** The client of the scam-check backend. */
interface ScamChecker {
    /** Uploads [content] for the task [tag]; Pending while the backend analyses it. */
    suspend fun submit(tag: String, headers: Map<String, String>, content: UriContent): TaskResult<Unit, ScamError>

    /** How the analysis of the upload [reference] stands; Success once it is done. */
    suspend fun poll(reference: String, source: String): TaskResult<Wrapper<Unit>, ScamError>

    /** The backend's verdict on the content uploaded for [address]. */
    suspend fun checkAddress(address: String): TaskResult<ApiResponse<AnalysisPayload>, ScamError>
}

class ApiResponse<out T>(val body: T, val headers: Map<String, String>)

class AnalysisPayload(private val verdict: ScanVerdict) {
    fun prepare(): ScanVerdict = verdict
}

object AnalysisResults {
    @JvmStatic
    fun from(payload: AnalysisPayload, headers: Map<String, String>): TaskResult<ScanVerdict, Nothing> =
        TaskResult.Success(payload.prepare())
}

/** The backend's verdict on a scanned item. */
open class ScanVerdict(private val title: String, private val description: String, private val riskLevel: Int) {
    fun getTitle(): String = title
    fun getDescription(): String = description
    fun getRiskLevel(): Int = riskLevel

    object Status {
        class Finished(title: String, description: String, riskLevel: Int) : ScanVerdict(title, description, riskLevel)
    }

    override fun equals(other: Any?): Boolean = other is ScanVerdict && other.title == title &&
        other.description == description && other.riskLevel == riskLevel

    override fun hashCode(): Int = (title.hashCode() * 31 + description.hashCode()) * 31 + riskLevel

    override fun toString(): String = "ScanVerdict($title, $riskLevel)"
}

class UriContent(val uri: String, val bytes: ByteArray)
