package com.telteno.ucf.securedns.manager.vpn

import app.common.SaltSource
import android.app.Activity
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.net.VpnService
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.os.ResultReceiver
import android.os.SystemClock
import android.system.OsConstants
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import app.common.AnalyticsServiceInterface
import app.common.AppLifetimeServiceInterface
import app.common.DnsNotificationsProducer
import app.common.LogWriter
import app.common.LuciComponent
import app.common.OutboundConnectionObserver
import app.common.PlatformInfo
import app.common.ValueOrError
import app.common.ServiceEventBus
import app.common.ServiceEvents
import app.common.ServiceScopeProvider
import app.common.TunnelConfig
import app.common.TunnelController
import app.common.TunnelStateHolder
import com.peltara.net.Luci
import com.peltara.net.LuciException
import com.peltara.net.LuciInterface
import com.peltara.net.LuciInterfaceFactory
import com.peltara.net.VpnTunnelStateLocator
import com.peltara.net.listener.DnsPacketListener
import com.telteno.ucf.securedns.interfaces.SecureDnsErrors
import common.AlwaysOnVpnDetector
import common.LuciTunnelController
import common.RevocationNotifier
import common.VpnErrorMapper
import java.lang.reflect.InvocationTargetException
import java.net.Inet4Address
import java.net.InetAddress
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.koin.android.ext.android.get

/**
 * Service to manage the local VPN
 */
@Suppress("RestrictedApi")
class LocalVpnService : VpnService(), Runnable {

    /**
     * Set from the bind intent's bundle in handleBind and cleared in onUnbind. handleBind calls
     * notifyBound on it only while a start is pending, so a bind with no pending start just stores
     * it.
     */
    private var bindingCallback: TunnelConfig? = null
    /**
     * Created by configureLuci only while null, then reused. stopWorker stops it and sets it back
     * to null, so the next setup builds a new one; reset only stops it. Case 3 of dispatch
     * releases it, and the companion's controller() assumes it is set.
     */
    private var tunnelController: TunnelController? = null
    /**
     * The worker thread that executes run. isRunning treats a live thread as a running tunnel, and
     * stopVpn interrupts it and drops the reference.
     */
    private var vpnThread: Thread? = null
    /**
     * Holds the descriptor returned by the tunnel builder. Its raw fd is detached into tunnelFd,
     * and stopVpn closes the wrapper.
     */
    private var vpnInterface: ParcelFileDescriptor? = null
    /**
     * Replaced on every onStartCommand that gets past the null-intent and cache-clear paths, so
     * later replies from run, stopVpn and the start path go to the receiver of the latest such
     * command. onDestroy sets it to null before its teardown.
     */
    private var resultReceiver: ResultReceiver? = null
    /**
     * Set in case 3 of dispatch when there is no controller to release. handleBind consumes it on
     * the next bind: it marks the VPN as system-started, clears the flag and stops the service.
     */
    private var startPending: Boolean = false
    /**
     * The engine instance from LuciInterfaceFactory, set by startVpn through attachLuci. reset
     * touches the engine's tables only while this is non-null.
     */
    private var luciInterface: LuciInterface? = null
    private var revoked: Boolean = false
    /**
     * Each dependency is looked up through Koin on first use. SYNCHRONIZED means the main thread
     * and the worker thread get a single instance even if both ask for it first at the same
     * moment.
     */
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

    /**
     * A SupervisorJob, so a failing child such as the state watch launched in configureLuci does
     * not cancel the whole scope. onDestroy cancels this job, which ends every coroutine started
     * on coroutineScope.
     */
    private val coroutineContext: Job = SupervisorJob(null)

    /**
     * Coroutines launched here are dispatched on the main thread, the same thread that receives
     * the service's lifecycle callbacks.
     */
    private val coroutineScope: CoroutineScope =
        CoroutineScope(Dispatchers.Main.plus(coroutineContext))

    /**
     * Stays -1 until establishTunnel succeeds. loadLuciAndSetup passes it to initializeLuci, and
     * startVpn starts the worker thread only after storing it.
     */
    private var tunnelFd: Int = -1
    /**
     * Fixed to DNS-only. The addRoute branch in establishTunnel is therefore taken for every DNS
     * address, and initializeLuci receives the same mode.
     */
    private val safeBrowsingMode = Luci.SafeBrowsingMode.SAFEBROWSING_MODE_DNS_ONLY
    /**
     * Maps each DNS mapping key to its address. establishTunnel adds entries with putAll,
     * dnsAddresses reads the values, loadLuciAndSetup hands the whole map to the engine as its
     * virtualization table, and reset clears it. putAll does not clear, so entries from an earlier
     * start remain until reset runs.
     */
    private val addressMap = HashMap<InetAddress, InetAddress>()

    /**
     * The counter fields below are advanced modulo 128 as methods run. In the shown code only
     * tunnelStateHolder branches on one of them, and both of its branches make the same call.
     */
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

        private var flowCounter = 0
        private var flowIndex = 0
        private var branchSeed = 0
        private var branchCounterCopy = 0
        private var flowState = 0
        private var stateCounter: Int = 0

