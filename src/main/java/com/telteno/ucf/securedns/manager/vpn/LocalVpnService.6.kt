package com.telteno.ucf.securedns.manager.vpn

import android.content.Context
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.net.VpnService
import android.os.ParcelFileDescriptor
import android.os.ResultReceiver
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.telteno.ucf.securedns.interfaces.SecureDnsErrors
import com.google.android.material.transition.platform.`FadeModeEvaluators$2`
import com.peltara.net.Luci
import com.peltara.net.LuciInterface
import com.peltara.net.listener.DnsPacketListener
import common.AlwaysOnVpnDetector
import common.CancellableContext
import common.ControllerSettings
import app.common.CoroutineContext
import app.common.CoroutineScope
import app.common.IdGenerator
import common.LuciTunnelController
import common.ProxyDetector
import app.common.Result2
import common.RevocationNotifier
import app.common.TunnelConfig
import app.common.TunnelController
import app.common.VpnConfig
import common.VpnErrorMapper
import common.VpnStateAction
import common.VpnStateStore

class LocalVpnService : VpnService(), Runnable {
    private val coroutineContext: CoroutineContext

    private val scope: CoroutineScope

    private var controller: TunnelController? = null
    private var resultReceiver: ResultReceiver? = null
    private var luciInterface: LuciInterface? = null
    private var tunnelConfig: TunnelConfig? = null

    private val safeBrowsingMode: Luci.SafeBrowsingMode

    private var revoked: Boolean = false

