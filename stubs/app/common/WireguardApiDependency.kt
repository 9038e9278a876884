// Stand-in for the VPN server's WireGuard key-registration endpoint: it answers from what it was sent.
package app.common

import android.os.Bundle
import java.util.concurrent.ConcurrentHashMap

class WireguardApiDependency {
    private val registered = ConcurrentHashMap<String, String>()

    /** Registers the key for the session; the reply carries back the config and key it was sent. */
    fun register(config: String, publicKey: String): Bundle {
        registered[config] = publicKey
        return Bundle().apply {
            putString("config", config)
            putString("public_key", publicKey)
        }
    }

    fun unregister(config: String, publicKey: String) {
        registered.remove(config, publicKey)
    }
}
