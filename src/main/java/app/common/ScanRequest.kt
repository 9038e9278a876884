package app.common

/** What a start asked to scan: the task's tag, the source (the image's address), headers for the backend. */
class ScanRequest(
    private val tag: String,
    private val source: String,
    private val headers: Map<String, String>,
    val origin: String,
) {
    fun getTag(): String = tag
    fun getSource(): String = source
    fun getHeaders(): Map<String, String> = headers
}
