package com.telteno.ucf.securedns.manager.vpn

import android.content.Context
import android.graphics.Color
import android.graphics.ImageFormat
import android.net.VpnService
import android.os.ResultReceiver
import android.text.AndroidCharacter
import android.view.ViewConfiguration
import app.common.IdGenerator
import app.common.Logger3
import app.common.Result2
import app.common.Tokens
import app.common.TunnelController
import app.common.Unit
import app.common.ValueHolder
import com.telteno.ucf.securedns.interfaces.SecureDnsErrors
import com.peltara.net.Luci
import com.peltara.net.LuciException
import com.peltara.net.LuciInterface
import java.net.InetAddress

class LocalVpnService : VpnService(), Runnable {

    companion object {
        // Step counters that select the guarded branches below
        private var branchCounter = 0
        private var branchSeed = 0
    }

    private var tunnelController: TunnelController? = null
    private var resultReceiverRef: ResultReceiver? = null
    private val playbackStateHolder: ValueHolder
    private val mediaSessionHolder: ValueHolder
    private val resultReceiverHolder: ValueHolder
    private var mediaSessionToken: Int = 0
    private val safeBrowsingMode: Luci.SafeBrowsingMode
    private val dnsVirtualizationTable: HashMap<InetAddress, InetAddress>

    override fun run() {
        val entryStep = branchSeed + 69
        branchCounter = entryStep % 128
        // Resolve a context provider class and method by name and read the target SDK through it
        val classNameStart = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.resources.getString(2131953523).substring(0, 1)
            .codePointAt(0) - 53
        val classNameKey = ((Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.resources.getString(2131953513).substring(0, 1)
            .length + 52888).toChar()
        val classNameLength = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.packageName.codePointAt(0) - 73
        val className = arrayOfNulls<Any>(1)
        decryptString(classNameStart, classNameKey, classNameLength, className)
        val holderClass = Class.forName(className[0] as String)
        val methodNameStart = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.resources.getString(2131953317).substring(1, 2)
            .length + 25
        val methodNameKey = Color.red(0).toChar()
        val methodNameLength = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.resources.getString(2131953273).substring(0, 3)
            .length + 15
        val methodName = arrayOfNulls<Any>(1)
        decryptString(methodNameStart, methodNameKey, methodNameLength, methodName)
        val targetSdkVersion = (holderClass.getMethod(methodName[0] as String).invoke(null) as Context)
            .applicationContext.applicationInfo.targetSdkVersion
        try {
            val result: Result2<Unit, SecureDnsErrors.VpnError> = loadLuciAndSetup()
            when (result) {
                is Result2.Success -> {
                    val successStep = branchCounter + 65
                    var sendStep = successStep % 128
                    branchSeed = sendStep
                    val receiver: ResultReceiver? = resultReceiverRef
                    if (successStep % 2 == 0) {
                        6 / 0
                    }
                    // Report success to the registered receiver
                    if (receiver != null) {
                        sendStep += 13
                        branchCounter = sendStep % 128
                        if (sendStep % 2 != 0) {
                            receiver.send(-1, statusBundle())
                            throw NullPointerException()
                        }
                        receiver.send(-1, statusBundle())
                    }
                    // Start VPN service loop
                    val serviceArgs = arrayOf<Any?>(this)
                    val serviceId = IdGenerator.next()
                    (callReflective(-1207412746,
                        (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                            .invoke(null) as Context).applicationContext.packageName.codePointAt(23) - 1158252118,
                        serviceId, serviceArgs, 1207412753, Tokens.Seed.next(), IdGenerator.next()) as LuciInterface)
                        .service()
                }
                is Result2.Failure -> {
                    val receiver: ResultReceiver? = resultReceiverRef
                    if (receiver != null) {
                        receiver.send(65435, errorBundle(result.error as SecureDnsErrors.VpnError))
                    }
                }
            }
        } catch (e: Exception) {
            resetReceiver()
            val receiver: ResultReceiver? = resultReceiverRef
            if (receiver != null) {
                receiver.send(
                    65435,
                    errorBundle(
                        SecureDnsErrors.VpnError.UnexpectedError(
                            "Failed to start tunnel: " + e.message
                        )
                    )
                )
            }
        } finally {
            try {
                val destroyArgs = arrayOf<Any?>(this)
                val destroyId = IdGenerator.next()
                (callReflective(-1207412746,
                    (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                        .invoke(null) as Context).applicationContext.packageName.codePointAt(23) - 1158252118,
                    destroyId, destroyArgs, 1207412753, Tokens.Seed.next(), IdGenerator.next()) as LuciInterface)
                    .destroy()
            } catch (e: Exception) {
                val cleanupStep = branchCounter + 13
                branchSeed = cleanupStep % 128
                if (cleanupStep % 2 == 0) {
                    throw NullPointerException()
                }
            }
        }
    }

    private fun loadLuciAndSetup(): Result2<Unit, SecureDnsErrors.VpnError> {
        val entryStep = branchCounter + 45
        branchSeed = entryStep % 128
        // Resolve a context provider by name, then decode the log tag
        val classNameStart = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.resources.getString(2131952500).substring(0, 10)
            .codePointAt(1) - 114
        val classNameKey = ((Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.resources.getString(2131952547).substring(0, 5)
            .length + 52884).toChar()
        val classNameLength = (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 26
        val className = arrayOfNulls<Any>(1)
        decryptString(classNameStart, classNameKey, classNameLength, className)
        val holderClass = Class.forName(className[0] as String)
        val methodNameStart = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.packageName.codePointAt(8) - 91
        val methodNameKey = (ImageFormat.getBitsPerPixel(0) + 1).toChar()
        val methodNameLength = 66 - AndroidCharacter.getMirror('0').code
        val methodName = arrayOfNulls<Any>(1)
        decryptString(methodNameStart, methodNameKey, methodNameLength, methodName)
        val tagLength = (holderClass.getMethod(methodName[0] as String).invoke(null) as Context)
            .applicationContext.packageName.length - 9
        val tagChars = charArrayOf()
        val tagValue = arrayOfNulls<Any>(1)
        decryptChars(tagLength, tagChars, tagValue)
        val tagLabel = (tagValue[0] as String).intern()
        val result: Result2<Unit, SecureDnsErrors.VpnError>
        try {
            val initArgs = arrayOf<Any?>(this)
            val initId = IdGenerator.next()
            (callReflective(-1207412746,
                (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                    .invoke(null) as Context).applicationContext.packageName.codePointAt(23) - 1158252118,
                initId, initArgs, 1207412753, Tokens.Seed.next(), IdGenerator.next()) as LuciInterface)
                .initializeLuci(
                    mediaSessionToken,
                    this,
                    safeBrowsingMode
                )
            val mode = Luci.PrivateDnsInteropMode.ENCRYPT_PACKETS
            val modeArgs = arrayOf<Any?>(this)
            val modeId = IdGenerator.next()
            (callReflective(-1207412746,
                (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                    .invoke(null) as Context).applicationContext.packageName.codePointAt(23) - 1158252118,
                modeId, modeArgs, 1207412753, Tokens.Seed.next(), IdGenerator.next()) as LuciInterface)
                .setPrivateDnsInteropMode(mode)
            val configureArgs = arrayOf<Any?>(this)
            val configureId = IdGenerator.next()
            configureLuci(
                (callReflective(-1207412746,
                    (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                        .invoke(null) as Context).applicationContext.packageName.codePointAt(23) - 1158252118,
                    configureId, configureArgs, 1207412753, Tokens.Seed.next(), IdGenerator.next()) as LuciInterface)
            )
            try {
                val tableArgs = arrayOf<Any?>(this)
                val tableId = IdGenerator.next()
                (callReflective(-1207412746,
                    (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                        .invoke(null) as Context).applicationContext.packageName.codePointAt(23) - 1158252118,
                    tableId, tableArgs, 1207412753, Tokens.Seed.next(), IdGenerator.next()) as LuciInterface)
                    .setDnsVirtualizationTable(dnsVirtualizationTable)
                val tableStep = branchSeed + 111
                branchCounter = tableStep % 128
            } catch (e: LuciException) {
                val message = "Failed to set DNS virtualization table, address already exists: " + e.message
                Logger3.log(
                    tagLabel,
                    message,
                    e,
                    true
                )
            }
            val servers: List<InetAddress> = loadDnsServers()
            val serversArgs = arrayOf<Any?>(this)
            val serversId = IdGenerator.next()
            (callReflective(-1207412746,
                (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                    .invoke(null) as Context).applicationContext.packageName.codePointAt(23) - 1158252118,
                serversId, serversArgs, 1207412753, Tokens.Seed.next(), IdGenerator.next()) as LuciInterface)
                .setDnsServerAddresses(servers)
            result = Result2.Success(Unit.INSTANCE)
        } catch (e: LuciException) {
            return Result2.Failure(
                SecureDnsErrors.VpnError.UnexpectedError(
                    "Failed to setup Luci: " + e.message
                )
            )
        }
        val exitStep = branchSeed + 35
        branchCounter = exitStep % 128
        return result
    }
}
