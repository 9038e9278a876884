package app.common

import android.net.ConnectivityManager
import android.net.NetworkRequest
import android.os.Handler

/** Registers one network callback with the connectivity service, delivered on the given handler. */
class NetworkCallbackRegistry(
    private val handler: Handler,
    private val connectivityManager: ConnectivityManager,
    private val callback: ConnectivityManager.NetworkCallback,
) {
    fun register(request: NetworkRequest) {
        connectivityManager.registerNetworkCallback(request, callback, handler)
    }

    fun unregister() {
        connectivityManager.unregisterNetworkCallback(callback)
    }
}
