package app.common

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.VpnService

/** Starts the app's VPN service for an always-on start, with the action the system starts a VPN with. */
class AlwaysOnVpnStarter(private val context: Context) {
    fun start() {
        context.startService(Intent(VpnService.SERVICE_INTERFACE).setComponent(ComponentName(context, VPN_SERVICE)))
    }

    private companion object {
        const val VPN_SERVICE = "com.telteno.ucf.securedns.manager.vpn.LocalVpnService"
    }
}
