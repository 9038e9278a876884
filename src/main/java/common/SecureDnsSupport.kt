package common

import android.content.Context
import android.provider.Settings
import app.common.LogWriter
import com.telteno.ucf.securedns.interfaces.SecureDnsErrors
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow

/** Whether another app is the always-on VPN in lockdown mode, which keeps this app's VPN from starting. */
object AlwaysOnVpnDetector {
    @JvmStatic
    fun isBlocked(context: Context): Boolean {
        val alwaysOnApp = Settings.Secure.getString(context.contentResolver, "always_on_vpn_app")
        val lockdown = Settings.Secure.getInt(context.contentResolver, "always_on_vpn_lockdown", 0) == 1
        return alwaysOnApp != null && alwaysOnApp != context.packageName && lockdown
    }
}

/** Maps a failure of VpnService.Builder.establish() to the VPN error the service reports. */
object VpnErrorMapper {
    @JvmStatic
    fun toVpnError(e: Exception, tag: String): SecureDnsErrors.VpnError {
        LogWriter.LOG.write(tag, "Failed to establish VPN", e, true)
        return when (e) {
            is SecurityException -> SecureDnsErrors.VpnError.PermissionDenied
            is IllegalStateException -> SecureDnsErrors.VpnError.CannotCreateInterface
            else -> SecureDnsErrors.VpnError.UnexpectedError("Failed to establish VPN: ${e.message}")
        }
    }
}

/** Tells the app that the system revoked the VPN permission. */
object RevocationNotifier {
    val revocations = MutableSharedFlow<Unit>(replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    @JvmStatic
    fun notifyRevoked() {
        revocations.tryEmit(Unit)
    }
}
