package com.telteno.ucf.securedns.manager.vpn

import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.VpnService
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import android.view.ViewConfiguration
import app.common.Logger4
import app.common.PlatformInfo
import app.common.SeedSource
import app.common.SeedTable
import app.common.ServiceStates
import app.common.StateReporter
import app.common.TunnelConfig
import app.common.TunnelController
import app.common.VpnHelper
import com.telteno.ucf.securedns.interfaces.SecureDnsErrors
import com.google.android.material.transition.platform.`FadeModeEvaluators$2`
import com.peltara.net.Luci
import com.peltara.net.LuciInterface
import com.revenuecat.purchases.google.PurchaseStateConversionsKt
import java.net.InetAddress

/**
 * Service to manage the local VPN
 */
class LocalVpnService : VpnService(), Runnable {

    companion object {
        private var flowCounter = 0
        private var flowIndex = 0

        private fun startLocalVpn(service: LocalVpnService): Int? {
            val i = 2 % 2
            val i1 = flowCounter + 53
            flowIndex = i1 % 128
            val i2 = i1 % 2
            val os = arrayOf<Any?>(service, false)
            val i3 = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.resources.getString(2131953857).substring(0, 4)
                .length + 662087557
            val integer = dispatch(1462023838, SeedSource.value(), i3, os, -1462023834,
                SeedTable.Entry.value(), SeedTable.Entry.value()) as Int?
            val i4 = flowCounter + 63
            flowIndex = i4 % 128
            val i5 = i4 % 2
            return integer
        }

        // Takes the always-on binding callback from the intent and, if a start is pending,
        // marks the VPN as started by the system before stopping the service.
        private fun handleBind(args: Array<Any?>): Any? {
            val service = args[0] as LocalVpnService
            val intent = args[1] as Intent?
            val i = 2 % 2
            var counter = flowCounter
            val i1 = counter + 93
            flowIndex = i1 % 128
            if (i1 % 2 == 0) {
                (null as Any?)!!.hashCode()
                throw NullPointerException()
            }
            val bundleExtra: Bundle?
            if (intent != null) {
                counter += 119
                flowIndex = counter % 128
                val i2 = counter % 2
                bundleExtra = intent.getBundleExtra("secure_dns_always_on_binding_callback")
            } else {
                bundleExtra = null
            }
            service.tunnelConfig = (if (bundleExtra != null)
                bundleExtra.getBinder("secure_dns_always_on_binding_callback") else null) as TunnelConfig?
            val i2 = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.packageName.length - 24
            val c1 = ((Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.applicationInfo.targetSdkVersion + 52853).toChar()
            val i3 = 26 - Color.red(0)
            val os1 = arrayOfNulls<Any>(1)
            decodeString(i2, c1, i3, os1)
            val c2 = Class.forName(os1[0] as String)
            val i4 = 26 - Color.blue(0)
            val c3 = ((Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.packageName.length - 24).toChar()
            val i5 = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.packageName.length - 6
            val os2 = arrayOfNulls<Any>(1)
            decodeString(i4, c3, i5, os2)
            (c2.getMethod(os2[0] as String).invoke(null) as Context).applicationContext.resources
                .getString(2131953108)
            if (service.startPending) {
                val i6 = flowIndex + 103
                var i7 = i6 % 128
                flowCounter = i7
                if (i6 % 2 != 0) {
                    val callback = service.tunnelConfig
                    (null as Any?)!!.hashCode()
                    throw NullPointerException()
                }
                val callback = service.tunnelConfig
                if (callback != null) {
                    i7 += 41
                    flowIndex = i7 % 128
                    val i8 = i7 % 2
                    callback.notifyBound()
                    val i9 = flowCounter + 33
                    flowIndex = i9 % 128
                    val i10 = i9 % 2
                }
                val os3 = arrayOf<Any?>(service)
                val i8 = SeedSource.value()
                (dispatch(-1207412746,
                    (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                        .invoke(null) as Context).applicationContext.packageName.codePointAt(23) - 1158252118, i8,
                    os3, 1207412753, SeedTable.Entry.value(), SeedSource.value()) as LuciInterface).lookoutVpnInfo
                    .setSystemStartedVpn(true)
                service.startPending = false
                service.stopSelf()
            }
            return service.callSuperOnBind(intent)
        }

        private fun stopAfterUnbind(service: LocalVpnService) {
            val i = 2 % 2
            val i1 = flowIndex + 83
            flowCounter = i1 % 128
            val i2 = i1 % 2
            service.stopSelf()
            if (i2 != 0) {
                throw NullPointerException()
            }
        }
    }

    private var tunnelController: TunnelController? = null

    private var resultReceiver: ResultReceiver? = null
    private var tunnelConfig: TunnelConfig? = null
    private var startPending: Boolean = false

    private val helper: VpnHelper

    private var sessionToken = 0

    private val safeBrowsingMode: Luci.SafeBrowsingMode

    private val addressCache: HashMap<InetAddress, InetAddress>

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val i = 2 % 2
        val i1 = 15 - Drawable.resolveOpacity(0, 0)
        val cs = charArrayOf()
        val os = arrayOfNulls<Any>(1)
        decodeChars(i1, cs, os)
        val tag = (os[0] as String).intern()
        if (intent == null) {
            val os1 = arrayOf<Any?>(stateReporter(), ServiceStates.Stopped())
            val i2 = `FadeModeEvaluators$2`.IconCompatParcelizer()
            val i3 = `FadeModeEvaluators$2`.IconCompatParcelizer()
            val i4 = `FadeModeEvaluators$2`.IconCompatParcelizer()
            StateReporter.dispatch(-1303987612, i3, os1,
                `FadeModeEvaluators$2`.IconCompatParcelizer(), 1303987612, i2, i4)
            stopForeground(Service.STOP_FOREGROUND_REMOVE)
            stopSelfResult(startId)
            return START_NOT_STICKY
        }
        intent.action
        if (intent.action == "com.telteno.ucf.securedns.CLEAR_ALL_DNS_CACHES") {
            val i2 = flowIndex + 105
            flowCounter = i2 % 128
            val i3 = i2 % 2
            val os1 = arrayOfNulls<Any>(0)
            val i4 = PurchaseStateConversionsKt.IconCompatParcelizer()
            val parcelableExtra: ResultReceiver?
            // The typed getParcelableExtra overload is used from API 33 on
            if ((PlatformInfo.query(os1, PurchaseStateConversionsKt.IconCompatParcelizer(), -461030268,
                    PurchaseStateConversionsKt.IconCompatParcelizer(),
                    PurchaseStateConversionsKt.IconCompatParcelizer(), i4, 461030268) as Int) >= 33) {
                val i5 = flowCounter + 117
                flowIndex = i5 % 128
                val i6 = i5 % 2
                parcelableExtra = intent.getParcelableExtra("com.telteno.ucf.securedns.CACHE_CLEAR_COMPLETION_RECEIVER",
                    ResultReceiver::class.java)
            } else {
                parcelableExtra = intent.getParcelableExtra<ResultReceiver>("com.telteno.ucf.securedns.CACHE_CLEAR_COMPLETION_RECEIVER")
            }
            clearAllDnsCaches(parcelableExtra)
            stopSelf(startId)
            return START_NOT_STICKY
        }
        val os1 = arrayOfNulls<Any>(0)
        val i2 = PurchaseStateConversionsKt.IconCompatParcelizer()
        val parcelableExtra: ResultReceiver?
        if ((PlatformInfo.query(os1, PurchaseStateConversionsKt.IconCompatParcelizer(), -461030268,
                PurchaseStateConversionsKt.IconCompatParcelizer(),
                PurchaseStateConversionsKt.IconCompatParcelizer(), i2, 461030268) as Int) >= 33) {
            parcelableExtra = intent.getParcelableExtra("com.telteno.ucf.securedns.RESULT_RECEIVER",
                ResultReceiver::class.java)
        } else {
            parcelableExtra = intent.getParcelableExtra<ResultReceiver>("com.telteno.ucf.securedns.RESULT_RECEIVER")
            val i3 = flowCounter + 75
            flowIndex = i3 % 128
            val i4 = i3 % 2
        }
        resultReceiver = parcelableExtra
        if (!acceptStartRequest(startId, parcelableExtra)) {
            val i3 = flowCounter + 11
            flowIndex = i3 % 128
            val i4 = i3 % 2
            stopSelf()
            return START_NOT_STICKY
        }

        if (resultReceiver == null) {
            Logger4.instance.log(tag, "Result receiver is null, cannot send result", true)
            val i3 = flowCounter + 5
            flowIndex = i3 % 128
            val i4 = i3 % 2
        }

        val action1 = intent.action
        if (action1 != null) {
            val i3 = flowIndex + 121
            flowCounter = i3 % 128
            val i4 = i3 % 2
            when (action1) {
                "STOP_LOCAL_VPN_SERVICE" -> {
                    val i5 = flowIndex + 119
                    flowCounter = i5 % 128
                    if (i5 % 2 != 0) {
                        stopLocalVpn()
                        (null as Any?)!!.hashCode()
                        throw NullPointerException()
                    }
                    stopLocalVpn()
                    finishCommand(startId)
                    return START_NOT_STICKY
                }
                "android.net.VpnService" -> {
                    val os2 = arrayOf<Any?>(this)
                    val i5 = SeedSource.value()
                    val integer = dispatch(1963151018, SeedSource.value(), i5,
                        os2, -1963151015, SeedSource.value(),
                        (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                            .invoke(null) as Context).applicationContext.applicationInfo.targetSdkVersion
                            - 734175379) as Int?
                    if (integer != null) {
                        return integer
                    }
                    finishCommand(startId)
                    return START_NOT_STICKY
                }
                "START_LOCAL_VPN_SERVICE" -> {
                    val integer = startLocalVpn(this)
                    if (integer != null) {
                        val i5 = flowIndex + 11
                        flowCounter = i5 % 128
                        val i6 = i5 % 2
                        return integer
                    }
                    finishCommand(startId)
                    return START_NOT_STICKY
                }
            }
        }
        intent.action
        val receiver = resultReceiver
        if (receiver != null) {
            receiver.send(65435,
                errorBundle(SecureDnsErrors.VpnError.UnexpectedError(StringBuilder("Unknown action: ")
                    .append(intent.action).toString())))
        }
        finishCommand(startId)
        return START_NOT_STICKY
    }

    private fun stopLocalVpn() {
        val i = 2 % 2
        val i1 = flowCounter + 49
        flowIndex = i1 % 128
        val i2 = i1 % 2
        if (isRunning()) {
            val os = arrayOf<Any?>(this)
            val i3 = SeedTable.Entry.value()
            dispatch(-1541296562, SeedTable.Entry.value(), i3, os, 1541296562,
                SeedTable.Entry.value(), SeedTable.Entry.value())
            return
        }
        ViewConfiguration.getWindowTouchSlop()
        val receiver = resultReceiver
        if (receiver != null) {
            receiver.send(65435,
                errorBundle(SecureDnsErrors.VpnError.UnexpectedError("Local VPN service was not running")))
        }
        val i3 = flowCounter + 33
        flowIndex = i3 % 128
        if (i3 % 2 == 0) {
            (null as Any?)!!.hashCode()
            throw NullPointerException()
        }
    }

    override fun onUnbind(intent: Intent?): Boolean {
        val i = 2 % 2
        val i1 = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.applicationInfo.targetSdkVersion - 36
        val c1 = ((Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.resources.getString(2131953457).substring(0, 8)
            .codePointAt(4) + 44663).toChar()
        val i2 = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.resources.getString(2131952527).substring(0, 8)
            .length + 18
        val os = arrayOfNulls<Any>(1)
        decodeString(i1, c1, i2, os)
        val c2 = Class.forName(os[0] as String)
        val i3 = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.resources.getString(2131953927).substring(0, 4)
            .codePointAt(2) - 10
        val c3 = ((Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.applicationInfo.targetSdkVersion - 36).toChar()
        val i4 = (ViewConfiguration.getDoubleTapTimeout() shr 16) + 18
        val os1 = arrayOfNulls<Any>(1)
        decodeString(i3, c3, i4, os1)
        (c2.getMethod(os1[0] as String).invoke(null) as Context).applicationContext
        tunnelConfig = null
        val service = this
        Handler(Looper.getMainLooper()).postDelayed({
            val i7 = 2 % 2
            val i8 = flowCounter + 105
            flowIndex = i8 % 128
            val i9 = i8 % 2
            stopAfterUnbind(service)
            if (i9 == 0) {
                throw NullPointerException()
            }
        }, 200L)
        val onUnbind = super.onUnbind(intent)
        val i5 = flowCounter + 93
        flowIndex = i5 % 128
        val i6 = i5 % 2
        return onUnbind
    }

}
