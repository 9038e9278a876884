package common

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/** Asks the probe address for an empty 204 answer: a portal answers with its page or a redirect instead. */
class CaptivePortalDetector(private val probeUrl: String) {
    @Throws(IOException::class)
    fun hasInternetAccess(): Boolean {
        val connection = URL(probeUrl).openConnection() as HttpURLConnection
        try {
            connection.instanceFollowRedirects = false
            connection.useCaches = false
            connection.connectTimeout = TIMEOUT_MILLIS
            connection.readTimeout = TIMEOUT_MILLIS
            return connection.responseCode == HttpURLConnection.HTTP_NO_CONTENT
        } finally {
            connection.disconnect()
        }
    }

    private companion object {
        const val TIMEOUT_MILLIS = 10_000
    }
}

/** Picks the way of probing for a check. */
class CaptivePortalDetectorPicker {
    @JvmField
    val random = java.util.Random()

    enum class Strategy {
        NO_CONTENT_PROBE;

        fun createDetector(): CaptivePortalDetector = CaptivePortalDetector(SafeWifiRuntime.getInstance().probeUrl)
    }
}
