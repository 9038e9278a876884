package com.telteno.ucf.securedns.manager.vpn

import android.app.Activity
import android.content.Context
import android.net.VpnService
import android.os.Bundle
import android.os.ResultReceiver
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import app.common.Dependency
import app.common.DispatchSeed
import app.common.DispatchTable
import app.common.TunnelConfig
import app.common.TunnelController
import com.peltara.net.LuciException
import com.peltara.net.LuciInterface
import java.net.InetAddress
import java.util.ArrayList
import java.util.Collections

/**
 * VPN service whose tunnel is torn down by stopTunnel and whose DNS state is cleared by reset.
 * Both lock on the instance, so the two never interleave.
 */
class LocalVpnService : VpnService(), Runnable {

    companion object {

        // Counters that drive the inserted branch checks
        private var branchCounter = 0
        private var branchCounterCopy = 0

        /**
         * Static entry that clears the service's DNS state without reporting a result, because
         * reset gets a null receiver.
         */
        @JvmStatic
        private fun resetService(service: LocalVpnService) {
            2 % 2
            // Both counters stay in 0..127 because each update is taken modulo 128. Starting from
            // 0, next is 107, so the copy becomes 107 and the parity is 1.
            val next = branchCounter + 107
            branchCounterCopy = next % 128
            val parity = next % 2
            service.reset(null)
            if (parity == 0) {
                (null as Any?)!!.hashCode()
            }
            // From a copy of 107, after is 216, so branchCounter becomes 88.
            val after = branchCounterCopy + 109
            branchCounter = after % 128
            if (after % 2 != 0) {
                27 / 0
            }
        }
    }

    private var tunnelConfig: TunnelConfig? = null
    private var running = false
    private var luciInterface: LuciInterface? = null
    private val primaryDependency: Dependency
    private val secondaryDependency: Dependency
    private var tunnelController: TunnelController? = null
    private val addressMap: HashMap<InetAddress, InetAddress>

