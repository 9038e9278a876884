/*
 * Sealed set of analytics events for a scan: start and failure carry no data, while the other
 * cases carry a target with elapsed time and origin, a tag, or a cause chain.
 */
package app.common

/** Analytics events of a scan. */
sealed class ScanEvent {
    class Started : ScanEvent()
    class Failed : ScanEvent()
    data class Finished(val target: String, val elapsedMs: Long, val origin: String) : ScanEvent()
    data class Scan(val tag: String) : ScanEvent()
    data class Data(val causeChain: String) : ScanEvent()
}
