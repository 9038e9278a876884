package app.common

import android.content.Context
import android.net.ConnectivityManager
import com.peltara.net.VpnTunnelStateLocator

/** What the secure-DNS service asks about the tunnel and the network before it starts. */
class TunnelStateHolder(private val context: Context, private val locator: VpnTunnelStateLocator) {
    fun tunnelStateLocator(): VpnTunnelStateLocator = locator

    /** A proxy on the default network would carry DNS around the tunnel. */
    fun isProxyPresent(): Boolean =
        context.getSystemService(ConnectivityManager::class.java)?.defaultProxy != null
}
