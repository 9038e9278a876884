package com.telteno.ucf.securedns.manager.vpn

import android.content.Context
import android.graphics.Color
import android.graphics.PointF
import android.net.VpnService
import android.os.ParcelFileDescriptor
import android.os.ResultReceiver
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewConfiguration
import app.common.AnalyticsServiceInterface
import app.common.AppLifetimeServiceInterface
import app.common.CoroutineScopes
import app.common.DispatchKeys
import app.common.DispatchSeed
import app.common.DispatcherProvider
import app.common.DnsNotificationsProducer
import app.common.ErrorHandler
import app.common.LuciComponent
import app.common.OutboundConnectionObserver
import app.common.ServiceEventBus
import app.common.ServiceEvents
import app.common.ServiceJob
import app.common.ServiceScope
import app.common.ServiceScopeProvider
import app.common.TunnelConfig
import app.common.TunnelController
import app.common.TunnelStateHolder
import com.telteno.ucf.securedns.interfaces.SecureDnsErrors
import com.google.android.material.transition.platform.`FadeModeEvaluators$2`
import com.peltara.net.Luci
import com.peltara.net.LuciInterface
import com.peltara.net.VpnTunnelStateLocator
import org.koin.android.ext.android.get
import java.lang.reflect.InvocationTargetException
import java.net.InetAddress
import java.util.HashMap

class LocalVpnService : VpnService(), Runnable {

    private var tunnelConfig: TunnelConfig? = null
    private var tunnelController: TunnelController? = null
    private var tunnelFd: ParcelFileDescriptor? = null
    private var running = false
    private var itemReceiver: ResultReceiver? = null
    private var thread: Thread? = null
    private var luci: LuciInterface? = null
    private val appLifetimeLazy: Lazy<AppLifetimeServiceInterface> =
        lazy(LazyThreadSafetyMode.SYNCHRONIZED) { get<AppLifetimeServiceInterface>() }
    private val luciComponentLazy: Lazy<LuciComponent> =
        lazy(LazyThreadSafetyMode.SYNCHRONIZED) { get<LuciComponent>() }
    private val scopesLazy: Lazy<ServiceScopeProvider> =
        lazy(LazyThreadSafetyMode.SYNCHRONIZED) { get<ServiceScopeProvider>() }
    private val tunnelStateLazy: Lazy<VpnTunnelStateLocator> =
        lazy(LazyThreadSafetyMode.SYNCHRONIZED) { get<VpnTunnelStateLocator>() }
    private val connectionObserverLazy: Lazy<OutboundConnectionObserver> =
        lazy(LazyThreadSafetyMode.SYNCHRONIZED) { get<OutboundConnectionObserver>() }
    private val analyticsLazy: Lazy<AnalyticsServiceInterface> =
        lazy(LazyThreadSafetyMode.SYNCHRONIZED) { get<AnalyticsServiceInterface>() }
    private val notificationsLazy: Lazy<DnsNotificationsProducer> =
        lazy(LazyThreadSafetyMode.SYNCHRONIZED) { get<DnsNotificationsProducer>() }

    private val coroutineContext: ServiceJob = ErrorHandler(null)

    private val coroutineScope: ServiceScope =
        CoroutineScopes.create(DispatcherProvider.main().plus(coroutineContext))

    private var sessionToken: Int = -1
    private val safeBrowsingMode = Luci.SafeBrowsingMode.SAFEBROWSING_MODE_DNS_ONLY
    private val addressMap = HashMap<InetAddress, InetAddress>()

