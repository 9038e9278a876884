// Stand-in for the native WireGuard library: it keeps the settings it was given for each session.
package app.common

import android.os.Bundle
import java.util.concurrent.ConcurrentHashMap

class WireguardApiCollaborator {
    val configured: MutableMap<String, Bundle> = ConcurrentHashMap()

    fun configure(config: String, params: Bundle) {
        configured[config] = params
    }

    fun down(config: String, params: Bundle) {
        configured.remove(config)
    }
}
