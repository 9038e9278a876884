package app.common

import android.os.Bundle
import android.os.Parcelable

/** The WireGuard calls the main process runs for the VPN process (through its content provider). */
interface WireguardApi {
    /** Registers [publicKey] for the session [config] describes; answers the server's reply. */
    suspend fun connect(config: String, publicKey: String): Parcelable?

    suspend fun disconnect(config: String, returnParams: Bundle)

    suspend fun update(config: String, returnParams: Bundle)
}
