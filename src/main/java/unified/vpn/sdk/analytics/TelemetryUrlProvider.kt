/*
 * Chooses an HTTPS telemetry report URL and feeds each attempt's outcome back into a host health
 * tracker. An observer registered at construction caches the latest VPN state in a volatile field.
 * nextUrl refuses to return a URL unless the network is available and that state is IDLE or
 * CONNECTED. Otherwise it builds candidates from every source's hosts and ranks them by the
 * tracker's per-host value, while onResult records success or failure for a URL's host, shaping
 * later choices.
 */
package unified.vpn.sdk.analytics

import android.net.Uri
import common.HostHealthTracker
import app.common.SdkLogger
import common.NetworkChecker
import app.common.SessionInfo
import common.UrlProvider
import common.UrlSource
import unified.vpn.sdk.VpnState
import unified.vpn.sdk.VpnStateEvent

class TelemetryUrlProvider(
    private val hostTracker: HostHealthTracker,
    private val networkChecker: NetworkChecker,
    private val sources: List<UrlSource>,
    sessionInfo: SessionInfo
) : UrlProvider {

    @Volatile
    private var state = VpnState.UNKNOWN

    init {
        sessionInfo.addObserver {
            if (it is VpnStateEvent) {
                updateState(it.state)
            }
        }
    }

    private fun updateState(state: VpnState) {
        this.state = state
    }

    override suspend fun nextUrl(): String? {
        // Reads the volatile field once, so the check and the log use the same value even if the
        // observer updates it in between.
        val lastState = state
        if (!networkChecker.isAvailable() || (lastState != VpnState.IDLE && lastState != VpnState.CONNECTED)) {
            logger.log("Return null url due to wrong state: %s", lastState)
            return null
        }
        val urls = sources.map { it.fetch() }
            .flatten()
        // Only hosts whose tracked time is already in the past are eligible; the smallest one wins
        val now = System.currentTimeMillis()
        val chosenUrl = urls.flatMap { group ->
            group.hosts().map { host ->
                Uri.Builder()
                    .scheme("https")
                    .authority(host)
                    .appendEncodedPath("api/report/")
                    .appendEncodedPath(group.path())
                    .build()
            }
        }.map { uri ->
            uri to (uri.authority?.let(hostTracker::latency) ?: 0L)
        }.filter { it.second < now }
            .minByOrNull { it.second }?.first?.toString()
        // Null when no source returned hosts or no host passed the filter.
        return chosenUrl
    }

    override fun onResult(url: String, success: Boolean, e: Exception?) {
        logger.log(null, "Mark url: %s as success: %s with exception %s", url, success, e)
        val uri = Uri.parse(url)
        // A URL that parses without an authority is only logged; the tracker is left unchanged.
        uri.authority?.let { authority ->
            if (success) {
                hostTracker.recordSuccess(authority)
            } else {
                hostTracker.recordFailure(authority)
            }
        }
    }

    companion object {
        private val logger = SdkLogger.create("TelemetryUrlProvider")
    }
}
