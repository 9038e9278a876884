package com.telteno.ucf.securedns.manager.vpn

import android.content.Context
import android.content.Intent
import android.media.AudioTrack
import android.net.VpnService
import android.os.Bundle
import android.os.IBinder
import android.os.ParcelFileDescriptor
import android.os.Parcelable
import android.os.ResultReceiver
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import com.telteno.ucf.securedns.interfaces.SecureDnsErrors
import com.peltara.net.LuciInterface
import java.net.InetAddress
import java.util.HashMap
import app.common.CallSalt
import app.common.JobContext
import app.common.LazyValue
import app.common.LogDispatcher
import app.common.LogSalt
import app.common.SaltTable
import app.common.ServiceComponent
import app.common.ServiceState
import app.common.TunnelConfig
import app.common.TunnelController

@Suppress("RestrictedApi")
class LocalVpnService : VpnService(), Runnable {
    private var tunnelController: TunnelController? = null

    private var tunnelDescriptor: ParcelFileDescriptor? = null

    private var tunnelConfig: TunnelConfig? = null

    private var writeEnabled: Boolean = false


    private lateinit var ratingProvider: LazyValue

    private lateinit var searchProvider: LazyValue

    private lateinit var descriptionProvider: LazyValue

    private lateinit var resultProvider: LazyValue



    private lateinit var coroutineContext: JobContext

    private val addressMap = HashMap<InetAddress, InetAddress>()