        // Runs once, when the companion is first touched, before any dispatch call can run.
        init {
            initKeys()
            initCharKeys()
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
            // Every product and sum here is Int arithmetic and wraps on overflow, so the selection
            // value is the low 32 bits of the full polynomial. Changing any constant, here or at a
            // call site, changes which case a call reaches.
            val sum = selector + offset + saltOne + 2049387148 * saltThree + -609071723 * saltFour
            val sumSquared = sum * sum
            val linear = selector * 335895516 - 1139737737 + offset * 335898315 + maskOne * 933 + maskTwo * -1866 +
                    maskThree * 933 + 335896449 * saltOne + -616405876 * saltThree + 126640917 * saltFour +
                    sumSquared * 2020605952
            // Only case 4 assigns result. Callers that cast the return to Int? read null as "no
            // start code", and onStartCommand then finishes the command.
            var result: Int? = null
            val value: Any?
            when (1483459036 * selector - 1284505600 + 2005429323 * offset + maskOne * 1605645861 +
                    1083675574 * maskTwo + 1605645861 * maskThree + -1205862400 * saltOne +
                    -243269632 * saltThree + -895483904 * saltFour + -1334837248 * sumSquared +
                    linear * linear * -544210944) {
                1 -> value = luciComponentOf(args)
                2 -> value = onCreateBody(args)
                // Restart path. It publishes Restarting on the event bus, then releases the
                // current controller if there is one or otherwise marks a start as pending. It
                // ends with a further dispatch carrying the service and true, the argument shape
                // case 4 reads, and returns that result.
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
                    val methodStart = Color.argb(0, 0, 0, 0) + 26
                    val methodKey = ((Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null) as Context).applicationContext
                        .resources.getString(2131952506).substring(0, 4).length - 4).toChar()
                    val methodLength = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                        .invoke(null) as Context).applicationContext.packageName.codePointAt(15) - 84
                    val methodOut = arrayOfNulls<Any>(1)
                    decodeString(methodStart, methodKey, methodLength, methodOut)
                    eventArgs[0] = service.lifetimeService()
                    eventArgs[1] = ServiceEvents.Restarting()
                    val eventSaltOne = SaltSource.next()
                    val eventSaltTwo = SaltSource.next()
                    val eventSaltThree = SaltSource.next()
                    ServiceEventBus.dispatch(-1303987612, eventSaltTwo, eventArgs,
                        SaltSource.next(), 1303987612, eventSaltOne, eventSaltThree)
                    // The controller is read again after the event is published. If it is null at
                    // this point, startPending is set so that the next bind completes the start.
                    val controller = service.tunnelController
                    if (controller != null) {
                        val step = branchCounter + 13
                        branchStep = step % 128
                        val parity = step % 2
                        // Only the controller is released here. tunnelController keeps its
                        // reference, and the engine and tunnel are left to the dispatch that
                        // follows.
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
                        val releasedMethodStart = (Class.forName("android.app.ActivityThread")
                            .getMethod("currentApplication").invoke(null) as Context).applicationContext
                            .packageName.codePointAt(19) - 85
                        val releasedMethodKey = (AndroidCharacter.getMirror('0').code - 48).toChar()
                        val releasedMethodLength = 18 - (ViewConfiguration.getJumpTapTimeout() shr 16)
                        val releasedMethodOut = arrayOfNulls<Any>(1)
                        decodeString(releasedMethodStart, releasedMethodKey, releasedMethodLength, releasedMethodOut)
                        val nextStep = branchStep + 109
                        branchCounter = nextStep % 128
                        val nextParity = nextStep % 2
                    } else {
                        service.startPending = true
                        val absoluteGravity = Gravity.getAbsoluteGravity(0, 0)
                        val idleClassKey = ((Class.forName("android.app.ActivityThread")
                            .getMethod("currentApplication").invoke(null) as Context).applicationContext
                            .resources.getString(2131953111).substring(0, 4).length + 52885).toChar()
                        val idleClassLength = (Class.forName("android.app.ActivityThread")
                            .getMethod("currentApplication").invoke(null) as Context).applicationContext
                            .applicationInfo.targetSdkVersion - 10
                        val idleClassOut = arrayOfNulls<Any>(1)
                        decodeString(absoluteGravity, idleClassKey, idleClassLength, idleClassOut)
                        val complexToFloat = TypedValue.complexToFloat(0)
                        val idleMethodStart = 26 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1)
                        val idleMethodKey = (AndroidCharacter.getMirror('0').code - 48).toChar()
                        val idleMethodLength = (Class.forName("android.app.ActivityThread")
                            .getMethod("currentApplication").invoke(null) as Context).applicationContext
                            .packageName.length - 6
                        val idleMethodOut = arrayOfNulls<Any>(1)
                        decodeString(idleMethodStart, idleMethodKey, idleMethodLength, idleMethodOut)
                    }
                    // Re-enters the dispatcher with the service and a true flag.
                    val restartArgs = arrayOf<Any?>(service, true)
                    // The substring always has length 4, so restartSalt is 4 plus the constant.
                    // startLocalVpn computes the same value; its call differs by passing false,
                    // which startVpn receives as isBootStartup and forwards to
                    // setSystemStartedVpn.
                    val restartSalt = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                        .invoke(null) as Context).applicationContext.resources.getString(2131953857)
                        .substring(0, 4).length + 662087557
                    value = dispatch(1462023838, SaltSource.next(), restartSalt, restartArgs,
                        -1462023834, SaltSource.next(), SaltSource.next())
                }
                // Start path. It reads the service and the restart flag and asks the tunnel state
                // holder for the current state. It may then make the service-only dispatch that
                // stopLocalVpn also makes. Finally it either starts the VPN when no worker thread
                // is alive or reports that one is already running.
                4 -> {
                    val holderArgs = arrayOfNulls<Any>(1)
                    val service = args[0] as LocalVpnService
                    holderArgs[0] = service
                    val restart = args[1] as Boolean
                    val unusedRemainder = 2 % 2
                    val holderSalt = SaltSource.next()
                    val disconnected: Int
                    // The cast requires this dispatch to yield a TunnelStateHolder. Its locator's
                    // currentState decides whether disconnected becomes 1 or 0.
                    if ((dispatch(-25842129, SaltSource.next(), holderSalt, holderArgs, 25842135,
                            SaltSource.next(),
                            (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                                .invoke(null) as Context).applicationContext.packageName.codePointAt(3)
                                    - 1616329375) as TunnelStateHolder).tunnelStateLocator().currentState()
                        == VpnTunnelStateLocator.VpnTunnelState.Disconnected) {
                        val step = branchStep + 27
                        branchCounter = step % 128
                        disconnected = 1
                    } else {
                        val step = branchCounter + 3
                        branchStep = step % 128
                        val parity = step % 2
                        disconnected = 0
                    }
                    // (disconnected xor 1) == 0 holds only when disconnected is 1. So a live
                    // worker thread whose tunnel reads Disconnected triggers the service-only
                    // dispatch below, the same call stopLocalVpn and onDestroy make.
                    if (service.isRunning() && (disconnected xor 1) == 0) {
                        val staleArgs = arrayOf<Any?>(service)
                        val staleSalt = SaltSource.next()
                        dispatch(-1541296562, SaltSource.next(), staleSalt, staleArgs, 1541296562,
                            SaltSource.next(), SaltSource.next())
                    }
                    // isRunning is checked again because the dispatch above may have ended the
                    // worker. If a thread is still alive, the request is answered with an error
                    // instead.
                    if (!service.isRunning()) {
                        val step = branchCounter + 57
                        branchStep = step % 128
                        val parity = step % 2
                        val startResult = service.startVpn(restart)
                        // Only START_REDELIVER_INTENT is kept. Example: a failed establish makes
                        // startVpn return START_NOT_STICKY (2), result stays null and
                        // onStartCommand falls through to finishCommand. A started thread gives
                        // START_REDELIVER_INTENT (3), and that value is returned.
                        if (startResult == Service.START_REDELIVER_INTENT) {
                            result = startResult
                        }
                    } else {
                        TextUtils.getOffsetAfter("", 0)
                        // The error goes through the service's current receiver; nothing is
                        // started, and the branch still yields START_REDELIVER_INTENT.
                        val receiver = service.resultReceiver
                        if (receiver != null) {
                            receiver.send(65435,
                                errorBundle(SecureDnsErrors.VpnError.UnexpectedError("Local VPN service is already running")))
                        }
                        // Returning a start code makes onStartCommand return at once without
                        // calling finishCommand, so the already running service stays up.
                        result = Service.START_REDELIVER_INTENT
                    }
                    value = result
                }
                5 -> value = handleBind(args)
                6 -> value = tunnelStateHolderOf(args)
                7 -> value = luciInterfaceOf(args)
                else -> value = stopFromArgs(args)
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
        // Fetches the TunnelStateHolder through dispatch for callers outside the class. Both
        // branches make the same call with the same arguments, so the holder returned does not
        // depend on the parity of step.
        fun tunnelStateHolder(service: LocalVpnService): TunnelStateHolder {
            val unusedRemainder = 2 % 2
            val step = branchStep + 3
            branchCounter = step % 128
            val holder: TunnelStateHolder
            if (step % 2 != 0) {
                val holderArgs = arrayOf<Any?>(service)
                val holderSalt = SaltSource.next()
                holder = dispatch(-25842129, SaltSource.next(), holderSalt, holderArgs, 25842135,
                    SaltSource.next(),
                    (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                        .invoke(null) as Context).applicationContext.packageName.codePointAt(3) - 1616329375
                ) as TunnelStateHolder
            } else {
                val holderArgs = arrayOf<Any?>(service)
                val holderSalt = SaltSource.next()
                holder = dispatch(-25842129, SaltSource.next(), holderSalt, holderArgs, 25842135,
                    SaltSource.next(),
                    (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                        .invoke(null) as Context).applicationContext.packageName.codePointAt(3) - 1616329375
                ) as TunnelStateHolder
            }
            val nextStep = branchCounter + 93
            branchStep = nextStep % 128
            val nextParity = nextStep % 2
            return holder
        }

        // Returns the Koin-resolved LuciComponent held by the service's lazy, creating it on the
        // first call.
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

        // Builds the start arguments with a false restart flag and returns what dispatch gives
        // back, cast to Int?. The result is either a start code for onStartCommand to return, or
        // null when the command should be finished.
        private fun startLocalVpn(service: LocalVpnService): Int? {
            val unusedRemainder = 2 % 2
            val step = flowCounter + 53
            flowIndex = step % 128
            val parity = step % 2
            val startArgs = arrayOf<Any?>(service, false)
            val startSalt = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.resources.getString(2131953857).substring(0, 4)
                .length + 662087557
            val startResult = dispatch(1462023838, SaltSource.next(), startSalt, startArgs, -1462023834,
                SaltSource.next(), SaltSource.next()) as Int?
            val nextStep = flowCounter + 63
            flowIndex = nextStep % 128
            val nextParity = nextStep % 2
            return startResult
        }

        // Takes the always-on binding callback from the intent and, if a start is pending,
        // marks the VPN as started by the system before stopping the service.
        private fun handleBind(args: Array<Any?>): Any? {
            val service = args[0] as LocalVpnService
            val intent = args[1] as Intent?
            val unusedRemainder = 2 % 2
            var counter = flowCounter
            val step = counter + 93
            flowIndex = step % 128
            // A null intent leaves bundleExtra null, which sets bindingCallback to null rather
            // than keeping an earlier callback.
            val bundleExtra: Bundle?
            if (intent != null) {
                counter += 119
                flowIndex = counter % 128
                val parity = counter % 2
                bundleExtra = intent.getBundleExtra("secure_dns_always_on_binding_callback")
            } else {
                bundleExtra = null
            }
            // The same key names both the bundle extra and the binder stored inside it; the binder
            // is cast straight to TunnelConfig.
            service.bindingCallback = (if (bundleExtra != null)
                bundleExtra.getBinder("secure_dns_always_on_binding_callback") else null) as TunnelConfig?
            val classStart = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.packageName.length - 24
            val classKey = ((Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.applicationInfo.targetSdkVersion + 52853).toChar()
            val classLength = 26 - Color.red(0)
            val classOut = arrayOfNulls<Any>(1)
            decodeString(classStart, classKey, classLength, classOut)
            val methodStart = 26 - Color.blue(0)
            val methodKey = ((Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.packageName.length - 24).toChar()
            val methodLength = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.packageName.length - 6
            val methodOut = arrayOfNulls<Any>(1)
            decodeString(methodStart, methodKey, methodLength, methodOut)
            // Completes only a start left pending by case 3. The callback, if any, is told it is
            // bound, the engine is flagged as system-started, the flag is cleared and the service
            // asks to stop.
            if (service.startPending) {
                val pendingStep = flowIndex + 103
                var pendingCounter = pendingStep % 128
                flowCounter = pendingCounter
                val callback = service.bindingCallback
                if (callback != null) {
                    pendingCounter += 41
                    flowIndex = pendingCounter % 128
                    val callbackParity = pendingCounter % 2
                    callback.notifyBound()
                    val notifyStep = flowCounter + 33
                    flowIndex = notifyStep % 128
                    val notifyParity = notifyStep % 2
                }
                // The dispatch result is cast to LuciInterface. Setting system-started to true
                // matches what startVpn records when its isBootStartup flag is true.
                val luciArgs = arrayOf<Any?>(service)
                val luciSalt = SaltSource.next()
                (dispatch(-1207412746,
                    (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                        .invoke(null) as Context).applicationContext.packageName.codePointAt(23) - 1158252118, luciSalt,
                    luciArgs, 1207412753, SaltSource.next(), SaltSource.next()) as LuciInterface).lookoutVpnInfo
                    .setSystemStartedVpn(true)
                // Cleared before stopSelf so that a later bind does not repeat the notification.
                service.startPending = false
                service.stopSelf()
            }
            // Every path ends in VpnService.onBind, which returns the service's binder only for
            // intents carrying the VpnService.SERVICE_INTERFACE action and null otherwise.
            return service.callSuperOnBind(intent)
        }

        // Runs from the runnable that onUnbind posts on the main looper, 200 ms after the unbind.
        private fun stopAfterUnbind(service: LocalVpnService) {
            val unusedRemainder = 2 % 2
            val step = flowIndex + 83
            flowCounter = step % 128
            val parity = step % 2
            service.stopSelf()
        }

        // Entry point for the hidden call table: stops the service and reports the result.
        @JvmStatic
        private fun stopFromArgs(args: Array<Any?>): Any? {
            val service = args[0] as LocalVpnService
            // false means the outcome is reported: RESULT_OK after a stop, or a not-running error
            // when no worker thread was alive.
            service.stopVpn(false)
            return null
        }

        // Resets with a null receiver, so the RESULT_OK or error that reset would send is dropped.
        // run's exception path and onDestroy use it.
        @JvmStatic
        private fun resetService(service: LocalVpnService) {
            2 % 2
            val next = branchCounter + 107
            branchCounterCopy = next % 128
            val parity = next % 2
            service.reset(null)
            val after = branchCounterCopy + 109
            branchCounter = after % 128
        }

        // A null error gives an empty Bundle, which emptyBundle uses for RESULT_OK replies.
        // Otherwise the error is the only entry, stored as a Parcelable under the
        // VPN_SERVICE_ERROR key.
        private fun errorBundle(error: SecureDnsErrors.VpnError?): Bundle {
            val extras = Bundle()
            if (error != null) {
                val entry = initCounter + 21
                stateCounter = entry % 128
                extras.putParcelable("com.telteno.ucf.securedns.VPN_SERVICE_ERROR", error)
                val exit = initCounter + 45
                stateCounter = exit % 128
            }
            return extras
        }

        @JvmStatic
        fun initKeys() {
            val localCounter = stateCounter
            initCounter = (localCounter + 45) % 128
            keyCharFour = 17099.toChar()
            keyCharTwo = 59031.toChar()
            keyCharThree = 31116.toChar()
            keyCharOne = 62655.toChar()
            val exitCounter = localCounter + 121
            initCounter = exitCounter % 128
        }

        @JvmStatic
        fun initCharKeys() {
            keyTable = CharArray(0)
            keySeed = 6738707154177928656L
        }

        // The hidden-string decoders: their tables are empty and stay so, so they decode nothing.
        @JvmStatic
        private fun decodeString(start: Int, key: Char, length: Int, out: Array<Any?>) {
            out[0] = ""
        }

        @JvmStatic
        private fun decodeChars(length: Int, chars: CharArray, out: Array<Any?>) {
            out[0] = ""
        }

        /** Op 2, the body of onCreate: nothing to do before a command; the engine starts with the tunnel. */
        private fun onCreateBody(args: Array<Any?>): Any? = null

        /** Op 6: what the service asks about the tunnel state and the network. */
        private fun tunnelStateHolderOf(args: Array<Any?>): Any? {
            // Builds a new TunnelStateHolder on every call, wrapping the service and its lazily
            // resolved VpnTunnelStateLocator, so callers do not share one holder.
            val service = args[0] as LocalVpnService
            return TunnelStateHolder(service, service.tunnelStateLazy.value)
        }

        /** Op 7: the engine attached to the service. */
        private fun luciInterfaceOf(args: Array<Any?>): Any? = (args[0] as LocalVpnService).luciInterface

        /** The tunnel controller whose states the state watch collects. */
        @JvmStatic
        internal fun controller(service: LocalVpnService): TunnelController = service.tunnelController!!
    }

    /** The engine thread runs: a tunnel is up. */
    internal fun isRunning(): Boolean = vpnThread?.isAlive == true

    private fun attachLuci(luci: LuciInterface) {
        luciInterface = luci
    }

    /**
     * Not cached: each call asks Koin again. establishTunnel calls it three times, for the IPv4,
     * IPv6 and DNS parts.
     */
    private fun vpnSettings(): VpnSettingsSource = get<VpnSettingsSource>()

    private fun lifetimeService(): AppLifetimeServiceInterface = appLifetimeLazy.value

    private fun connectionObserver(): OutboundConnectionObserver = connectionObserverLazy.value

    private fun analytics(): AnalyticsServiceInterface = analyticsLazy.value

    private fun notificationRepository(): DnsNotificationsProducer = notificationsLazy.value

    /**
     * Lets companion code reach VpnService.onBind, since a super call can only be made from inside
     * the class.
     */
    private fun callSuperOnBind(intent: Intent?): IBinder? = super.onBind(intent)

    /**
     * Returns the same lazily resolved instance as lifetimeService.
     */
    private fun appLifetime(): AppLifetimeServiceInterface {
        val unusedRemainder = 2 % 2
        val step = branchCounter + 51
        branchStep = step % 128
        val parity = step % 2
        val lifetime = appLifetimeLazy.value
        val nextStep = branchStep + 19
        branchCounter = nextStep % 128
        return lifetime
    }

    /**
     * Handles a command in a fixed order: null intent, cache clearing, result receiver and
     * foreground promotion, then the action. Each path ends by either keeping the service with a
     * start code or ending this start id with START_NOT_STICKY.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val unusedRemainder = 2 % 2
        val tagLength = 15 - Drawable.resolveOpacity(0, 0)
        val tagChars = charArrayOf()
        val tagOut = arrayOfNulls<Any>(1)
        decodeChars(tagLength, tagChars, tagOut)
        val tag = (tagOut[0] as String).intern()
        // A null intent publishes Stopped, leaves the foreground state and ends only this start
        // request. A running worker thread is not stopped here.
        if (intent == null) {
            val eventArgs = arrayOf<Any?>(lifetimeService(), ServiceEvents.Stopped())
            val eventSaltOne = SaltSource.next()
            val eventSaltTwo = SaltSource.next()
            val eventSaltThree = SaltSource.next()
            ServiceEventBus.dispatch(-1303987612, eventSaltTwo, eventArgs,
                SaltSource.next(), 1303987612, eventSaltOne, eventSaltThree)
            // STOP_FOREGROUND_REMOVE takes the notification down, and stopSelfResult stops the
            // service only if no newer start request has arrived.
            stopForeground(Service.STOP_FOREGROUND_REMOVE)
            stopSelfResult(startId)
            return START_NOT_STICKY
        }
        // Cache clearing skips acceptStartRequest, so it runs without startForeground. Its
        // receiver comes from its own extra and gets reset's RESULT_OK or error, while
        // resultReceiver is left as it was.
        if (intent.action == "com.telteno.ucf.securedns.CLEAR_ALL_DNS_CACHES") {
            val step = flowIndex + 105
            flowCounter = step % 128
            val parity = step % 2
            val sdkArgs = arrayOfNulls<Any>(0)
            val sdkSalt = SaltSource.next()
            val parcelableExtra: ResultReceiver?
            // The typed getParcelableExtra overload is used from API 33 on
            if ((PlatformInfo.query(sdkArgs, SaltSource.next(), -461030268,
                    SaltSource.next(),
                    SaltSource.next(), sdkSalt, 461030268) as Int) >= Build.VERSION_CODES.TIRAMISU) {
                val sdkStep = flowCounter + 117
                flowIndex = sdkStep % 128
                val sdkParity = sdkStep % 2
                parcelableExtra = intent.getParcelableExtra("com.telteno.ucf.securedns.CACHE_CLEAR_COMPLETION_RECEIVER",
                    ResultReceiver::class.java)
            } else {
                parcelableExtra = intent.getParcelableExtra<ResultReceiver>("com.telteno.ucf.securedns.CACHE_CLEAR_COMPLETION_RECEIVER")
            }
            // When an engine is attached, reset stops the controller and empties the engine's DNS
            // server list and virtualization table. In every case it empties addressMap and
            // replies; the worker thread keeps running.
            reset(parcelableExtra)
            stopSelf(startId)
            return START_NOT_STICKY
        }
        val sdkArgs = arrayOfNulls<Any>(0)
        val sdkSalt = SaltSource.next()
        val parcelableExtra: ResultReceiver?
        if ((PlatformInfo.query(sdkArgs, SaltSource.next(), -461030268,
                SaltSource.next(),
                SaltSource.next(), sdkSalt, 461030268) as Int) >= Build.VERSION_CODES.TIRAMISU) {
            parcelableExtra = intent.getParcelableExtra("com.telteno.ucf.securedns.RESULT_RECEIVER",
                ResultReceiver::class.java)
        } else {
            parcelableExtra = intent.getParcelableExtra<ResultReceiver>("com.telteno.ucf.securedns.RESULT_RECEIVER")
            val step = flowCounter + 75
            flowIndex = step % 128
            val parity = step % 2
        }
        // Stored before acceptStartRequest, so a refused request still replaces the earlier
        // receiver; the refusal itself is sent through the receiver passed in.
        resultReceiver = parcelableExtra
        // Every action needs the foreground notification first. On refusal, acceptStartRequest has
        // already called stopSelfResult and sent the error, and stopSelf here stops the service
        // regardless of newer start ids.
        if (!acceptStartRequest(startId, parcelableExtra)) {
            val step = flowCounter + 11
            flowIndex = step % 128
            val parity = step % 2
            stopSelf()
            return START_NOT_STICKY
        }

        // A missing receiver is only logged and the command still runs. Every later send checks
        // for null, so its results are simply not delivered.
        if (resultReceiver == null) {
            LogWriter.LOG.write(tag, "Result receiver is null, cannot send result", true)
            val step = flowCounter + 5
            flowIndex = step % 128
            val parity = step % 2
        }

        val action = intent.action
        if (action != null) {
            val step = flowIndex + 121
            flowCounter = step % 128
            val parity = step % 2
            // Every matched action returns from inside its branch; only an unmatched action
            // reaches the error reply below.
            when (action) {
                "STOP_LOCAL_VPN_SERVICE" -> {
                    val branchStep = flowIndex + 119
                    flowCounter = branchStep % 128
                    stopLocalVpn()
                    finishCommand(startId)
                    return START_NOT_STICKY
                }
                "android.net.VpnService" -> {
                    // This action is the value of VpnService.SERVICE_INTERFACE. The service-only
                    // dispatch returns a start code or null, and null finishes the command.
                    val startArgs = arrayOf<Any?>(this)
                    val startSalt = SaltSource.next()
                    val startResult = dispatch(1963151018, SaltSource.next(), startSalt,
                        startArgs, -1963151015, SaltSource.next(),
                        (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                            .invoke(null) as Context).applicationContext.applicationInfo.targetSdkVersion
                            - 734175379) as Int?
                    if (startResult != null) {
                        return startResult
                    }
                    finishCommand(startId)
                    return START_NOT_STICKY
                }
                "START_LOCAL_VPN_SERVICE" -> {
                    // startLocalVpn starts with a false restart flag. A returned
                    // START_REDELIVER_INTENT keeps the service; null means no tunnel was started
                    // and the command is finished.
                    val startResult = startLocalVpn(this)
                    if (startResult != null) {
                        val branchStep = flowIndex + 11
                        flowCounter = branchStep % 128
                        val branchParity = branchStep % 2
                        return startResult
                    }
                    finishCommand(startId)
                    return START_NOT_STICKY
                }
            }
        }
        // Reached for an action outside the three above or for a null action. Example: action FOO
        // sends "Unknown action: FOO"; a null action appends the text null.
        val receiver = resultReceiver
        if (receiver != null) {
            receiver.send(65435,
                errorBundle(SecureDnsErrors.VpnError.UnexpectedError(StringBuilder("Unknown action: ")
                    .append(intent.action).toString())))
        }
        finishCommand(startId)
        return START_NOT_STICKY
    }

    /**
     * With a live worker thread it makes the service-only dispatch that onDestroy also makes and
     * returns without replying itself. Otherwise it replies with a not-running error.
     */
    private fun stopLocalVpn() {
        val unusedRemainder = 2 % 2
        val step = flowCounter + 49
        flowIndex = step % 128
        val parity = step % 2
        if (isRunning()) {
            val stopArgs = arrayOf<Any?>(this)
            val stopSalt = SaltSource.next()
            dispatch(-1541296562, SaltSource.next(), stopSalt, stopArgs, 1541296562,
                SaltSource.next(), SaltSource.next())
            return
        }
        ViewConfiguration.getWindowTouchSlop()
        val receiver = resultReceiver
        if (receiver != null) {
            receiver.send(65435,
                errorBundle(SecureDnsErrors.VpnError.UnexpectedError("Local VPN service was not running")))
        }
        val nextStep = flowCounter + 33
        flowIndex = nextStep % 128
    }

    /**
     * Drops the binding callback at once but delays the stop by 200 ms, so the unbind completes
     * before stopSelf runs. The handler reference is not kept, so nothing removes the posted stop
     * if a new start arrives within that window.
     */
    override fun onUnbind(intent: Intent?): Boolean {
        val unusedRemainder = 2 % 2
        val classStart = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.applicationInfo.targetSdkVersion - 36
        val classKey = ((Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.resources.getString(2131953457).substring(0, 8)
            .codePointAt(4) + 44663).toChar()
        val classLength = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.resources.getString(2131952527).substring(0, 8)
            .length + 18
        val classOut = arrayOfNulls<Any>(1)
        decodeString(classStart, classKey, classLength, classOut)
        val methodStart = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.resources.getString(2131953927).substring(0, 4)
            .codePointAt(2) - 10
        val methodKey = ((Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.applicationInfo.targetSdkVersion - 36).toChar()
        val methodLength = (ViewConfiguration.getDoubleTapTimeout() shr 16) + 18
        val methodOut = arrayOfNulls<Any>(1)
        decodeString(methodStart, methodKey, methodLength, methodOut)
        bindingCallback = null
        val service = this
        // The handler is bound to the main looper, so stopAfterUnbind runs on the main thread.
        Handler(Looper.getMainLooper()).postDelayed({
            val delayedRemainder = 2 % 2
            val delayedStep = flowCounter + 105
            flowIndex = delayedStep % 128
            val delayedParity = delayedStep % 2
            stopAfterUnbind(service)
        }, 200L)
        // The value from VpnService.onUnbind is passed back unchanged; the counter updates after
        // it do not affect it.
        val unbound = super.onUnbind(intent)
        val nextStep = flowCounter + 93
        flowIndex = nextStep % 128
        val nextParity = nextStep % 2
        return unbound
    }

    /**
     * Builds the tunnel in a fixed order: DNS mappings into addressMap, link addresses or a family
     * bypass for each IP version, one DNS server and host route per address, the unmetered flag,
     * then establish with openInterface as fallback. The result is the detached fd or the first
     * failure.
     */
    private fun establishTunnel(): ValueOrError<Int, SecureDnsErrors.VpnError> {
        // Looks up the application context through an encoded class and method name.
        val classOffset = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.packageName.codePointAt(14) - 46
        val classKey = ((ViewConfiguration.getTouchSlop() shr 8) + 52889).toChar()
        val classLength = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.packageName.length + 2
        val className = arrayOfNulls<Any>(1)
        decodeString(classOffset, classKey, classLength, className)
        val methodOffset = 26 - TextUtils.getOffsetAfter("", 0)
        val methodKey = ((Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.resources.getString(2131953515).substring(0, 2)
            .codePointAt(0) - 49).toChar()
        val methodLength = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.packageName.codePointAt(15) - 84
        val methodName = arrayOfNulls<Any>(1)
        decodeString(methodOffset, methodKey, methodLength, methodName)

        // The session name is the label the system shows for this VPN connection.
        val builder = Builder().setSession("SecureDNS VPN")

        val vpnIpv4Settings = vpnSettings().ipv4Properties()
        val vpnIpv6Settings = vpnSettings().ipv6Properties()
        val allDns = vpnSettings().dnsMappings()
        addressMap.putAll(allDns
            .filter {
                val hostAddress = it.value.hostAddress
                hostAddress != null && !hostAddress.matches(".*[a-zA-Z].*".toRegex())
            })

        // With IPv4 settings, each link address is added with its prefix. Without them,
        // allowFamily lets IPv4 traffic bypass the tunnel, since by default the builder blocks a
        // family that has no address. The IPv6 block below follows the same rule.
        if (vpnIpv4Settings != null) {
            vpnIpv4Settings.vpnLinkAddresses
                .forEach { it ->
                    builder.addAddress(it.ipAddress, it.prefixLength)
                }
        } else {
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

        // dnsAddresses reads addressMap, so the servers are exactly the filtered mapping values
        // just added. A value that occurs under two keys is added twice.
        for (addr in dnsAddresses()) {
            val dnsAddressStr = addr.hostAddress
            builder.addDnsServer(addr)

            // in DNS-only mode, route the DNS server's traffic through the tunnel
            if (safeBrowsingMode == Luci.SafeBrowsingMode.SAFEBROWSING_MODE_DNS_ONLY) {
                builder.addRoute(addr, if (addr is Inet4Address) 32 else 128)
            }
        }

        // Reads the platform API level through the hidden call table.
        val sdkKey = SaltSource.next()
        // setMetered exists from API 29 (Q); on earlier levels the builder keeps its default.
        if ((PlatformInfo.query(arrayOfNulls<Any>(0), SaltSource.next(), -461030268,
                SaltSource.next(), SaltSource.next(), sdkKey, 461030268) as Int) >= Build.VERSION_CODES.Q) {
            builder.setMetered(false)
        }

        try {
            // establish returns null when the app is not prepared or has lost the VPN permission,
            // and it can also throw. Both cases go to openInterface, which checks always-on
            // blocking and proxies before trying again with the same builder.
            vpnInterface = builder.establish()
            if (vpnInterface == null) {
                when (val result = openInterface(builder)) {
                    is ValueOrError.Failure -> return result
                    is ValueOrError.Success -> vpnInterface = result.value
                }
            }
        } catch (ex: Exception) {
            // A throwing establish is retried through openInterface in the same way as a null
            // result, and the exception itself is not kept.
            when (val result = openInterface(builder)) {
                is ValueOrError.Failure -> return result
                is ValueOrError.Success -> vpnInterface = result.value
            }
        }

        return if (vpnInterface != null) {
            // detachFd hands ownership of the descriptor to the caller, so the returned int
            // becomes tunnelFd and closing vpnInterface afterwards no longer closes it.
            ValueOrError.Success(vpnInterface!!.detachFd())
        } else {
            ValueOrError.Failure(SecureDnsErrors.VpnError.UnexpectedError("Failed to detach file descriptor from VPN interface"))
        }
    }

    /**
     * Starts a session: attaches a new engine, marks it Connecting, builds the tunnel, marks it
     * Connected and records isBootStartup as system-started, then starts the worker thread.
     * Returns START_NOT_STICKY after replying with the tunnel error, or START_REDELIVER_INTENT
     * once the thread is started.
     */
    private fun startVpn(isBootStartup: Boolean): Int {
        // Looks up the application context through an encoded class and method name.
        val classOffset = ViewConfiguration.getScrollBarSize() shr 8
        val classKey = ((Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.packageName.length + 52865).toChar()
        val classLength = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.applicationInfo.targetSdkVersion - 10
        val className = arrayOfNulls<Any>(1)
        decodeString(classOffset, classKey, classLength, className)
        val methodOffset = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.resources.getString(2131953515).substring(0, 2)
            .codePointAt(0) - 23
        val methodKey = ((Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.resources.getString(2131953099).substring(0, 4)
            .codePointAt(2) - 36).toChar()
        val methodLength = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.packageName.codePointAt(21) - 83
        val methodName = arrayOfNulls<Any>(1)
        decodeString(methodOffset, methodKey, methodLength, methodName)

        // A fresh engine from the factory replaces any earlier one. The dispatch calls below are
        // cast to LuciInterface and update the engine's VPN info.
        attachLuci(LuciInterfaceFactory.get())

        // The Luci interface is obtained through the hidden call table.
        val connectingKey = SaltSource.next()
        (dispatch(-1207412746,
            (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.packageName.codePointAt(23) - 1158252118,
            connectingKey, arrayOf<Any?>(this), 1207412753, SaltSource.next(), SaltSource.next()) as LuciInterface)
            .lookoutVpnInfo.setVpnTunnelState(VpnTunnelStateLocator.VpnTunnelState.Connecting)

        // On failure, stopSelf is requested before the error is sent, and tunnelFd keeps its
        // previous value.
        when (val result = establishTunnel()) {
            is ValueOrError.Failure -> {
                stopSelf()
                resultReceiver?.send(65435, errorBundle(result.error))
                return START_NOT_STICKY
            }
            is ValueOrError.Success -> {
                // The detached tunnel descriptor is kept as tunnelFd for the worker thread.
                tunnelFd = result.value
            }
        }

        // Connected is recorded as soon as the tunnel descriptor exists, before run has
        // initialized the engine.
        val connectedKey = SaltSource.next()
        (dispatch(-1207412746,
            (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.packageName.codePointAt(23) - 1158252118,
            connectedKey, arrayOf<Any?>(this), 1207412753, SaltSource.next(), SaltSource.next()) as LuciInterface)
            .lookoutVpnInfo.setVpnTunnelState(VpnTunnelStateLocator.VpnTunnelState.Connected)

        val startedKey = SaltSource.next()
        (dispatch(-1207412746,
            (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.packageName.codePointAt(23) - 1158252118,
            startedKey, arrayOf<Any?>(this), 1207412753, SaltSource.next(), SaltSource.next()) as LuciInterface)
            .lookoutVpnInfo.setSystemStartedVpn(isBootStartup)

        // Start a new session by creating a new thread.
        vpnThread = Thread(this, "Luci")
        // The thread runs this service's run method under the name Luci. It starts only after
        // tunnelFd is stored, and run reads that value.
        vpnThread?.start()
        return START_REDELIVER_INTENT
    }

    /**
     * silent suppresses every reply. With no live worker it replies "not running". Otherwise it
     * stops the controller and engine through stopWorker, interrupts and drops the thread, closes
     * the tunnel wrapper and replies RESULT_OK. Any exception becomes an error reply carrying its
     * message.
     */
    private fun stopVpn(silent: Boolean) {
        var windowTouchSlop = ViewConfiguration.getWindowTouchSlop()
        try {
            val unusedRemainder = 2 % 2
            if (!isRunning()) {
                // Looks up the application context through an encoded class and method name.
                val classOffset = TextUtils.getOffsetBefore("", 0)
                val classKey = (KeyEvent.keyCodeFromString("") + 52889).toChar()
                val classLength = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                    .invoke(null) as Context).applicationContext.resources.getString(2131953308)
                    .substring(1, 2).length + 25
                val className = arrayOfNulls<Any>(1)
                decodeString(classOffset, classKey, classLength, className)
                val methodOffset = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                    .invoke(null) as Context).applicationContext.packageName.length + 2
                val methodKey = ((Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                    .invoke(null) as Context).applicationContext.packageName.length - 24).toChar()
                val methodLength = 18 - View.resolveSize(0, 0)
                val methodName = arrayOfNulls<Any>(1)
                decodeString(methodOffset, methodKey, methodLength, methodName)
                if (silent) {
                    return
                }
                resultReceiver?.send(65435, errorBundle(SecureDnsErrors.VpnError.UnexpectedError("Local VPN service was not running")))
                return
            }
            // stopWorker runs first, under the service monitor, so the engine is told to stop
            // before its thread is interrupted.
            stopWorker()
            vpnThread?.interrupt()
            // Clearing the reference makes isRunning false at once, even while the thread is still
            // finishing its finally block.
            vpnThread = null
            vpnInterface?.close()
            if (!silent) {
                // Success is RESULT_OK with an empty bundle, the same form run sends after setup.
                resultReceiver?.send(Activity.RESULT_OK, emptyBundle())
            }
        } catch (e: Exception) {
            val drawingCacheSize = ViewConfiguration.getMaximumDrawingCacheSize()
            e.printStackTrace()
            if (!silent) {
                // Example: an exception with message closed sends "Error stopping Local VPN:
                // closed"; a null message is rendered as null in the template.
                resultReceiver?.send(65435, errorBundle(SecureDnsErrors.VpnError.UnexpectedError("Error stopping Local VPN: ${e.message}")))
            }
        }
    }

    /**
     * Body of the worker thread: sets up the engine, replies, then calls the engine's service
     * method. The finally block destroys the engine on every exit and ignores a failure of destroy
     * itself.
     */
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
        decodeString(classNameStart, classNameKey, classNameLength, className)
        val methodNameStart = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.resources.getString(2131953317).substring(1, 2)
            .length + 25
        val methodNameKey = Color.red(0).toChar()
        val methodNameLength = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.resources.getString(2131953273).substring(0, 3)
            .length + 15
        val methodName = arrayOfNulls<Any>(1)
        decodeString(methodNameStart, methodNameKey, methodNameLength, methodName)
        try {
            // A Failure from setup is only reported. reset runs only when setup throws an
            // exception other than LuciException, which reaches the catch below.
            val result: ValueOrError<Unit, SecureDnsErrors.VpnError> = loadLuciAndSetup()
            when (result) {
                is ValueOrError.Success -> {
                    val successStep = branchCounter + 65
                    var sendStep = successStep % 128
                    branchSeed = sendStep
                    val receiver: ResultReceiver? = resultReceiver
                    // Report success to the registered receiver
                    if (receiver != null) {
                        sendStep += 13
                        branchCounter = sendStep % 128
                        // RESULT_OK is sent before service is called, so the caller learns of
                        // success before the engine starts serving.
                        receiver.send(Activity.RESULT_OK, emptyBundle())
                    }
                    // Start VPN service loop
                    val serviceArgs = arrayOf<Any?>(this)
                    val serviceId = SaltSource.next()
                    (dispatch(-1207412746,
                        (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                            .invoke(null) as Context).applicationContext.packageName.codePointAt(23) - 1158252118,
                        serviceId, serviceArgs, 1207412753, SaltSource.next(), SaltSource.next()) as LuciInterface)
                        .service()
                }
                is ValueOrError.Failure -> {
                    val receiver: ResultReceiver? = resultReceiver
                    if (receiver != null) {
                        receiver.send(65435, errorBundle(result.error))
                    }
                }
            }
        } catch (e: Exception) {
            // resetService uses a null receiver, so only the error sent after it reaches
            // resultReceiver. Example: message bad fd becomes "Failed to start tunnel: bad fd".
            resetService(this)
            val receiver: ResultReceiver? = resultReceiver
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
            // Reached after service returns, after a Failure reply or after the catch above, so
            // the engine is destroyed in every case.
            try {
                val destroyArgs = arrayOf<Any?>(this)
                val destroyId = SaltSource.next()
                (dispatch(-1207412746,
                    (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                        .invoke(null) as Context).applicationContext.packageName.codePointAt(23) - 1158252118,
                    destroyId, destroyArgs, 1207412753, SaltSource.next(), SaltSource.next()) as LuciInterface)
                    .destroy()
            } catch (e: Exception) {
                val cleanupStep = branchCounter + 13
                branchSeed = cleanupStep % 128
            }
        }
    }

    /**
     * Configures the engine in order: initialize with tunnelFd, this service and DNS-only mode;
     * set private DNS interop to ENCRYPT_PACKETS; attach the controller as packet listener; load
     * the virtualization table; set the DNS servers. A LuciException from the table step is logged
     * and skipped, one from any other step becomes a Failure, and other exceptions propagate to
     * run.
     */
    private fun loadLuciAndSetup(): ValueOrError<Unit, SecureDnsErrors.VpnError> {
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
        decodeString(classNameStart, classNameKey, classNameLength, className)
        val methodNameStart = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.packageName.codePointAt(8) - 91
        val methodNameKey = (ImageFormat.getBitsPerPixel(0) + 1).toChar()
        val methodNameLength = 66 - AndroidCharacter.getMirror('0').code
        val methodName = arrayOfNulls<Any>(1)
        decodeString(methodNameStart, methodNameKey, methodNameLength, methodName)
        val tagChars = charArrayOf()
        val tagValue = arrayOfNulls<Any>(1)
        decodeChars(0, tagChars, tagValue)
        val tagLabel = (tagValue[0] as String).intern()
        val result: ValueOrError<Unit, SecureDnsErrors.VpnError>
        try {
            val initArgs = arrayOf<Any?>(this)
            val initId = SaltSource.next()
            (dispatch(-1207412746,
                (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                    .invoke(null) as Context).applicationContext.packageName.codePointAt(23) - 1158252118,
                initId, initArgs, 1207412753, SaltSource.next(), SaltSource.next()) as LuciInterface)
                .initializeLuci(
                    tunnelFd,
                    this,
                    safeBrowsingMode
                )
            val mode = Luci.PrivateDnsInteropMode.ENCRYPT_PACKETS
            val modeArgs = arrayOf<Any?>(this)
            val modeId = SaltSource.next()
            (dispatch(-1207412746,
                (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                    .invoke(null) as Context).applicationContext.packageName.codePointAt(23) - 1158252118,
                modeId, modeArgs, 1207412753, SaltSource.next(), SaltSource.next()) as LuciInterface)
                .setPrivateDnsInteropMode(mode)
            val configureArgs = arrayOf<Any?>(this)
            val configureId = SaltSource.next()
            // configureLuci creates the tunnel controller if none exists and registers it as the
            // engine's DNS packet listener.
            configureLuci(
                (dispatch(-1207412746,
                    (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                        .invoke(null) as Context).applicationContext.packageName.codePointAt(23) - 1158252118,
                    configureId, configureArgs, 1207412753, SaltSource.next(), SaltSource.next()) as LuciInterface)
            )
            // The table is addressMap itself, the map establishTunnel filled and reset clears. A
            // duplicate-address LuciException is logged, and setup continues.
            try {
                val tableArgs = arrayOf<Any?>(this)
                val tableId = SaltSource.next()
                (dispatch(-1207412746,
                    (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                        .invoke(null) as Context).applicationContext.packageName.codePointAt(23) - 1158252118,
                    tableId, tableArgs, 1207412753, SaltSource.next(), SaltSource.next()) as LuciInterface)
                    .setDnsVirtualizationTable(addressMap)
                val tableStep = branchSeed + 111
                branchCounter = tableStep % 128
            } catch (e: LuciException) {
                val message = "Failed to set DNS virtualization table, address already exists: " + e.message
                LogWriter.LOG.write(
                    tagLabel,
                    message,
                    e,
                    true
                )
            }
            // The server list is that map's values, so the engine gets the same addresses the
            // tunnel carries as DNS servers and routes.
            val servers: List<InetAddress> = dnsAddresses()
            val serversArgs = arrayOf<Any?>(this)
            val serversId = SaltSource.next()
            (dispatch(-1207412746,
                (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                    .invoke(null) as Context).applicationContext.packageName.codePointAt(23) - 1158252118,
                serversId, serversArgs, 1207412753, SaltSource.next(), SaltSource.next()) as LuciInterface)
                .setDnsServerAddresses(servers)
            result = ValueOrError.Success(Unit)
        } catch (e: LuciException) {
            // Returning here skips the exit counter update; run reports this Failure without
            // resetting.
            return ValueOrError.Failure(
                SecureDnsErrors.VpnError.UnexpectedError(
                    "Failed to setup Luci: " + e.message
                )
            )
        }
        val exitStep = branchSeed + 35
        branchCounter = exitStep % 128
        return result
    }

    /**
     * Holds the service monitor, the same lock reset uses, so a stop and a reset never interleave.
     * It stops and drops the controller, removes the engine's packet listener and stops the
     * engine's service; as the catch comment says, failures end there.
     */
    private fun stopWorker() {
        synchronized(this) {
            // Class and method names are decoded at runtime and resolved reflectively
            val entryClassOffset = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.resources.getString(2131952525)
                .substring(0, 5).codePointAt(0) - 75
            val entryClassKey = ((Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.packageName.length + 52865).toChar()
            val entryClassLength = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.resources.getString(2131952483)
                .substring(0, 3).length + 23
            val entryClassName = arrayOfNulls<Any>(1)
            decodeString(entryClassOffset, entryClassKey, entryClassLength, entryClassName)
            val entryMethodOffset = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.packageName.length + 2
            val entryMethodKey = ((Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.applicationInfo.targetSdkVersion - 36).toChar()
            val entryMethodLength = 18 - TextUtils.getTrimmedLength("")
            val entryMethodName = arrayOfNulls<Any>(1)
            decodeString(entryMethodOffset, entryMethodKey, entryMethodLength, entryMethodName)
            try {
                val controller = tunnelController
                if (controller != null) {
                    val listenerClassOffset = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                        .invoke(null) as Context).applicationContext.applicationInfo.targetSdkVersion - 36
                    val listenerClassKey = (52888 - TextUtils.lastIndexOf("", '0')).toChar()
                    val listenerClassLength = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                        .invoke(null) as Context).applicationContext.applicationInfo.targetSdkVersion - 10
                    val listenerClassName = arrayOfNulls<Any>(1)
                    decodeString(listenerClassOffset, listenerClassKey, listenerClassLength, listenerClassName)
                    val listenerMethodOffset = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                        .invoke(null) as Context).applicationContext.resources.getString(2131953517)
                        .substring(0, 2).length + 24
                    val listenerMethodKey = (TextUtils.lastIndexOf("", '0', 0, 0) + 1).toChar()
                    val listenerMethodLength = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                        .invoke(null) as Context).applicationContext.resources.getString(2131952506)
                        .substring(0, 4).codePointAt(2) - 18
                    val listenerMethodName = arrayOfNulls<Any>(1)
                    decodeString(listenerMethodOffset, listenerMethodKey, listenerMethodLength, listenerMethodName)
                    // If stop throws, every step after it is skipped and tunnelController stays
                    // set.
                    controller.stop()
                }
                val listenerTarget = arrayOf<Any?>(this)
                val listenerSeed = SaltSource.next()
                (dispatch(-1207412746,
                    (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                        .invoke(null) as Context).applicationContext.packageName.codePointAt(23) - 1158252118,
                    listenerSeed, listenerTarget, 1207412753, SaltSource.next(), SaltSource.next()) as LuciInterface)
                    .setDnsPacketListener(null)
                // Cleared so the next configureLuci builds a new controller and launches a new
                // state watch.
                tunnelController = null
                val shutdownClassOffset = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                    .invoke(null) as Context).applicationContext.resources.getString(2131953116)
                    .substring(0, 4).length - 4
                val shutdownClassKey = (TextUtils.getOffsetAfter("", 0) + 52889).toChar()
                val shutdownClassLength = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                    .invoke(null) as Context).applicationContext.packageName.length + 2
                val shutdownClassName = arrayOfNulls<Any>(1)
                decodeString(shutdownClassOffset, shutdownClassKey, shutdownClassLength, shutdownClassName)
                val shutdownMethodOffset = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                    .invoke(null) as Context).applicationContext.packageName.length + 2
                val shutdownMethodKey = (-1 - android.os.Process.getGidForName("")).toChar()
                val shutdownMethodLength = 18 - TextUtils.getOffsetBefore("", 0)
                val shutdownMethodName = arrayOfNulls<Any>(1)
                decodeString(shutdownMethodOffset, shutdownMethodKey, shutdownMethodLength, shutdownMethodName)
                val stopTarget = arrayOf<Any?>(this)
                val stopSeed = SaltSource.next()
                (dispatch(-1207412746,
                    (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                        .invoke(null) as Context).applicationContext.packageName.codePointAt(23) - 1158252118,
                    stopSeed, stopTarget, 1207412753, SaltSource.next(), SaltSource.next()) as LuciInterface)
                    .stopService()
            } catch (e: Exception) {
                // Any exception from the steps above ends here and is not rethrown, so callers of
                // stopWorker never see a failure.
                val failureClassOffset = -1 - TextUtils.indexOf("", '0', 0, 0)
                val failureClassKey = (52889 - (KeyEvent.getMaxKeyCode() shr 16)).toChar()
                val failureClassLength = 25 - ExpandableListView.getPackedPositionChild(0L)
                val failureClassName = arrayOfNulls<Any>(1)
                decodeString(failureClassOffset, failureClassKey, failureClassLength, failureClassName)
                val elapsedRealtime = SystemClock.elapsedRealtime()
                val failureMethodOffset = elapsedRealtime.compareTo(0L) + 25
                val failureMethodKey = ((Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null) as Context).applicationContext
                    .packageName.length - 24).toChar()
                val failureMethodLength = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                    .invoke(null) as Context).applicationContext.packageName.codePointAt(4) - 84
                val failureMethodName = arrayOfNulls<Any>(1)
                decodeString(failureMethodOffset, failureMethodKey, failureMethodLength, failureMethodName)
            }
        }
    }


    /**
     * Clears DNS state without stopping the worker thread. Under the service monitor, if an engine
     * is attached, it stops the controller and empties the engine's server list and virtualization
     * table, ignoring LuciException from each. It then empties addressMap and sends RESULT_OK with
     * an empty bundle to the given receiver, or an error bundle on any other exception.
     */
    private fun reset(resultReceiver: ResultReceiver?) {
        val entryClassOffset = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.resources.getString(2131953274).substring(0, 3)
            .length - 3
        val entryClassKey = ((Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.applicationInfo.targetSdkVersion + 52853).toChar()
        val entryClassLength = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.resources.getString(2131953508).substring(0, 1)
            .codePointAt(0) - 24
        val entryClassName = arrayOfNulls<Any>(1)
        decodeString(entryClassOffset, entryClassKey, entryClassLength, entryClassName)
        val entryMethodOffset = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.resources.getString(2131954214).substring(0, 1)
            .length + 25
        val entryMethodKey = (TextUtils.lastIndexOf("", '0', 0, 0) + 1).toChar()
        val entryMethodLength = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.resources.getString(2131951647).substring(0, 102)
            .length - 84
        val entryMethodName = arrayOfNulls<Any>(1)
        decodeString(entryMethodOffset, entryMethodKey, entryMethodLength, entryMethodName)
        synchronized(this) {
            try {
                if (luciInterface != null) {
                    // The controller is stopped but kept, so a later configureLuci reuses it
                    // instead of building a new one.
                    tunnelController?.stop()
                    try {
                        val serverTarget = arrayOf<Any?>(this)
                        val serverSeed = SaltSource.next()
                        (dispatch(-1207412746,
                            (Class.forName("android.app.ActivityThread")
                                .getMethod("currentApplication").invoke(null) as Context).applicationContext
                                .packageName.codePointAt(23) - 1158252118, serverSeed, serverTarget, 1207412753,
                            SaltSource.next(), SaltSource.next()) as LuciInterface)
                            .setDnsServerAddresses(emptyList())
                    } catch (e: LuciException) {
                    }
                    try {
                        val tableTarget = arrayOf<Any?>(this)
                        val tableSeed = SaltSource.next()
                        val luci = dispatch(-1207412746,
                            (Class.forName("android.app.ActivityThread")
                                .getMethod("currentApplication").invoke(null) as Context).applicationContext
                                .packageName.codePointAt(23) - 1158252118, tableSeed, tableTarget, 1207412753,
                            SaltSource.next(), SaltSource.next()) as LuciInterface
                        luci.setDnsVirtualizationTable(emptyMap())
                    } catch (e: LuciException) {
                    }
                }

                // Cleared even when no engine is attached, so the next establishTunnel starts from
                // an empty map. It is skipped only when an exception was thrown above.
                addressMap.clear()

                resultReceiver?.send(Activity.RESULT_OK, Bundle())
            } catch (e: Exception) {
                // This error bundle holds a plain string under the key error, not errorBundle's
                // Parcelable; a null message becomes "Unknown error".
                resultReceiver?.send(65435, Bundle().apply {
                    putString("error", e.message ?: "Unknown error")
                })
            }
        }
    }


    /**
     * Returns a read-only copy of addressMap's values in the map's iteration order. Later changes
     * to the map do not affect a list already returned, and an empty map gives an empty list.
     */
    private fun dnsAddresses(): List<InetAddress> {
        2 % 2
        val entryClassOffset = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.applicationInfo.targetSdkVersion - 36
        val entryClassKey = (52889 - (ViewConfiguration.getScrollBarSize() shr 8)).toChar()
        val entryClassLength = (ViewConfiguration.getTouchSlop() shr 8) + 26
        val entryClassName = arrayOfNulls<Any>(1)
        decodeString(entryClassOffset, entryClassKey, entryClassLength, entryClassName)
        val entryMethodOffset = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.resources.getString(2131952511).substring(0, 6)
            .codePointAt(4) - 81
        val entryMethodKey = Gravity.getAbsoluteGravity(0, 0).toChar()
        val entryMethodLength = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.resources.getString(2131954214).substring(0, 1)
            .length + 17
        val entryMethodName = arrayOfNulls<Any>(1)
        decodeString(entryMethodOffset, entryMethodKey, entryMethodLength, entryMethodName)
        val list: List<InetAddress> = Collections.unmodifiableList(ArrayList(addressMap.values))
        val next = branchCounter + 71
        branchCounterCopy = next % 128
        return list
    }

    /**
     * Reacts to the system revoking the VPN. It publishes Revoked, notifies RevocationNotifier and
     * tells the engine the permission was revoked, ignoring any failure of that call. It then
     * records revoked and calls VpnService.onRevoke.
     */
    override fun onRevoke() {
        // Resolves a decrypted class name and calls its static accessor
        val maxVolume = AudioTrack.getMaxVolume()
        val classOffset = (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) - 1
        val classKey = (52889 - KeyEvent.getDeadChar(0, 0)).toChar()
        val classLength = 26 - View.MeasureSpec.getSize(0)
        val classOut = arrayOfNulls<Any>(1)
        decodeString(classOffset, classKey, classLength, classOut)
        val methodOffset = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.resources.getString(2131953524).substring(0, 1)
            .codePointAt(0) - 27
        val methodKey = ((Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.resources.getString(2131953857).substring(0, 4)
            .length - 4).toChar()
        val methodLength = 18 - ExpandableListView.getPackedPositionGroup(0L)
        val methodOut = arrayOfNulls<Any>(1)
        decodeString(methodOffset, methodKey, methodLength, methodOut)

        // The event goes out before the engine is told, so listeners learn of the revocation even
        // if the engine call throws.
        val stateArgs = arrayOf<Any?>(lifetimeService(), ServiceEvents.Revoked())
        val firstKey = SaltSource.next()
        val secondKey = SaltSource.next()
        val thirdKey = SaltSource.next()
        ServiceEventBus.dispatch(-1303987612, secondKey, stateArgs,
            SaltSource.next(), 1303987612, firstKey, thirdKey)
        RevocationNotifier.notifyRevoked()
        // The engine call is wrapped, so a failure there cannot skip setting revoked or calling
        // VpnService.onRevoke.
        try {
            val serviceArgs = arrayOf<Any?>(this)
            val luciKey = SaltSource.next()
            (dispatch(-1207412746,
                (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                    .invoke(null) as Context).applicationContext.packageName.codePointAt(23) - 1158252118,
                luciKey, serviceArgs, 1207412753, SaltSource.next(), SaltSource.next()) as LuciInterface)
                .notifyVpnPermissionRevoked()
            val next = flowCounter + 101
            flowState = next % 128
        } catch (e: Exception) {
            val elapsedRealtime = SystemClock.elapsedRealtime()
            val classOffset = (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) - 1
            val classKey = (52888 - TextUtils.lastIndexOf("", '0')).toChar()
            val classLength = Drawable.resolveOpacity(0, 0) + 26
            val classOut = arrayOfNulls<Any>(1)
            decodeString(classOffset, classKey, classLength, classOut)
            val methodOffset = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.resources.getString(2131952510)
                .substring(0, 8).length + 18
            val methodKey = (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar()
            val methodLength = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.resources.getString(2131953516)
                .substring(0, 2).length + 16
            val methodOut = arrayOfNulls<Any>(1)
            decodeString(methodOffset, methodKey, methodLength, methodOut)
        }
        revoked = true
        // VpnService.onRevoke's default implementation calls stopSelf, which leads to onDestroy
        // and its teardown.
        super.onRevoke()
        val exitClassOffset = View.MeasureSpec.makeMeasureSpec(0, 0)
        val exitClassKey = ((Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.applicationInfo.targetSdkVersion + 52853).toChar()
        val exitClassLength = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.resources.getString(2131953114).substring(0, 4)
            .codePointAt(1) - 23
        val exitClassOut = arrayOfNulls<Any>(1)
        decodeString(exitClassOffset, exitClassKey, exitClassLength, exitClassOut)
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
        decodeString(exitMethodOffset, exitMethodKey, exitMethodLength, exitMethodOut)
        val exit = flowCounter + 119
        flowState = exit % 128
    }

    /**
     * Cancels the coroutine job first, so the state watch stops, and drops the receiver so nothing
     * below replies. It then makes the same service-only dispatch as stopLocalVpn and resets with
     * no receiver before calling VpnService.onDestroy.
     */
    override fun onDestroy() {
        val entry = flowCounter + 49
        flowState = entry % 128
        TextUtils.getCapsMode("", 0, 0)
        coroutineContext.cancel(null)
        // Cleared before the stop and the reset below, so their replies are dropped; a send from
        // the worker thread also finds it null from here on.
        resultReceiver = null
        val serviceArgs = arrayOf<Any?>(this)
        val releaseKey = SaltSource.next()
        dispatch(-1541296562, SaltSource.next(), releaseKey, serviceArgs, 1541296562,
            SaltSource.next(), SaltSource.next())

        // reset then clears addressMap and, if an engine is attached, its tables, with no
        // receiver; super.onDestroy comes last.
        resetService(this)
        super.onDestroy()
        val exit = flowState + 65
        flowCounter = exit % 128
    }

    /**
     * Second attempt after the builder's own establish failed. It returns BlockedByAlwaysOnVpn
     * when AlwaysOnVpnDetector.isBlocked reports this service, and ProxyPresent when the tunnel
     * state holder sees a proxy. Otherwise it calls establish again, maps a thrown exception
     * through VpnErrorMapper and turns a null result into an unexpected error.
     */
    private fun openInterface(builder: Builder): ValueOrError<ParcelFileDescriptor, SecureDnsErrors.VpnError> {
        val entry = flowCounter + 55
        flowState = entry % 128
        if (AlwaysOnVpnDetector.isBlocked(this)) {
            val classOffset = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.applicationInfo.targetSdkVersion - 36
            val classKey = ((Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.applicationInfo.targetSdkVersion + 52853).toChar()
            val classLength = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.packageName.codePointAt(14) - 20
            val classOut = arrayOfNulls<Any>(1)
            decodeString(classOffset, classKey, classLength, classOut)
            val elapsedRealtime = SystemClock.elapsedRealtime()
            val methodOffset = 27 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)
            val methodKey = ((Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.packageName.length - 24).toChar()
            val methodLength = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.resources.getString(2131953698)
                .substring(27, 59).length - 14
            val methodOut = arrayOfNulls<Any>(1)
            decodeString(methodOffset, methodKey, methodLength, methodOut)
            return ValueOrError.Failure(
                SecureDnsErrors.VpnError.BlockedByAlwaysOnVpn
            )
        }
        val serviceArgs = arrayOf<Any?>(this)
        val proxyKey = SaltSource.next()
        // The holder is fetched through dispatch, as in the start path, and its isProxyPresent
        // answer decides this branch.
        if ((dispatch(-25842129, SaltSource.next(), proxyKey, serviceArgs, 25842135,
                SaltSource.next(),
                (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                    .invoke(null) as Context).applicationContext.packageName.codePointAt(3) - 1616329375)
                    as TunnelStateHolder).isProxyPresent()
        ) {
            val classOffset = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.applicationInfo.targetSdkVersion - 36
            val classKey = (52889 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).toChar()
            val classLength = TextUtils.lastIndexOf("", '0', 0) + 27
            val classOut = arrayOfNulls<Any>(1)
            decodeString(classOffset, classKey, classLength, classOut)
            val methodOffset = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.resources.getString(2131952483)
                .substring(0, 3).length + 23
            val methodKey = ((Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.packageName.codePointAt(5) - 115).toChar()
            val methodLength = 18 - (android.os.Process.myTid() shr 22)
            val methodOut = arrayOfNulls<Any>(1)
            decodeString(methodOffset, methodKey, methodLength, methodOut)
            return ValueOrError.Failure(SecureDnsErrors.VpnError.ProxyPresent)
        }
        // The same builder is reused, so the addresses, routes and DNS servers set in
        // establishTunnel apply to this attempt.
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
            decodeString(classOffset, classKey, classLength, classOut)
            val methodOffset = 26 - KeyEvent.keyCodeFromString("")
            val methodKey = ((Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.packageName.length - 24).toChar()
            val methodLength = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.resources.getString(2131954235)
                .substring(0, 51).length - 33
            val methodOut = arrayOfNulls<Any>(1)
            decodeString(methodOffset, methodKey, methodLength, methodOut)
            val errorClassOffset = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.packageName.length - 24
            val errorClassKey = ((Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.resources.getString(2131953274)
                .substring(0, 3).codePointAt(0) + 52822).toChar()
            val errorClassLength = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.resources.getString(2131952511)
                .substring(0, 6).length + 20
            val errorClassOut = arrayOfNulls<Any>(1)
            decodeString(errorClassOffset, errorClassKey, errorClassLength, errorClassOut)
            val errorMethodOffset = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.resources.getString(2131953117)
                .substring(0, 4).length + 22
            val errorMethodKey = ((Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.packageName.codePointAt(9) - 114).toChar()
            val errorMethodLength = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.packageName.codePointAt(19) - 93
            val errorMethodOut = arrayOfNulls<Any>(1)
            decodeString(errorMethodOffset, errorMethodKey, errorMethodLength, errorMethodOut)
            val messageOut = arrayOfNulls<Any>(1)
            decodeChars(0, charArrayOf(), messageOut)
            return ValueOrError.Failure(
                VpnErrorMapper.toVpnError(
                    e,
                    (messageOut[0] as String).intern()
                )
            )
        }
        if (pfd != null) {
            return ValueOrError.Success(pfd)
        }
        val failure = ValueOrError.Failure(
            SecureDnsErrors.VpnError.UnexpectedError(
                "Failed to establish VPN after retry: ParcelFileDescriptor is null"
            )
        )
        val exit = flowCounter + 65
        flowState = exit % 128
        return failure
    }

    /**
     * Creates the tunnel controller only once per lifetime of the field. It is built from the
     * engine, a LuciComponent fetched through dispatch, the lifetime, connection observer and
     * analytics services, a TunnelStateHolder and coroutineScope, and the state watch is launched
     * beside it. On every call the controller is then registered as the engine's DNS packet
     * listener.
     */
    private fun configureLuci(luci: LuciInterface) {
        val entry = flowCounter + 3
        flowState = entry % 128
        // Skipped while a controller exists, so a controller that reset only stopped is kept and
        // no second state watch starts.
        if (tunnelController == null) {
            val serviceArgs = arrayOf<Any?>(this)
            val settingsKey = SaltSource.next()
            val settings = dispatch(-712358162,
                (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                    .invoke(null) as Context).applicationContext.resources.getString(2131953514).substring(0, 1)
                    .length - 926167301, settingsKey, serviceArgs, 712358163, SaltSource.next(),
                SaltSource.next()) as LuciComponent
            val connectionObserver = connectionObserver()
            val lifetime = lifetimeService()
            val analytics = analytics()
            val proxyArgs = arrayOf<Any?>(this)
            val proxyKey = SaltSource.next()
            val proxyDetector = dispatch(-25842129, SaltSource.next(), proxyKey, proxyArgs, 25842135,
                SaltSource.next(),
                (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                    .invoke(null) as Context).applicationContext.packageName.codePointAt(3) - 1616329375)
                as TunnelStateHolder
            tunnelController = LuciTunnelController(luci, settings, lifetime, connectionObserver, analytics, proxyDetector, coroutineScope)
            // The state watch: a tunnel that goes down under a running engine thread stops the service.
            coroutineScope.launch { VpnStateCollector(this@LocalVpnService).collect() }
        }
        // The cast requires the controller to implement DnsPacketListener. Otherwise it throws
        // ClassCastException, which loadLuciAndSetup does not catch as a LuciException.
        val serviceArgs = arrayOf<Any?>(this)
        val luciKey = SaltSource.next()
        (dispatch(-1207412746,
            (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.packageName.codePointAt(23) - 1158252118, luciKey,
            serviceArgs, 1207412753, SaltSource.next(), SaltSource.next()) as LuciInterface)
            .setDnsPacketListener(tunnelController as DnsPacketListener)
        val exit = flowState + 117
        flowCounter = exit % 128
    }

    /**
     * Promotes the service to the foreground with the repository's notification and returns true.
     * Otherwise it logs, leaves the foreground, ends this start id, sends
     * NotificationNotInitialized to the receiver and returns false.
     */
    private fun acceptStartRequest(startId: Int, receiver: ResultReceiver?): Boolean {
        val entry = stateCounter + 119
        initCounter = entry % 128
        // Touches the application context through a class whose name is decoded at runtime.
        val measureSpec = View.MeasureSpec.makeMeasureSpec(0, 0)
        val classKey = ((Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.packageName.length + 52865).toChar()
        val classLength = 25 - MotionEvent.axisFromString("")
        val classArgs = arrayOfNulls<Any>(1)
        decodeString(measureSpec, classKey, classLength, classArgs)
        val methodOffset = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.resources.getString(2131951753).substring(0, 4)
            .length + 22
        val methodKey = (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar()
        val methodLength = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.packageName.length - 6
        val methodArgs = arrayOfNulls<Any>(1)
        decodeString(methodOffset, methodKey, methodLength, methodArgs)
        val tagArgs = arrayOfNulls<Any>(1)
        decodeChars(15, charArrayOf(), tagArgs)
        val tag = (tagArgs[0] as String).intern()
        val notification = notificationRepository().notification()
        val id = notificationRepository().notificationId()
        // A missing id maps to -1, which the check below treats as absent. Example: a notification
        // with a null id gives -1 and a refusal; an id of 7 gives startForeground(7,
        // notification).
        val notificationId = id?.toInt() ?: -1
        if (notification != null) {
            var counter = initCounter
            stateCounter = (counter + 37) % 128
            if (notificationId != -1) {
                counter += 121
                stateCounter = counter % 128
                startForeground(notificationId, notification)
                return true
            }
        }
        val logArgs = arrayOf<Any?>(
            LogWriter.LOG,
            tag,
            "Notification repository not initialized (notification or id missing)",
            true
        )
        val firstSalt = SaltSource.next()
        val secondSalt = SaltSource.next()
        val thirdSalt = SaltSource.next()
        LogWriter.dispatch(-809583815, firstSalt, SaltSource.next(), logArgs, thirdSalt, secondSalt, 809583818)
        // Ends only this start id and replies through the receiver passed in; onStartCommand then
        // calls stopSelf as well.
        stopForeground(Service.STOP_FOREGROUND_REMOVE)
        stopSelfResult(startId)
        receiver?.send(65435, errorBundle(SecureDnsErrors.VpnError.NotificationNotInitialized))
        return false
    }

    /**
     * Ends one command. It leaves the foreground with DETACH, which keeps the notification shown,
     * unless the repository does not keep it, in which case the notification is removed.
     * stopSelfResult then stops the service only if startId is the latest start request.
     */
    private fun finishCommand(startId: Int) {
        var stopFlags = Service.STOP_FOREGROUND_DETACH
        AudioTrack.getMinVolume()
        val needRemove: Boolean = !notificationRepository().keepsNotificationOnStop()
        if (needRemove) {
            val entry = initCounter + 71
            stateCounter = entry % 128
            initCounter = (stateCounter + 101) % 128
            stopFlags = Service.STOP_FOREGROUND_REMOVE
        }
        stopForeground(stopFlags)
        val classOffset = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.applicationInfo.targetSdkVersion - 36
        val classKey = ((ViewConfiguration.getMaximumFlingVelocity() shr 16) + 52889).toChar()
        val classLength = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.packageName.codePointAt(8) - 91
        val classArgs = arrayOfNulls<Any>(1)
        decodeString(classOffset, classKey, classLength, classArgs)
        val methodOffset = 26 - (ViewConfiguration.getWindowTouchSlop() shr 8)
        val methodKey = ((android.os.Process.getThreadPriority(0) + 20) shr 6).toChar()
        val methodLength = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.applicationInfo.targetSdkVersion - 18
        val methodArgs = arrayOfNulls<Any>(1)
        decodeString(methodOffset, methodKey, methodLength, methodArgs)
        // Called after stopForeground, so the service has already left the foreground when it may
        // stop.
        stopSelfResult(startId)
        ViewConfiguration.getKeyRepeatDelay()
    }

    /**
     * An empty Bundle, produced through errorBundle(null), for RESULT_OK replies.
     */
    private fun emptyBundle(): Bundle {
        val entry = initCounter + 33
        stateCounter = entry % 128
        val bundle = errorBundle(null)
        val exit = initCounter + 89
        stateCounter = exit % 128
        return bundle
    }


    public override fun attachBaseContext(context: Context?) {
        val entry = stateCounter + 19
        initCounter = entry % 128
        super.attachBaseContext(context)
        stateCounter = (initCounter + 59) % 128
    }

    /**
     * Forwards to dispatch with only the service as argument.
     */
    override fun onCreate() {
        val args = arrayOf<Any?>(this)
        val salt = SaltSource.next()
        dispatch(-321489227, SaltSource.next(), salt, args, 321489229, SaltSource.next(), SaltSource.next())
    }

    /**
     * Forwards the service and the intent to dispatch, the argument shape handleBind reads, and
     * casts the result to IBinder?.
     */
    override fun onBind(intent: Intent?): IBinder? {
        val args = arrayOf<Any?>(this, intent)
        val salt = SaltSource.next()
        return dispatch(
            1908801574, SaltSource.next(), salt, args, -1908801569,
            SaltSource.next(),
            (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.resources.getString(2131952510).substring(0, 8)
                .length + 1850240909
        ) as IBinder?
    }
}