    /**
     * Stops the controller, clears the DNS packet listener, drops the controller reference and
     * stops the service, in that order. A failure at any step skips the steps after it.
     */
    private fun stopTunnel() {
        // Takes the same instance lock as reset.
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
            decryptString(entryClassOffset, entryClassKey, entryClassLength, entryClassName)
            // decryptString must leave a String in slot 0 of the one-element array; null or any
            // other type makes this cast throw.
            val entryClass = Class.forName(entryClassName[0] as String)
            val entryMethodOffset = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.packageName.length + 2
            val entryMethodKey = ((Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.applicationInfo.targetSdkVersion - 36).toChar()
            val entryMethodLength = 18 - TextUtils.getTrimmedLength("")
            val entryMethodName = arrayOfNulls<Any>(1)
            decryptString(entryMethodOffset, entryMethodKey, entryMethodLength, entryMethodName)
            (entryClass.getMethod(entryMethodName[0] as String).invoke(null) as Context).applicationContext.resources
                .getString(2131953317)
            try {
                val controller = tunnelController
                // With no controller nothing is stopped, but the listener is still cleared and the
                // service is still stopped.
                if (controller != null) {
                    val listenerClassOffset = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                        .invoke(null) as Context).applicationContext.applicationInfo.targetSdkVersion - 36
                    val listenerClassKey = (52888 - TextUtils.lastIndexOf("", '0')).toChar()
                    val listenerClassLength = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                        .invoke(null) as Context).applicationContext.applicationInfo.targetSdkVersion - 10
                    val listenerClassName = arrayOfNulls<Any>(1)
                    decryptString(listenerClassOffset, listenerClassKey, listenerClassLength, listenerClassName)
                    val listenerClass = Class.forName(listenerClassName[0] as String)
                    val listenerMethodOffset = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                        .invoke(null) as Context).applicationContext.resources.getString(2131953517)
                        .substring(0, 2).length + 24
                    val listenerMethodKey = (TextUtils.lastIndexOf("", '0', 0, 0) + 1).toChar()
                    val listenerMethodLength = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                        .invoke(null) as Context).applicationContext.resources.getString(2131952506)
                        .substring(0, 4).codePointAt(2) - 18
                    val listenerMethodName = arrayOfNulls<Any>(1)
                    decryptString(listenerMethodOffset, listenerMethodKey, listenerMethodLength, listenerMethodName)
                    (listenerClass.getMethod(listenerMethodName[0] as String).invoke(null) as Context).applicationContext
                    controller.stop()
                }
                // The package name must be at least 24 characters long, since codePointAt(23)
                // reads its 24th; a shorter name throws and ends in the catch below.
                val listenerTarget = arrayOf<Any?>(this)
                val listenerSeed = DispatchSeed.seed()
                (createLuciInterface(-1207412746,
                    (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                        .invoke(null) as Context).applicationContext.packageName.codePointAt(23) - 1158252118,
                    listenerSeed, listenerTarget, 1207412753, DispatchTable.Offset.offset(), DispatchSeed.seed()) as LuciInterface)
                    .setDnsPacketListener(null)
                // Cleared only after stop returns, so a throwing stop leaves the reference in
                // place.
                tunnelController = null
                val shutdownClassOffset = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                    .invoke(null) as Context).applicationContext.resources.getString(2131953116)
                    .substring(0, 4).length - 4
                val shutdownClassKey = (TextUtils.getOffsetAfter("", 0) + 52889).toChar()
                val shutdownClassLength = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                    .invoke(null) as Context).applicationContext.packageName.length + 2
                val shutdownClassName = arrayOfNulls<Any>(1)
                decryptString(shutdownClassOffset, shutdownClassKey, shutdownClassLength, shutdownClassName)
                val shutdownClass = Class.forName(shutdownClassName[0] as String)
                val shutdownMethodOffset = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                    .invoke(null) as Context).applicationContext.packageName.length + 2
                val shutdownMethodKey = (-1 - android.os.Process.getGidForName("")).toChar()
                val shutdownMethodLength = 18 - TextUtils.getOffsetBefore("", 0)
                val shutdownMethodName = arrayOfNulls<Any>(1)
                decryptString(shutdownMethodOffset, shutdownMethodKey, shutdownMethodLength, shutdownMethodName)
                (shutdownClass.getMethod(shutdownMethodName[0] as String).invoke(null) as Context)
                    .applicationContext.applicationInfo.targetSdkVersion
                val stopTarget = arrayOf<Any?>(this)
                val stopSeed = DispatchSeed.seed()
                (createLuciInterface(-1207412746,
                    (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                        .invoke(null) as Context).applicationContext.packageName.codePointAt(23) - 1158252118,
                    stopSeed, stopTarget, 1207412753, DispatchTable.Offset.offset(), DispatchSeed.seed()) as LuciInterface)
                    .stopService()
            } catch (e: Exception) {
                // Any exception from the steps above ends here and is not rethrown, so callers of
                // stopTunnel never see a failure.
                val failureClassOffset = -1 - TextUtils.indexOf("", '0', 0, 0)
                val failureClassKey = (52889 - (KeyEvent.getMaxKeyCode() shr 16)).toChar()
                val failureClassLength = 25 - ExpandableListView.getPackedPositionChild(0L)
                val failureClassName = arrayOfNulls<Any>(1)
                decryptString(failureClassOffset, failureClassKey, failureClassLength, failureClassName)
                val failureClass = Class.forName(failureClassName[0] as String)
                val elapsedRealtime = SystemClock.elapsedRealtime()
                val failureMethodOffset = elapsedRealtime.compareTo(0L) + 25
                val failureMethodKey = ((Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null) as Context).applicationContext
                    .packageName.length - 24).toChar()
                val failureMethodLength = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                    .invoke(null) as Context).applicationContext.packageName.codePointAt(4) - 84
                val failureMethodName = arrayOfNulls<Any>(1)
                decryptString(failureMethodOffset, failureMethodKey, failureMethodLength, failureMethodName)
                (failureClass.getMethod(failureMethodName[0] as String).invoke(null) as Context)
                    .applicationContext.applicationInfo.targetSdkVersion
                e.message
            }
        }
    }


    /**
     * Clears the DNS server addresses and the virtualization table, then empties addressMap, and
     * reports the outcome to resultReceiver when one is given.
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
        decryptString(entryClassOffset, entryClassKey, entryClassLength, entryClassName)
        val entryClass = Class.forName(entryClassName[0] as String)
        val entryMethodOffset = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.resources.getString(2131954214).substring(0, 1)
            .length + 25
        val entryMethodKey = (TextUtils.lastIndexOf("", '0', 0, 0) + 1).toChar()
        // The string resource must hold at least 102 characters or substring throws before the
        // lock is taken; the length used is then 102 - 84 = 18.
        val entryMethodLength = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.resources.getString(2131951647).substring(0, 102)
            .length - 84
        val entryMethodName = arrayOfNulls<Any>(1)
        decryptString(entryMethodOffset, entryMethodKey, entryMethodLength, entryMethodName)
        (entryClass.getMethod(entryMethodName[0] as String).invoke(null) as Context).applicationContext
        synchronized(this) {
            try {
                // The tunnel-side calls run only when luciInterface is set; addressMap is emptied
                // either way.
                if (luciInterface != null) {
                    tunnelController?.stop()
                    // Each clearing call has its own LuciException handler, so a failure to clear
                    // the server list still lets the table be cleared.
                    try {
                        val serverTarget = arrayOf<Any?>(this)
                        val serverSeed = DispatchSeed.seed()
                        (createLuciInterface(-1207412746,
                            (Class.forName("android.app.ActivityThread")
                                .getMethod("currentApplication").invoke(null) as Context).applicationContext
                                .packageName.codePointAt(23) - 1158252118, serverSeed, serverTarget, 1207412753,
                            DispatchTable.Offset.offset(), DispatchSeed.seed()) as LuciInterface)
                            .setDnsServerAddresses(emptyList())
                    } catch (e: LuciException) {
                    }
                    addressMap.size
                    try {
                        val tableTarget = arrayOf<Any?>(this)
                        val tableSeed = DispatchSeed.seed()
                        val luci = createLuciInterface(-1207412746,
                            (Class.forName("android.app.ActivityThread")
                                .getMethod("currentApplication").invoke(null) as Context).applicationContext
                                .packageName.codePointAt(23) - 1158252118, tableSeed, tableTarget, 1207412753,
                            DispatchTable.Offset.offset(), DispatchSeed.seed()) as LuciInterface
                        luci.setDnsVirtualizationTable(emptyMap())
                    } catch (e: LuciException) {
                    }
                }

                // Reached only if nothing outside the LuciException handlers threw, for example
                // tunnelController.stop().
                addressMap.clear()

                // With a null receiver the outcome is not reported at all.
                resultReceiver?.send(Activity.RESULT_OK, Bundle())
            } catch (e: Exception) {
                // Failures report 65435 with the message under "error", falling back to "Unknown
                // error" when the exception has no message.
                resultReceiver?.send(65435, Bundle().apply {
                    putString("error", e.message ?: "Unknown error")
                })
            }
        }
    }


    /**
     * Returns the current values of addressMap as a read-only copy, so later changes to the map
     * don't show in it. An empty map gives an empty list, and duplicate values are kept.
     */
    private fun snapshotAddresses(): List<InetAddress> {
        2 % 2
        val entryClassOffset = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.applicationInfo.targetSdkVersion - 36
        val entryClassKey = (52889 - (ViewConfiguration.getScrollBarSize() shr 8)).toChar()
        val entryClassLength = (ViewConfiguration.getTouchSlop() shr 8) + 26
        val entryClassName = arrayOfNulls<Any>(1)
        decryptString(entryClassOffset, entryClassKey, entryClassLength, entryClassName)
        val entryClass = Class.forName(entryClassName[0] as String)
        val entryMethodOffset = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.resources.getString(2131952511).substring(0, 6)
            .codePointAt(4) - 81
        val entryMethodKey = Gravity.getAbsoluteGravity(0, 0).toChar()
        val entryMethodLength = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.resources.getString(2131954214).substring(0, 1)
            .length + 17
        val entryMethodName = arrayOfNulls<Any>(1)
        decryptString(entryMethodOffset, entryMethodKey, entryMethodLength, entryMethodName)
        (entryClass.getMethod(entryMethodName[0] as String).invoke(null) as Context).applicationContext
        val list: List<InetAddress> = Collections.unmodifiableList(ArrayList(addressMap.values))
        // Starting from 0, next is 71, so the copy becomes 71.
        val next = branchCounter + 71
        branchCounterCopy = next % 128
        if (next % 2 == 0) {
            (null as Any?)!!.hashCode()
        }
        return list
    }


}
