package com.telteno.ucf.securedns.manager.vpn

import android.content.Context
import android.net.VpnService
import android.os.ParcelFileDescriptor
import android.os.ResultReceiver
import android.system.OsConstants
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import app.common.CallKey
import app.common.CallSalt
import app.common.HiddenCalls
import app.common.LazyHolder
import app.common.Result2
import app.common.TunnelConfig
import app.common.TunnelController
import app.common.WorkScope
import com.telteno.ucf.securedns.interfaces.SecureDnsErrors
import com.peltara.net.Luci
import com.peltara.net.LuciInterface
import com.peltara.net.LuciInterfaceFactory
import com.peltara.net.VpnTunnelStateLocator
import com.revenuecat.purchases.google.IconCompatParcelizer
import java.net.Inet4Address
import java.net.InetAddress

// Starts and stops the local VPN tunnel: builds the tunnel interface, starts the Luci worker
// thread, and tears the tunnel down again.
//
// Members used here, declared in the rest of the class:
//   fun invokeHidden(i: Int, i1: Int, i2: Int, os: Array<Any?>, i3: Int, i4: Int, i5: Int): Any?
//   fun decryptString(i: Int, c1: Char, i1: Int, os: Array<Any?>)
//   fun vpnSettings(): VpnSettingsSource
//   fun dnsAddresses(): List<InetAddress>
//   fun openInterface(builder: VpnService.Builder): Result2<ParcelFileDescriptor, SecureDnsErrors.VpnError>
//   fun emptyBundle(): Bundle
//   fun errorBundle(error: SecureDnsErrors.VpnError): Bundle
//   fun stopWorker()
//   fun isConnected(): Boolean
//   fun attachLuci(li: LuciInterface)
class LocalVpnService : VpnService(), Runnable {

    private var vpnThread: Thread? = null
    private var vpnInterface: ParcelFileDescriptor? = null
    private var isRunning = false

    private val settingsHolder: LazyHolder
    private val dnsHolder: LazyHolder
    private val serviceScope: WorkScope
    private val safeBrowsingMode: Luci.SafeBrowsingMode

    private val resolvedAddresses: HashMap<InetAddress, InetAddress> = HashMap()
    private var sessionToken: Int = 0

