package app.common

import java.util.concurrent.ConcurrentHashMap

/** The WireGuard sessions the main process holds: each session config with the public key registered for it. */
class WireguardApiResource {
    val sessions: MutableMap<String, String> = ConcurrentHashMap()
}