    companion object {
        private var keySeed = 0L
        private var keyCharOne = '\u0000'
        private var keyCharTwo = '\u0000'
        private var keyCharThree = '\u0000'
        private var keyTable: CharArray? = null
        private var keyCharFour = '\u0000'
        private val lookupBytesOne = byteArrayOf()
        private val lookupOffsetOne = 210
        private var decoderCounter = 0
        private var decoderStep = 1
        private val lookupBytesTwo = byteArrayOf()
        private val lookupOffsetTwo = 75
        private val lookupBytesThree = byteArrayOf()
        private val lookupOffsetThree = 153
        private var initCounter = 0
        private var initStep = 1
        private var branchCounter = 0
        private var branchStep = 1

        init {
            initDecodeKeys()
            initDecodeTable()
            TextUtils.indexOf("", '0', 0)
            val step = initStep + 71
            initCounter = step % 128
            val parity = step % 2
        }

        // The branch is chosen from the combined arguments; most of them only blend into the arithmetic.
        @JvmStatic
        fun dispatch(
            selector: Int,
            saltOne: Int,
            saltTwo: Int,
            args: Array<Any?>,
            offset: Int,
            saltThree: Int,
            saltFour: Int
        ): Any? {
            val invOffset = offset.inv()
            val invSelector = selector.inv()
            val maskOne = (saltTwo.inv() or invSelector).inv() or invOffset
            val maskTwo = offset or invSelector
            val maskThree = (saltTwo or (invOffset or invSelector)).inv() or (selector or offset).inv()
            val sum = selector + offset + saltOne + 2049387148 * saltThree + -609071723 * saltFour
            val sumSquared = sum * sum
            val linear = selector * 335895516 - 1139737737 + offset * 335898315 + maskOne * 933 + maskTwo * -1866 +
                    maskThree * 933 + 335896449 * saltOne + -616405876 * saltThree + 126640917 * saltFour +
                    sumSquared * 2020605952
            var result: Int? = null
            val value: Any?
            when (1483459036 * selector - 1284505600 + 2005429323 * offset + maskOne * 1605645861 +
                    1083675574 * maskTwo + 1605645861 * maskThree + -1205862400 * saltOne +
                    -243269632 * saltThree + -895483904 * saltFour + -1334837248 * sumSquared +
                    linear * linear * -544210944) {
                1 -> value = luciComponentOf(args)
                2 -> value = caseTwo(args)
                3 -> {
                    val eventArgs = arrayOfNulls<Any>(2)
                    val service = args[0] as LocalVpnService
                    val unusedRemainder = 2 % 2
                    val currentController = service.tunnelController
                    val classStart = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                        .invoke(null) as Context).applicationContext.resources.getString(2131953514)
                        .substring(0, 1).codePointAt(0) - 49
                    val length = PointF.length(0.0f, 0.0f)
                    val classKey = ((if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 52889).toChar()
                    val classLength = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                        .invoke(null) as Context).applicationContext.resources.getString(2131954104)
                        .substring(0, 10).codePointAt(2) - 10
                    val classOut = arrayOfNulls<Any>(1)
                    decodeString(classStart, classKey, classLength, classOut)
                    val decodedClass = Class.forName(classOut[0] as String)
                    val methodStart = Color.argb(0, 0, 0, 0) + 26
                    val methodKey = ((Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null) as Context).applicationContext
                        .resources.getString(2131952506).substring(0, 4).length - 4).toChar()
                    val methodLength = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                        .invoke(null) as Context).applicationContext.packageName.codePointAt(15) - 84
                    val methodOut = arrayOfNulls<Any>(1)
                    decodeString(methodStart, methodKey, methodLength, methodOut)
                    val targetSdkVersion = (decodedClass.getMethod(methodOut[0] as String).invoke(null) as Context)
                        .applicationContext.applicationInfo.targetSdkVersion
                    eventArgs[0] = service.eventBus()
                    eventArgs[1] = ServiceEvents.Restarting()
                    val fadeSaltOne = `FadeModeEvaluators$2`.IconCompatParcelizer()
                    val fadeSaltTwo = `FadeModeEvaluators$2`.IconCompatParcelizer()
                    val fadeSaltThree = `FadeModeEvaluators$2`.IconCompatParcelizer()
                    ServiceEventBus.dispatch(-1303987612, fadeSaltTwo, eventArgs,
                        `FadeModeEvaluators$2`.IconCompatParcelizer(), 1303987612, fadeSaltOne, fadeSaltThree)
                    val controller = service.tunnelController
                    if (controller != null) {
                        val step = branchCounter + 13
                        branchStep = step % 128
                        val parity = step % 2
                        controller.release()
                        val releasedClassStart = (Class.forName("android.app.ActivityThread")
                            .getMethod("currentApplication").invoke(null) as Context).applicationContext
                            .applicationInfo.targetSdkVersion - 36
                        val releasedClassKey = (52889 - Color.argb(0, 0, 0, 0)).toChar()
                        val releasedClassLength = (Class.forName("android.app.ActivityThread")
                            .getMethod("currentApplication").invoke(null) as Context).applicationContext
                            .resources.getString(2131952484).substring(0, 9).codePointAt(2) - 77
                        val releasedClassOut = arrayOfNulls<Any>(1)
                        decodeString(releasedClassStart, releasedClassKey, releasedClassLength, releasedClassOut)
                        val releasedClass = Class.forName(releasedClassOut[0] as String)
                        val releasedMethodStart = (Class.forName("android.app.ActivityThread")
                            .getMethod("currentApplication").invoke(null) as Context).applicationContext
                            .packageName.codePointAt(19) - 85
                        val releasedMethodKey = (AndroidCharacter.getMirror('0').code - 48).toChar()
                        val releasedMethodLength = 18 - (ViewConfiguration.getJumpTapTimeout() shr 16)
                        val releasedMethodOut = arrayOfNulls<Any>(1)
                        decodeString(releasedMethodStart, releasedMethodKey, releasedMethodLength, releasedMethodOut)
                        (releasedClass.getMethod(releasedMethodOut[0] as String).invoke(null) as Context).applicationContext
                        val nextStep = branchStep + 109
                        branchCounter = nextStep % 128
                        val nextParity = nextStep % 2
                    } else {
                        service.running = true
                        val absoluteGravity = Gravity.getAbsoluteGravity(0, 0)
                        val idleClassKey = ((Class.forName("android.app.ActivityThread")
                            .getMethod("currentApplication").invoke(null) as Context).applicationContext
                            .resources.getString(2131953111).substring(0, 4).length + 52885).toChar()
                        val idleClassLength = (Class.forName("android.app.ActivityThread")
                            .getMethod("currentApplication").invoke(null) as Context).applicationContext
                            .applicationInfo.targetSdkVersion - 10
                        val idleClassOut = arrayOfNulls<Any>(1)
                        decodeString(absoluteGravity, idleClassKey, idleClassLength, idleClassOut)
                        val idleClass = Class.forName(idleClassOut[0] as String)
                        val complexToFloat = TypedValue.complexToFloat(0)
                        val idleMethodStart = 26 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1)
                        val idleMethodKey = (AndroidCharacter.getMirror('0').code - 48).toChar()
                        val idleMethodLength = (Class.forName("android.app.ActivityThread")
                            .getMethod("currentApplication").invoke(null) as Context).applicationContext
                            .packageName.length - 6
                        val idleMethodOut = arrayOfNulls<Any>(1)
                        decodeString(idleMethodStart, idleMethodKey, idleMethodLength, idleMethodOut)
                        val idleTargetSdkVersion = (idleClass.getMethod(idleMethodOut[0] as String).invoke(null) as Context)
                            .applicationContext.applicationInfo.targetSdkVersion
                    }
                    // Re-enters the dispatcher with the service and a true flag.
                    val restartArgs = arrayOf<Any?>(service, true)
                    val restartSalt = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                        .invoke(null) as Context).applicationContext.resources.getString(2131953857)
                        .substring(0, 4).length + 662087557
                    value = dispatch(1462023838, DispatchSeed.value(), restartSalt, restartArgs,
                        -1462023834, DispatchKeys.Source.value(), DispatchKeys.Source.value()) as Int?
                }
                4 -> {
                    val holderArgs = arrayOfNulls<Any>(1)
                    val service = args[0] as LocalVpnService
                    holderArgs[0] = service
                    val restart = args[1] as Boolean
                    val unusedRemainder = 2 % 2
                    val holderSalt = DispatchKeys.Source.value()
                    val disconnected: Int
                    if ((dispatch(-25842129, DispatchSeed.value(), holderSalt, holderArgs, 25842135,
                            DispatchKeys.Source.value(),
                            (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                                .invoke(null) as Context).applicationContext.packageName.codePointAt(3)
                                    - 1616329375) as TunnelStateHolder).tunnelStateLocator().currentState()
                        == VpnTunnelStateLocator.VpnTunnelState.Disconnected) {
                        val step = branchStep + 27
                        branchCounter = step % 128
                        if (step % 2 == 0) {
                            disconnected = 1
                        } else {
                            disconnected = 0
                        }
                    } else {
                        val step = branchCounter + 3
                        branchStep = step % 128
                        val parity = step % 2
                        disconnected = 0
                    }
                    if (service.isServiceRunning() && (disconnected xor 1) == 0) {
                        val staleArgs = arrayOf<Any?>(service)
                        val staleSalt = DispatchKeys.Source.value()
                        dispatch(-1541296562, DispatchKeys.Source.value(), staleSalt, staleArgs, 1541296562,
                            DispatchKeys.Source.value(), DispatchKeys.Source.value())
                    }
                    if (!service.isServiceRunning()) {
                        val step = branchCounter + 57
                        branchStep = step % 128
                        val parity = step % 2
                        val startResult = service.startTunnel(restart)
                        if (startResult == 3) {
                            result = startResult
                        }
                    } else {
                        TextUtils.getOffsetAfter("", 0)
                        val receiver = service.itemReceiver
                        if (receiver != null) {
                            receiver.send(65435,
                                errorBundle(SecureDnsErrors.VpnError.UnexpectedError("Local VPN service is already running")))
                        }
                        result = 3
                    }
                    value = result
                }
                5 -> value = caseFive(args)
                6 -> value = tunnelStateHolderOf(args)
                7 -> value = caseSeven(args)
                else -> value = caseDefault(args)
            }
            return value
        }

        @JvmStatic
        @Throws(
            ClassNotFoundException::class,
            IllegalAccessException::class,
            NoSuchMethodException::class,
            InvocationTargetException::class
        )
        fun tunnelStateHolder(service: LocalVpnService): TunnelStateHolder {
            val unusedRemainder = 2 % 2
            val step = branchStep + 3
            branchCounter = step % 128
            val holder: TunnelStateHolder
            if (step % 2 != 0) {
                val holderArgs = arrayOf<Any?>(service)
                val holderSalt = DispatchKeys.Source.value()
                holder = dispatch(-25842129, DispatchSeed.value(), holderSalt, holderArgs, 25842135,
                    DispatchKeys.Source.value(),
                    (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                        .invoke(null) as Context).applicationContext.packageName.codePointAt(3) - 1616329375
                ) as TunnelStateHolder
                val crash = 50 / 0
            } else {
                val holderArgs = arrayOf<Any?>(service)
                val holderSalt = DispatchKeys.Source.value()
                holder = dispatch(-25842129, DispatchSeed.value(), holderSalt, holderArgs, 25842135,
                    DispatchKeys.Source.value(),
                    (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                        .invoke(null) as Context).applicationContext.packageName.codePointAt(3) - 1616329375
                ) as TunnelStateHolder
            }
            val nextStep = branchCounter + 93
            branchStep = nextStep % 128
            val nextParity = nextStep % 2
            return holder
        }

        private fun luciComponentOf(args: Array<Any?>): Any? {
            val service = args[0] as LocalVpnService
            val unusedRemainder = 2 % 2
            val step = branchStep + 39
            branchCounter = step % 128
            val parity = step % 2
            val component = service.luciComponentLazy.value
            val nextStep = branchStep + 43
            branchCounter = nextStep % 128
            val nextParity = nextStep % 2
            return component
        }
    }

    private fun appLifetime(): AppLifetimeServiceInterface {
        val unusedRemainder = 2 % 2
        val step = branchCounter + 51
        branchStep = step % 128
        val parity = step % 2
        val lifetime = appLifetimeLazy.value
        if (parity == 0) {
            throw NullPointerException()
        }
        val nextStep = branchStep + 19
        branchCounter = nextStep % 128
        if (nextStep % 2 != 0) {
            val crash = 84 / 0
        }
        return lifetime
    }
}