    private fun stopNotificationAndReply(startId: Int, receiver: ResultReceiver?): Boolean {
        val entry = stateCounter + 119
        initCounter = entry % 128
        // Touches the application context through a class whose name is decoded at runtime.
        val measureSpec = View.MeasureSpec.makeMeasureSpec(0, 0)
        val classKey = ((Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.packageName.length + 52865).toChar()
        val classLength = 25 - MotionEvent.axisFromString("")
        val classArgs = arrayOfNulls<Any>(1)
        decryptString(measureSpec, classKey, classLength, classArgs)
        val decodedClass = Class.forName(classArgs[0] as String)
        val methodOffset = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.resources.getString(2131951753).substring(0, 4)
            .length + 22
        val methodKey = (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar()
        val methodLength = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.packageName.length - 6
        val methodArgs = arrayOfNulls<Any>(1)
        decryptString(methodOffset, methodKey, methodLength, methodArgs)
        (decodedClass.getMethod(methodArgs[0] as String).invoke(null) as Context).applicationContext
        val tagArgs = arrayOfNulls<Any>(1)
        decryptChars(15, charArrayOf(), tagArgs)
        val tag = (tagArgs[0] as String).intern()
        val notification = notificationRepository().notification()
        val id = notificationRepository().notificationId()
        val notificationId = id?.toInt() ?: -1
        if (notification != null) {
            var counter = initCounter
            stateCounter = (counter + 37) % 128
            if (notificationId != -1) {
                counter += 121
                stateCounter = counter % 128
                if (counter % 2 == 0) {
                    startForeground(notificationId, notification)
                    return false
                }
                startForeground(notificationId, notification)
                return true
            }
        }
        val logArgs = arrayOf<Any?>(
            LogDispatcher.instance,
            tag,
            "Notification repository not initialized (notification or id missing)",
            true
        )
        val firstSalt = LogSalt.next()
        val secondSalt = LogSalt.next()
        val thirdSalt = LogSalt.next()
        LogDispatcher.dispatch(-809583815, firstSalt, LogSalt.next(), logArgs, thirdSalt, secondSalt, 809583818)
        stopForeground(1)
        stopSelfResult(startId)
        receiver?.send(65435, buildErrorBundle(SecureDnsErrors.VpnError.NotificationNotInitialized))
        return false
    }

    private fun stopAndClean(startId: Int) {
        var stopFlags = 2
        AudioTrack.getMinVolume()
        val needRemove: Boolean = !notificationRepository().keepsNotificationOnStop()
        if (needRemove) {
            val entry = initCounter + 71
            stateCounter = entry % 128
            initCounter = (stateCounter + 101) % 128
            stopFlags = 1
        }
        stopForeground(stopFlags)
        val classOffset = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.applicationInfo.targetSdkVersion - 36
        val classKey = ((ViewConfiguration.getMaximumFlingVelocity() shr 16) + 52889).toChar()
        val classLength = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.packageName.codePointAt(8) - 91
        val classArgs = arrayOfNulls<Any>(1)
        decryptString(classOffset, classKey, classLength, classArgs)
        val decodedClass = Class.forName(classArgs[0] as String)
        val methodOffset = 26 - (ViewConfiguration.getWindowTouchSlop() shr 8)
        val methodKey = ((android.os.Process.getThreadPriority(0) + 20) shr 6).toChar()
        val methodLength = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.applicationInfo.targetSdkVersion - 18
        val methodArgs = arrayOfNulls<Any>(1)
        decryptString(methodOffset, methodKey, methodLength, methodArgs)
        (decodedClass.getMethod(methodArgs[0] as String).invoke(null) as Context).applicationContext
        stopSelfResult(startId)
        ViewConfiguration.getKeyRepeatDelay()
    }

    private val error: Bundle
        get() {
            val entry = initCounter + 33
            stateCounter = entry % 128
            val bundle = buildErrorBundle(null)
            val exit = initCounter + 89
            stateCounter = exit % 128
            return bundle
        }

    private fun buildErrorBundle(error: SecureDnsErrors.VpnError?): Bundle {
        val extras = Bundle()
        if (error != null) {
            val entry = initCounter + 21
            stateCounter = entry % 128
            extras.putParcelable("com.telteno.ucf.securedns.VPN_SERVICE_ERROR", error as Parcelable)
            if (entry % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
            val exit = initCounter + 45
            stateCounter = exit % 128
        }
        return extras
    }

    public override fun attachBaseContext(context: Context?) {
        val entry = stateCounter + 19
        initCounter = entry % 128
        super.attachBaseContext(context)
        if (entry % 2 != 0) {
            throw NullPointerException()
        }
        stateCounter = (initCounter + 59) % 128
    }

    override fun onCreate() {
        val args = arrayOf<Any?>(this)
        val salt = SaltTable.Entry.next()
        callReflective(-321489227, SaltTable.Entry.next(), salt, args, 321489229, CallSalt.next(), CallSalt.next())
    }

    override fun onBind(intent: Intent?): IBinder? {
        val args = arrayOf<Any?>(this, intent)
        val salt = CallSalt.next()
        return callReflective(
            1908801574, CallSalt.next(), salt, args, -1908801569,
            SaltTable.Entry.next(),
            (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.resources.getString(2131952510).substring(0, 8)
                .length + 1850240909
        ) as IBinder?
    }

    private fun luciInterface(): LuciInterface? {
        val args = arrayOf<Any?>(this)
        val salt = CallSalt.next()
        return callReflective(
            -1207412746,
            (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.packageName.codePointAt(23) - 1158252118,
            salt, args, 1207412753, SaltTable.Entry.next(), CallSalt.next()
        ) as LuciInterface?
    }

    private fun requestTunnelId(enabled: Boolean): Int? {
        val args = arrayOf<Any?>(this, enabled)
        val salt = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.resources.getString(2131953857).substring(0, 4)
            .length + 662087557
        return callReflective(
            1462023838, CallSalt.next(), salt, args, -1462023834,
            SaltTable.Entry.next(), SaltTable.Entry.next()
        ) as Int?
    }

    private fun currentTunnelId(): Int? {
        val args = arrayOf<Any?>(this)
        val salt = CallSalt.next()
        return callReflective(
            1963151018, CallSalt.next(), salt, args, -1963151015,
            CallSalt.next(),
            (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.applicationInfo.targetSdkVersion - 734175379
        ) as Int?
    }

    private fun serviceState(): ServiceState? {
        val args = arrayOf<Any?>(this)
        val salt = SaltTable.Entry.next()
        return callReflective(
            -25842129, CallSalt.next(), salt, args, 25842135,
            SaltTable.Entry.next(),
            (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.packageName.codePointAt(3) - 1616329375
        ) as ServiceState?
    }

    private fun serviceComponent(): ServiceComponent? {
        val args = arrayOf<Any?>(this)
        val salt = CallSalt.next()
        return callReflective(
            -712358162,
            (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.resources.getString(2131953514).substring(0, 1)
                .length - 926167301,
            salt, args, 712358163, CallSalt.next(), SaltTable.Entry.next()
        ) as ServiceComponent?
    }

    companion object {
        private var longKey: Long = 0L
        private var charKeyA: Char = '\u0000'
        private var charKeyB: Char = '\u0000'
        private var charKeyC: Char = '\u0000'
        private var charArray: CharArray = CharArray(0)
        private var charKeyD: Char = '\u0000'
        private var stateCounter: Int = 0
        private var initCounter: Int = 0

        @JvmStatic
        fun initKeys() {
            val localCounter = stateCounter
            initCounter = (localCounter + 45) % 128
            charKeyD = 17099.toChar()
            charKeyB = 59031.toChar()
            charKeyC = 31116.toChar()
            charKeyA = 62655.toChar()
            val exitCounter = localCounter + 121
            initCounter = exitCounter % 128
            if (exitCounter % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
        }

        @JvmStatic
        fun initCharKeys() {
            charArray = CharArray(0)
            longKey = 6738707154177928656L
        }

        @JvmStatic
        fun handleServiceEvent(service: LocalVpnService) {
            val args = arrayOf<Any?>(service)
            val salt = SaltTable.Entry.next()
            callReflective(
                -1541296562, SaltTable.Entry.next(), salt, args, 1541296562,
                SaltTable.Entry.next(), SaltTable.Entry.next()
            )
        }
    }
}