    private fun establishTunnel(): Result2<Int, SecureDnsErrors.VpnError> {
        // Looks up the application context through an encoded class and method name.
        val classOffset = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.packageName.codePointAt(14) - 46
        val classKey = ((ViewConfiguration.getTouchSlop() shr 8) + 52889).toChar()
        val classLength = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.packageName.length + 2
        val className = arrayOfNulls<Any>(1)
        decryptString(classOffset, classKey, classLength, className)
        val holderClass = Class.forName(className[0] as String)
        val methodOffset = 26 - TextUtils.getOffsetAfter("", 0)
        val methodKey = ((Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.resources.getString(2131953515).substring(0, 2)
            .codePointAt(0) - 49).toChar()
        val methodLength = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.packageName.codePointAt(15) - 84
        val methodName = arrayOfNulls<Any>(1)
        decryptString(methodOffset, methodKey, methodLength, methodName)
        (holderClass.getMethod(methodName[0] as String).invoke(null) as Context).applicationContext

        // The session name is shown by the system in its VPN UI.
        val builder = Builder().setSession("SecureDNS VPN")

        val vpnIpv4Settings = vpnSettings().ipv4Properties()
        val vpnIpv6Settings = vpnSettings().ipv6Properties()
        val allDns = vpnSettings().dnsMappings()
        // putAll overwrites values for keys already present, and entries from earlier calls stay
        // in the map.
        resolvedAddresses.putAll(allDns
            .filter {
                val hostAddress = it.value.hostAddress
                // Only mappings whose resolved value is a letter-free literal are kept. IPv4
                // always passes; IPv6 passes only without hex letters or a scope name, so "::1" is
                // kept and "fe80::1" is dropped.
                hostAddress != null && !hostAddress.matches(".*[a-zA-Z].*".toRegex())
            })

        if (vpnIpv4Settings != null) {
            vpnIpv4Settings.vpnLinkAddresses
                .forEach { it ->
                    builder.addAddress(it.ipAddress, it.prefixLength)
                }
        } else {
            // Without addresses for a family, Android blocks that family's traffic while the VPN
            // is up; allowFamily lets it bypass the tunnel instead.
            builder.allowFamily(OsConstants.AF_INET)
        }

        if (vpnIpv6Settings != null) {
            vpnIpv6Settings.vpnLinkAddresses
                .forEach { it ->
                    builder.addAddress(it.ipAddress, it.prefixLength)
                }
        } else {
            builder.allowFamily(OsConstants.AF_INET6)
        }

        for (addr in dnsAddresses()) {
            val dnsAddressStr = addr.hostAddress
            builder.addDnsServer(addr)

            // in DNS-only mode, route the DNS server's traffic through the tunnel
            if (safeBrowsingMode == Luci.SafeBrowsingMode.SAFEBROWSING_MODE_DNS_ONLY) {
                // A host route (/32 for IPv4, /128 for IPv6) sends only traffic to this DNS server
                // into the tunnel, not the whole address range.
                builder.addRoute(addr, if (addr is Inet4Address) 32 else 128)
            }
        }

        // Reads the platform API level through the hidden call table.
        val sdkKey = IconCompatParcelizer()
        if ((HiddenCalls.call(arrayOfNulls<Any>(0), IconCompatParcelizer(), -461030268,
                IconCompatParcelizer(), IconCompatParcelizer(), sdkKey, 461030268) as Int) >= 29) {
            // setMetered exists only from API 29, hence the version check.
            builder.setMetered(false)
        }

        try {
            vpnInterface = builder.establish()
            // establish() returns null when the app is not prepared for VPN or permission was
            // revoked. openInterface is then tried with the same builder, and its failure is
            // returned unchanged.
            if (vpnInterface == null) {
                when (val result = openInterface(builder)) {
                    is Result2.Failure -> return result as Result2<Int, SecureDnsErrors.VpnError>
                    is Result2.Success -> vpnInterface = result.value
                }
            }
        } catch (ex: Exception) {
            // An exception from establish() takes the same fallback as a null result.
            when (val result = openInterface(builder)) {
                is Result2.Failure -> return result as Result2<Int, SecureDnsErrors.VpnError>
                is Result2.Success -> vpnInterface = result.value
            }
        }

        vpnInterface?.fd
        return if (vpnInterface != null) {
            // detachFd hands ownership of the descriptor to the caller, so the returned int
            // becomes sessionToken and closing vpnInterface afterwards no longer closes it.
            Result2.Success(vpnInterface!!.detachFd())
        } else {
            val VpnError = SecureDnsErrors.VpnError.UnexpectedError("Failed to detach file descriptor from VPN interface")
            Result2.Failure(VpnError)
        }
    }

    /**
     * When null, every success and error report in this class is silently dropped.
     */
    private var receiver: ResultReceiver? = null
    private var tunnelConfig: TunnelConfig? =  null
    private var tunnelController: TunnelController? = null

    private fun startVpn(isBootStartup: Boolean): Int {
        // Looks up the application context through an encoded class and method name.
        val classOffset = ViewConfiguration.getScrollBarSize() shr 8
        val classKey = ((Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.packageName.length + 52865).toChar()
        val classLength = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.applicationInfo.targetSdkVersion - 10
        val className = arrayOfNulls<Any>(1)
        decryptString(classOffset, classKey, classLength, className)
        val holderClass = Class.forName(className[0] as String)
        val methodOffset = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.resources.getString(2131953515).substring(0, 2)
            .codePointAt(0) - 23
        val methodKey = ((Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.resources.getString(2131953099).substring(0, 4)
            .codePointAt(2) - 36).toChar()
        val methodLength = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.packageName.codePointAt(21) - 83
        val methodName = arrayOfNulls<Any>(1)
        decryptString(methodOffset, methodKey, methodLength, methodName)
        (holderClass.getMethod(methodName[0] as String).invoke(null) as Context).applicationContext

        // The Luci interface must be attached before the hidden calls below use it to set tunnel
        // state.
        attachLuci(LuciInterfaceFactory.get())

        // The Luci interface is obtained through the hidden call table.
        val connectingKey = CallKey.value()
        (invokeHidden(-1207412746,
            (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.packageName.codePointAt(23) - 1158252118,
            connectingKey, arrayOf<Any?>(this), 1207412753, CallSalt.Source.value(), CallKey.value()) as LuciInterface)
            .lookoutVpnInfo.setVpnTunnelState(VpnTunnelStateLocator.VpnTunnelState.Connecting)

        // On failure the tunnel state stays at Connecting as set above. The service stops, the
        // receiver gets result code 65435 with the error, and START_NOT_STICKY keeps the system
        // from restarting it.
        when (val result = establishTunnel()) {
            is Result2.Failure -> {
                stopSelf()
                receiver?.send(65435, errorBundle(result.error))
                return START_NOT_STICKY
            }
            is Result2.Success -> {
                // The detached tunnel descriptor is kept as sessionToken for the worker thread.
                sessionToken = result.value
            }
        }

        val connectedKey = CallKey.value()
        (invokeHidden(-1207412746,
            (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.packageName.codePointAt(23) - 1158252118,
            connectedKey, arrayOf<Any?>(this), 1207412753, CallSalt.Source.value(), CallKey.value()) as LuciInterface)
            .lookoutVpnInfo.setVpnTunnelState(VpnTunnelStateLocator.VpnTunnelState.Connected)

        val startedKey = CallKey.value()
        (invokeHidden(-1207412746,
            (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.packageName.codePointAt(23) - 1158252118,
            startedKey, arrayOf<Any?>(this), 1207412753, CallSalt.Source.value(), CallKey.value()) as LuciInterface)
            .lookoutVpnInfo.setSystemStartedVpn(isBootStartup)

        // Start a new session by creating a new thread.
        vpnThread = Thread(this, "Luci")
        // The thread runs this service's run() under the name "Luci". Each call starts a new one,
        // so a previous thread must be stopped first.
        vpnThread?.start()
        // If the process is killed, the system restarts the service and redelivers the last start
        // intent.
        return START_REDELIVER_INTENT
    }

    private fun stopVpn(silent: Boolean) {
        var windowTouchSlop = ViewConfiguration.getWindowTouchSlop()
        try {
            val k = 2 % 2
            // A stop without an active connection counts as an error unless silent. Nothing is
            // torn down in that case.
            if (!isConnected()) {
                // Looks up the application context through an encoded class and method name.
                val classOffset = TextUtils.getOffsetBefore("", 0)
                val classKey = (KeyEvent.keyCodeFromString("") + 52889).toChar()
                val classLength = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                    .invoke(null) as Context).applicationContext.resources.getString(2131953308)
                    .substring(1, 2).length + 25
                val className = arrayOfNulls<Any>(1)
                decryptString(classOffset, classKey, classLength, className)
                val holderClass = Class.forName(className[0] as String)
                val methodOffset = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                    .invoke(null) as Context).applicationContext.packageName.length + 2
                val methodKey = ((Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                    .invoke(null) as Context).applicationContext.packageName.length - 24).toChar()
                val methodLength = 18 - View.resolveSize(0, 0)
                val methodName = arrayOfNulls<Any>(1)
                decryptString(methodOffset, methodKey, methodLength, methodName)
                (holderClass.getMethod(methodName[0] as String).invoke(null) as Context).applicationContext.resources
                    .getString(2131953802)
                if (silent) {
                    return
                }
                receiver?.send(65435, errorBundle(SecureDnsErrors.VpnError.UnexpectedError("Local VPN service was not running")))
                return
            }
            // The worker is stopped before its thread is interrupted and the interface closed, so
            // it does not run against a closed descriptor.
            stopWorker()
            vpnThread?.interrupt()
            vpnThread = null
            vpnInterface?.close()
            if (!silent) {
                // Result code -1 marks a successful stop with an empty bundle. 65435 carries an
                // error bundle everywhere in this class.
                receiver?.send(-1, emptyBundle())
            }
        } catch (e: Exception) {
            val touchSlop = ViewConfiguration.getMaximumDrawingCacheSize()
            e.message
            e.printStackTrace()
            // Exceptions during stop are printed and reported to the receiver only when not
            // silent. They are never rethrown.
            if (!silent) {
                receiver?.send(65435, errorBundle(SecureDnsErrors.VpnError.UnexpectedError("Error stopping Local VPN: ${e.message}")))
            }
        }
    }

    companion object {
        // Entry point for the hidden call table: stops the service and reports the result.
        @JvmStatic
        private fun stopFromArgs(args: Array<Any?>): Any? {
            // args[0] must be a LocalVpnService, or the cast throws. The stop is always
            // non-silent, so the receiver is always notified.
            val service = args[0] as LocalVpnService
            service.stopVpn(false)
            return null
        }
    }
}
