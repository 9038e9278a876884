package common

/** The safe-Wi-Fi library's runtime: its probe setting and the listener of its results. */
class SafeWifiRuntime private constructor() {
    /** The address the captive-portal detectors probe; it answers 204 when the internet is open. */
    @Volatile
    var probeUrl: String = ""

    @Volatile
    var statusListener: StatusListener = StatusListener { }

    fun interface StatusListener {
        fun onInternetAccessChecked(hasInternetAccess: Boolean)
    }

    companion object {
        private val instance = SafeWifiRuntime()

        @JvmStatic
        fun getInstance(): SafeWifiRuntime = instance
    }
}
