/*
 * Looks up networks and describes their state through ConnectivityManager.
 */
package app.common

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkInfo
import java.net.InetAddress

object NetworkUtils {
    /** The network whose link carries this local address, or null. */
    @JvmStatic
    fun findNetwork(connectivityManager: ConnectivityManager, address: InetAddress): Network? =
        connectivityManager.allNetworks.firstOrNull { network ->
            connectivityManager.getLinkProperties(network)?.linkAddresses?.any { it.address == address } == true
        }

    /**
     * Joins the type name and the detailed state with a slash, for example WIFI/CONNECTED.
     */
    @JvmStatic
    fun describe(info: NetworkInfo): String = "${info.typeName}/${info.detailedState}"
}