    override fun onRevoke() {
        // Resolves a decrypted class name and calls its static accessor
        val maxVolume = AudioTrack.getMaxVolume()
        val classOffset = (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) - 1
        val classKey = (52889 - KeyEvent.getDeadChar(0, 0)).toChar()
        val classLength = 26 - View.MeasureSpec.getSize(0)
        val classOut = arrayOfNulls<Any>(1)
        decryptString(classOffset, classKey, classLength, classOut)
        val checkClass = Class.forName(classOut[0] as String)
        val methodOffset = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.resources.getString(2131953524).substring(0, 1)
            .codePointAt(0) - 27
        val methodKey = ((Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.resources.getString(2131953857).substring(0, 4)
            .length - 4).toChar()
        val methodLength = 18 - ExpandableListView.getPackedPositionGroup(0L)
        val methodOut = arrayOfNulls<Any>(1)
        decryptString(methodOffset, methodKey, methodLength, methodOut)
        (checkClass.getMethod(methodOut[0] as String).invoke(null) as Context).applicationContext

        val stateArgs = arrayOf<Any?>(newMediaItem(), VpnStateAction.Revoked())
        val firstKey = `FadeModeEvaluators$2`.IconCompatParcelizer()
        val secondKey = `FadeModeEvaluators$2`.IconCompatParcelizer()
        val thirdKey = `FadeModeEvaluators$2`.IconCompatParcelizer()
        VpnStateStore.dispatch(-1303987612, secondKey, stateArgs,
            `FadeModeEvaluators$2`.IconCompatParcelizer(), 1303987612, firstKey, thirdKey)
        RevocationNotifier.notifyRevoked()
        try {
            val serviceArgs = arrayOf<Any?>(this)
            val luciKey = IdGenerator.nextId()
            (invokeDispatch(-1207412746,
                (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                    .invoke(null) as Context).applicationContext.packageName.codePointAt(23) - 1158252118,
                luciKey, serviceArgs, 1207412753, VpnConfig.nextCode(), IdGenerator.nextId()) as LuciInterface)
                .notifyVpnPermissionRevoked()
            val next = flowCounter + 101
            flowState = next % 128
        } catch (e: Exception) {
            val elapsedRealtime = SystemClock.elapsedRealtime()
            val classOffset = (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) - 1
            val classKey = (52888 - TextUtils.lastIndexOf("", '0')).toChar()
            val classLength = Drawable.resolveOpacity(0, 0) + 26
            val classOut = arrayOfNulls<Any>(1)
            decryptString(classOffset, classKey, classLength, classOut)
            val checkClass = Class.forName(classOut[0] as String)
            val methodOffset = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.resources.getString(2131952510)
                .substring(0, 8).length + 18
            val methodKey = (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar()
            val methodLength = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.resources.getString(2131953516)
                .substring(0, 2).length + 16
            val methodOut = arrayOfNulls<Any>(1)
            decryptString(methodOffset, methodKey, methodLength, methodOut)
            (checkClass.getMethod(methodOut[0] as String).invoke(null) as Context).applicationContext
        }
        markRevoked(true)
        super.onRevoke()
        val exitClassOffset = View.MeasureSpec.makeMeasureSpec(0, 0)
        val exitClassKey = ((Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.applicationInfo.targetSdkVersion + 52853).toChar()
        val exitClassLength = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.resources.getString(2131953114).substring(0, 4)
            .codePointAt(1) - 23
        val exitClassOut = arrayOfNulls<Any>(1)
        decryptString(exitClassOffset, exitClassKey, exitClassLength, exitClassOut)
        val exitCheckClass = Class.forName(exitClassOut[0] as String)
        val exitMethodOffset = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.resources.getString(2131953615).substring(0, 65)
            .length - 39
        val exitMethodKey = ((Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.resources.getString(2131952540).substring(0, 4)
            .codePointAt(2) - 36).toChar()
        val exitMethodLength = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.resources.getString(2131953457).substring(0, 8)
            .codePointAt(2) - 8208
        val exitMethodOut = arrayOfNulls<Any>(1)
        decryptString(exitMethodOffset, exitMethodKey, exitMethodLength, exitMethodOut)
        (exitCheckClass.getMethod(exitMethodOut[0] as String).invoke(null) as Context).applicationContext
        val exit = flowCounter + 119
        flowState = exit % 128
    }

    override fun onDestroy() {
        val entry = flowCounter + 49
        flowState = entry % 128
        TextUtils.getCapsMode("", 0, 0)
        (coroutineContext as CancellableContext).cancel(null)
        resultReceiver = null
        val serviceArgs = arrayOf<Any?>(this)
        val releaseKey = VpnConfig.nextCode()
        invokeDispatch(-1541296562, VpnConfig.nextCode(), releaseKey, serviceArgs, 1541296562,
            VpnConfig.nextCode(), VpnConfig.nextCode())

        releaseService(this)
        super.onDestroy()
        val exit = flowState + 65
        flowCounter = exit % 128
        if (exit % 2 != 0) {
            // Deliberate fault on this branch of the obfuscated control flow
            val trap = 68 / 0
        }
    }

    private fun establishTunnel(builder: Builder): Result2<ParcelFileDescriptor, SecureDnsErrors.VpnError> {
        val entry = flowCounter + 55
        flowState = entry % 128
        if (entry % 2 == 0) {
            AlwaysOnVpnDetector.isBlocked(this)
            throw NullPointerException()
        }
        if (AlwaysOnVpnDetector.isBlocked(this)) {
            val classOffset = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.applicationInfo.targetSdkVersion - 36
            val classKey = ((Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.applicationInfo.targetSdkVersion + 52853).toChar()
            val classLength = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.packageName.codePointAt(14) - 20
            val classOut = arrayOfNulls<Any>(1)
            decryptString(classOffset, classKey, classLength, classOut)
            val checkClass = Class.forName(classOut[0] as String)
            val elapsedRealtime = SystemClock.elapsedRealtime()
            val methodOffset = 27 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)
            val methodKey = ((Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.packageName.length - 24).toChar()
            val methodLength = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.resources.getString(2131953698)
                .substring(27, 59).length - 14
            val methodOut = arrayOfNulls<Any>(1)
            decryptString(methodOffset, methodKey, methodLength, methodOut)
            (checkClass.getMethod(methodOut[0] as String).invoke(null) as Context).applicationContext
            return Result2.Failure(
                SecureDnsErrors.VpnError.BlockedByAlwaysOnVpn
            )
        }
        val serviceArgs = arrayOf<Any?>(this)
        val proxyKey = VpnConfig.nextCode()
        if ((invokeDispatch(-25842129, IdGenerator.nextId(), proxyKey, serviceArgs, 25842135,
                VpnConfig.nextCode(),
                (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                    .invoke(null) as Context).applicationContext.packageName.codePointAt(3) - 1616329375)
                    as ProxyDetector).isProxyPresent()
        ) {
            val classOffset = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.applicationInfo.targetSdkVersion - 36
            val classKey = (52889 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).toChar()
            val classLength = TextUtils.lastIndexOf("", '0', 0) + 27
            val classOut = arrayOfNulls<Any>(1)
            decryptString(classOffset, classKey, classLength, classOut)
            val checkClass = Class.forName(classOut[0] as String)
            val methodOffset = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.resources.getString(2131952483)
                .substring(0, 3).length + 23
            val methodKey = ((Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.packageName.codePointAt(5) - 115).toChar()
            val methodLength = 18 - (android.os.Process.myTid() shr 22)
            val methodOut = arrayOfNulls<Any>(1)
            decryptString(methodOffset, methodKey, methodLength, methodOut)
            val targetSdkVersion = (checkClass.getMethod(methodOut[0] as String).invoke(null) as Context)
                .applicationContext.applicationInfo.targetSdkVersion
            return Result2.Failure(SecureDnsErrors.VpnError.ProxyPresent)
        }
        val pfd = try {
            builder.establish()
        } catch (e: Exception) {
            val classOffset = ViewConfiguration.getKeyRepeatDelay() shr 16
            val classKey = ((Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.resources.getString(2131953522)
                .substring(0, 1).codePointAt(0) + 52838).toChar()
            val classLength = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.resources.getString(2131952516)
                .substring(0, 6).length + 20
            val classOut = arrayOfNulls<Any>(1)
            decryptString(classOffset, classKey, classLength, classOut)
            val checkClass = Class.forName(classOut[0] as String)
            val methodOffset = 26 - KeyEvent.keyCodeFromString("")
            val methodKey = ((Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.packageName.length - 24).toChar()
            val methodLength = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.resources.getString(2131954235)
                .substring(0, 51).length - 33
            val methodOut = arrayOfNulls<Any>(1)
            decryptString(methodOffset, methodKey, methodLength, methodOut)
            (checkClass.getMethod(methodOut[0] as String).invoke(null) as Context).applicationContext.resources
                .getString(2131953113)
            e.message
            val errorClassOffset = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.packageName.length - 24
            val errorClassKey = ((Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.resources.getString(2131953274)
                .substring(0, 3).codePointAt(0) + 52822).toChar()
            val errorClassLength = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.resources.getString(2131952511)
                .substring(0, 6).length + 20
            val errorClassOut = arrayOfNulls<Any>(1)
            decryptString(errorClassOffset, errorClassKey, errorClassLength, errorClassOut)
            val errorCheckClass = Class.forName(errorClassOut[0] as String)
            val errorMethodOffset = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.resources.getString(2131953117)
                .substring(0, 4).length + 22
            val errorMethodKey = ((Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.packageName.codePointAt(9) - 114).toChar()
            val errorMethodLength = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.packageName.codePointAt(19) - 93
            val errorMethodOut = arrayOfNulls<Any>(1)
            decryptString(errorMethodOffset, errorMethodKey, errorMethodLength, errorMethodOut)
            val messageOffset = (errorCheckClass.getMethod(errorMethodOut[0] as String).invoke(null) as Context)
                .applicationContext.resources.getString(2131953512).substring(0, 1).length + 14
            val messageOut = arrayOfNulls<Any>(1)
            decryptChars(messageOffset, charArrayOf(), messageOut)
            return Result2.Failure(
                VpnErrorMapper.toVpnError(
                    e,
                    (messageOut[0] as String).intern()
                )
            )
        }
        if (pfd != null) {
            return Result2.Success(pfd)
        }
        val failure = Result2.Failure(
            SecureDnsErrors.VpnError.UnexpectedError(
                "Failed to establish VPN after retry: ParcelFileDescriptor is null"
            )
        )
        val exit = flowCounter + 65
        flowState = exit % 128
        if (exit % 2 == 0) {
            throw NullPointerException()
        }
        return failure
    }

    private fun setUpController(li: LuciInterface) {
        val entry = flowCounter + 3
        flowState = entry % 128
        if (controller == null) {
            val serviceArgs = arrayOf<Any?>(this)
            val settingsKey = IdGenerator.nextId()
            val settings = invokeDispatch(-712358162,
                (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                    .invoke(null) as Context).applicationContext.resources.getString(2131953514).substring(0, 1)
                    .length - 926167301, settingsKey, serviceArgs, 712358163, IdGenerator.nextId(),
                VpnConfig.nextCode()) as ControllerSettings
            val itemReceiver = newItemReceiver()
            val mediaItem = newMediaItem()
            val metadata = newMetadata()
            val proxyArgs = arrayOf<Any?>(this)
            val proxyKey = VpnConfig.nextCode()
            val proxyDetector = invokeDispatch(-25842129, IdGenerator.nextId(), proxyKey, proxyArgs, 25842135,
                VpnConfig.nextCode(),
                (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                    .invoke(null) as Context).applicationContext.packageName.codePointAt(3) - 1616329375)
                as ProxyDetector
            controller = LuciTunnelController(li, settings, mediaItem, itemReceiver, metadata, proxyDetector, scope)
        }
        val serviceArgs = arrayOf<Any?>(this)
        val luciKey = IdGenerator.nextId()
        (invokeDispatch(-1207412746,
            (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.packageName.codePointAt(23) - 1158252118, luciKey,
            serviceArgs, 1207412753, VpnConfig.nextCode(), IdGenerator.nextId()) as LuciInterface)
            .setDnsPacketListener(controller as DnsPacketListener)
        val exit = flowState + 117
        flowCounter = exit % 128
    }

    companion object {
        // Counters that steer the obfuscated branches
        private var flowCounter = 0
        private var flowState = 0
    }
}
