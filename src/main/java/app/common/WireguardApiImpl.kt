/*
 * Server registration is paired with local bookkeeping in the shared resource's session map.
 * connect registers the key and records it under its config, and disconnect brings the tunnel down
 * before unregistering the recorded key.
 */
package app.common

import android.os.Bundle
import android.os.Parcelable

/** Runs the WireGuard calls against the VPN server ([dependency]) and the WireGuard library ([collaborator]). */
class WireguardApiImpl(
    private val dependency: WireguardApiDependency,
    private val collaborator: WireguardApiCollaborator,
    private val resource: WireguardApiResource,
) : WireguardApi {

    override suspend fun connect(config: String, publicKey: String): Parcelable? {
        val reply = dependency.register(config, publicKey)
        // The key is recorded only after register returns, so a throwing register leaves no
        // session behind.
        resource.sessions[config] = publicKey
        return reply
    }

    override suspend fun disconnect(config: String, returnParams: Bundle) {
        collaborator.down(config, returnParams)
        // Without a recorded key (never connected, or already disconnected), the server unregister
        // is skipped.
        val publicKey = resource.sessions.remove(config) ?: return
        dependency.unregister(config, publicKey)
    }

    override suspend fun update(config: String, returnParams: Bundle) {
        collaborator.configure(config, returnParams)
    }
}
