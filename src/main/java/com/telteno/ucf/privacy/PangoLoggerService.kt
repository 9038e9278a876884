/*
 * Runs a bound service that takes log calls over a binder interface and passes those at or above a
 * settable level to Logger, marking calls that come from other processes. Clients reach it through
 * getService, which binds once per process and returns whatever interface BinderConnection last
 * stored, or null until the connection arrives. Before super.onCreate runs, onCreate builds a
 * four-slot state array, either from a cached static copy or from a factory method called through
 * reflection, and then compares two of its slots. The reflection names are built at runtime by the
 * companion decode helpers, from byte tables, the seed and numbers read from the app context.
 * Several paths bump the companion counters, and some throw based on the counters' parity.
 */
package com.telteno.ucf.privacy

import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.media.AudioTrack
import android.os.IBinder
import android.os.IInterface
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import android.widget.Toast
import app.common.DecodeState
import app.common.Injector
import app.common.Logger
import app.common.ReflectionCache
import java.lang.reflect.Field
import java.lang.reflect.Method
import java.util.ArrayList

class PangoLoggerService : Service() {

    /**
     * The binder implementation returned from onBind. The level lives inside the stub, so it is
     * shared by every client of this service instance. It starts at DEBUG, so VERBOSE messages are
     * dropped until setLogLevel lowers it.
     */
    private val stub = object : IPangoLoggerService.Stub() {
        private var level: Int = Log.DEBUG

        override fun setLogLevel(newLevel: Int) {
            level = newLevel
        }

        override fun getLogLevel(): Int = level

        override fun log(
            logLevel: Int,
            pid: Int,
            tag: String,
            msg: String
        ) {
            // Android priorities rise from VERBOSE (2) through DEBUG, INFO and WARN to ERROR (6)
            // and ASSERT (7). With level at INFO (4), a DEBUG (3) call returns here and a WARN (5)
            // call is logged.
            if (logLevel < level) return
            // Messages from other processes are marked with "*"
            val callerPid = if (pid != this@PangoLoggerService.pid) "*" else ""
            // The pid argument is supplied by the caller and compared with this service's own
            // process id. For example, tag "Net" with a foreign pid gives the fixed prefix
            // followed by "[*Net]", and with the service's own pid gives "[Net]".
            val fullTag = "PangoVpn[$callerPid$tag]"

            // VERBOSE and DEBUG share Logger.debug. ERROR, ASSERT and any value outside the known
            // priorities fall to Logger.error, so an unknown level that passes the filter is still
            // logged.
            when (logLevel) {
                Log.VERBOSE, Log.DEBUG -> Logger.debug(fullTag, msg, true)
                Log.INFO -> Logger.info(fullTag, msg, true)
                Log.WARN -> Logger.warn(fullTag, msg, true)
                else -> Logger.error(fullTag, msg, true)
            }
        }
    }
    /**
     * Declared after stub, but the stub only reads it inside log, which cannot run before
     * construction finishes.
     */
    private val pid = android.os.Process.myPid()

    /**
     * Every bind returns the same stub binder. flowCounter is rewritten as (flowCounterAlt + 107)
     * mod 128.
     */
    override fun onBind(intent: Intent?): IBinder {
        val next = flowCounterAlt + 107
        flowCounter = next % 128
        val result = stub.asBinder()
        if (next % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        return result
    }

    /**
     * super.attachBaseContext runs before the counter parity test, so the base context is attached
     * even on the throwing path. With both counters at their start values, next is 55, which is
     * odd, so no throw happens.
     */
    public override fun attachBaseContext(newBase: Context?) {
        val next = flowCounter + 55
        flowCounterAlt = next % 128
        super.attachBaseContext(newBase)
        if (next % 2 == 0) {
            throw NullPointerException()
        }
    }

    // Runtime integrity check that runs before the service is created.
    override fun onCreate() {
        // Each cached member follows the same pattern: lookup by a numeric key, and when it gives
        // null, decode a field name into a one-slot array and pass it to ReflectionCache.resolve
        // with three computed values and a key. The keys pair up across onCreate, so the seed,
        // stamp and state fields read here are the same ones written in the else branch.
        var seedField = ReflectionCache.lookup(-1446991170)
        if (seedField == null) {
            val complexToFloat = TypedValue.complexToFloat(0)
            val nameLength = 72 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1)
            val nameKey = (31158 - TextUtils.indexOf("", '0', 0)).toChar()
            val nameCount = 6 - TextUtils.indexOf("", "", 0)
            val first = scrambleKeyA[25]
            val second = (first - 5).toByte()
            val fieldName = arrayOfNulls<Any>(1)
            decodeFieldName(first, second.toShort(), second.toShort(), fieldName)
            seedField = ReflectionCache.resolve(nameLength, nameKey, nameCount, 1629389103, false, fieldName[0] as String, null)
        }
        // A static long read with a null receiver.
        val storedSeed = (seedField as Field).getLong(null)
        val uptimeMillis = SystemClock.uptimeMillis()
        // compareTo yields 1 for any positive uptime, so the bias here is 192.
        val sourceBias = uptimeMillis.compareTo(0L) + 191
        // Decode parameters are taken from the running application: its targetSdkVersion and the
        // code point at index 12 of its package name. A package name shorter than 13 characters
        // makes codePointAt throw.
        val sourceLength = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.applicationInfo.targetSdkVersion - 14
        val sourceRotation = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).applicationContext.packageName.codePointAt(12) - 101
        val sourceClassName = arrayOfNulls<Any>(1)
        decodeChars(false, charArrayOf(), sourceBias, sourceLength, sourceRotation, sourceClassName)
        val sourceClass = Class.forName(sourceClassName[0] as String)
        val sourceMethodName = arrayOfNulls<Any>(1)
        decodeChars(
            true, charArrayOf(), View.getDefaultSize(0, 0) + 196,
            (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.applicationInfo.targetSdkVersion - 21,
            (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.applicationInfo.targetSdkVersion - 21,
            sourceMethodName
        )
        // Calls a static no-argument method on the decoded class and expects a boxed Long back.
        val sourceValue = sourceClass.getDeclaredMethod(sourceMethodName[0] as String).invoke(null) as Long
        var stampField = ReflectionCache.lookup(1199207242)
        if (stampField == null) {
            val nameLength = AndroidCharacter.getMirror('0').code + 24
            val nameKey = (MotionEvent.axisFromString("") + 31160).toChar()
            val minVolume = AudioTrack.getMinVolume()
            val nameCount = (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 6
            val data = scrambleKeyA
            val first = data[10]
            val second = data[58]
            val third = data[25]
            val fieldName = arrayOfNulls<Any>(1)
            decodeFieldName(first, second.toShort(), third.toShort(), fieldName)
            stampField = ReflectionCache.resolve(nameLength, nameKey, nameCount, -1885054757, false, fieldName[0] as String, null)
        }
        val state: Array<Any?>
        // Keeping bits via shl 53 then ushr 53 leaves the stamp's low 11 bits. The else branch
        // stores seed = stamp shr 11, so with stamp 10000 (low bits 1808, seed 4) a source value
        // of 12000 gives (12000 - 1808) shr 11 = 4 and matches. A source value of 12048 gives 5
        // and misses. The match covers source values from the stamp to the stamp plus 2047.
        if (storedSeed == ((sourceValue - (((stampField as Field).getLong(null) shl 53) ushr 53)) shr 11)) {
            // The stored state is still valid: rebuild it from the cached copy
            var stateField = ReflectionCache.lookup(390247867)
            if (stateField == null) {
                val nameLength = View.resolveSizeAndState(0, 0, 0) + 72
                val nameKey = (Color.blue(0) + 31159).toChar()
                val nameCount = 5 - TextUtils.indexOf("", '0')
                val first = (scrambleKeyA[5] - 1).toByte()
                val third = (scrambleLengthB and 0x2f).toByte()
                val fieldName = arrayOfNulls<Any>(1)
                decodeFieldName(first, (first.toInt() or 0x46).toByte().toShort(), third.toShort(), fieldName)
                stateField = ReflectionCache.resolve(nameLength, nameKey, nameCount, -543384022, false, fieldName[0] as String, null)
            }
            @Suppress("UNCHECKED_CAST")
            val stored = (stateField as Field).get(null) as Array<Any?>
            // Fresh holders are made for slots 1 to 3, so later writes do not reach the cached
            // copy. Slot 0 reuses the same names array reference.
            state = arrayOfNulls(4)
            state[1] = IntArray(1)
            val checkHolder = IntArray(1)
            state[2] = checkHolder
            val resultHolder = IntArray(1)
            state[3] = resultHolder
            // These slot reads throw ClassCastException or ArrayIndexOutOfBoundsException if the
            // cached array does not follow the four-slot layout.
            val storedResult = (stored[3] as IntArray)[0]
            val storedCheck = (stored[2] as IntArray)[0]
            @Suppress("UNCHECKED_CAST")
            val names = stored[0] as Array<String>?
            resultHolder[0] = storedResult
            checkHolder[0] = storedCheck
            // The package name length goes through fixed bitwise arithmetic, then three shift-xor
            // steps (left 13, right 17, left 5). The same steps finish every token computation in
            // onCreate.
            val mixInput = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.packageName.length - 1141199749
            val mixInverted = mixInput.inv()
            val mixed = 1113686394 + ((mixInverted or 0x1adb70ae).inv() or 0xe5208940.toInt() or (0xe735fff1.toInt() or mixInput).inv()) * 717 +
                ((mixInput or 0x1adb70ae).inv() or ((mixInverted or 0xe735fff1.toInt()).inv() or 0xe5208940.toInt())) * 717 - 1034759444
            val shifted = (mixed shl 13) xor mixed
            val folded = shifted xor (shifted ushr 17)
            (state[1] as IntArray)[0] = folded xor (folded shl 5)
            state[0] = names
        } else {
            // In the miss branch a context is found first. The base context is used if set;
            // otherwise a static no-argument method on a decoded class supplies one.
            var context: Context? = getBaseContext()
            if (context == null) {
                val next = flowCounter + 117
                flowCounterAlt = next % 128
                // resources.getString on a resource id followed by substring(0, 4) throws if that
                // string is shorter than four characters. The same holds for the other
                // fixed-length substrings taken from resources in onCreate.
                val classBias = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                    .invoke(null) as Context).applicationContext.resources.getString(2131952379)
                    .substring(0, 4).codePointAt(3) + 77
                val classLength = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                    .invoke(null) as Context).applicationContext.packageName.codePointAt(13) - 89
                val classRotation = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                    .invoke(null) as Context).applicationContext.resources.getString(2131951753)
                    .substring(0, 4).length + 6
                val contextClassName = arrayOfNulls<Any>(1)
                decodeChars(true, charArrayOf(), classBias, classLength, classRotation, contextClassName)
                val contextClass = Class.forName(contextClassName[0] as String)
                val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                val methodBias = 200 - elapsedCpuTime.compareTo(0L)
                val methodLength = 18 - ExpandableListView.getPackedPositionType(0L)
                val methodRotation = (ViewConfiguration.getWindowTouchSlop() shr 8) + 18
                val contextMethodName = arrayOfNulls<Any>(1)
                decodeChars(true, charArrayOf(), methodBias, methodLength, methodRotation, contextMethodName)
                context = contextClass.getMethod(contextMethodName[0] as String).invoke(null) as Context?
            }
            // A ContextWrapper with no base context becomes null. Any other non-null context is
            // replaced by its application context. A null context here skips the caching step
            // further down.
            if (context != null) {
                if (context is ContextWrapper) {
                    val next = flowCounter + 75
                    flowCounterAlt = next % 128
                    if (next % 2 == 0) {
                        context.baseContext
                        throw NullPointerException()
                    }
                    if (context.baseContext == null) {
                        context = null
                    } else {
                        context = context.applicationContext
                    }
                } else {
                    context = context.applicationContext
                }
            }
            val lookupClassBias = 191 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
            val lookupClassLength = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.applicationInfo.targetSdkVersion - 20
            val lookupClassRotation = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.resources.getString(2131953927)
                .substring(0, 4).length + 8
            val lookupClassName = arrayOfNulls<Any>(1)
            decodeChars(false, charArrayOf(), lookupClassBias, lookupClassLength, lookupClassRotation, lookupClassName)
            val lookupClass = Class.forName(lookupClassName[0] as String)
            val lookupMethodBias = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.resources.getString(2131953457)
                .substring(0, 8).codePointAt(1) - 8031
            val lookupMethodLength = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.resources.getString(2131953511)
                .substring(0, 1).length + 15
            val lookupMethodRotation = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.packageName.length - 9
            val lookupMethodName = arrayOfNulls<Any>(1)
            decodeChars(false, charArrayOf(), lookupMethodBias, lookupMethodLength, lookupMethodRotation, lookupMethodName)
            // The decoded static method takes one Object argument, this service, and its Int
            // result becomes the factory's third argument.
            val lookupResult = lookupClass.getMethod(lookupMethodName[0] as String, Any::class.java).invoke(null, this) as Int
            val firstBias = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.packageName.codePointAt(19) + 51
            val firstLength = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.resources.getString(2131954561)
                .substring(0, 9).length + 55
            val firstRotation = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.packageName.length + 13
            // Two decoded strings are collected into the array passed as the factory's second
            // argument.
            val names = arrayOfNulls<String>(2)
            val firstName = arrayOfNulls<Any>(1)
            decodeChars(true, charArrayOf(), firstBias, firstLength, firstRotation, firstName)
            names[0] = firstName[0] as String
            val secondBias = 163 - TextUtils.indexOf("", '0')
            val secondLength = 64 - TextUtils.getTrimmedLength("")
            val secondRotation = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                .invoke(null) as Context).applicationContext.resources.getString(2131953114)
                .substring(0, 4).length + 24
            val secondName = arrayOfNulls<Any>(1)
            decodeChars(true, charArrayOf(), secondBias, secondLength, secondRotation, secondName)
            names[1] = secondName[0] as String
            val counterSnapshot = flowCounterAlt
            flowCounter = (counterSnapshot + 111) % 128
            flowCounter = (counterSnapshot + 113) % 128
            // Argument order must match the parameter list built in getMethod: Context, String
            // array, then three ints. Reflection wraps a thrown exception in
            // InvocationTargetException, so the catch rethrows the cause to surface the original
            // exception.
            state = try {
                val args = arrayOfNulls<Any>(5)
                args[4] = -1034759444
                args[3] = 16
                args[2] = lookupResult
                args[1] = names
                args[0] = context
                val data = scrambleKeyD
                val first = data[12]
                val second = data[6]
                val stateClassName = arrayOfNulls<Any>(1)
                decodeReflectName(first.toShort(), second, second, stateClassName)
                val stateClass = Class.forName(stateClassName[0] as String)
                val third = data[6]
                val fourth = data[12]
                val stateMethodName = arrayOfNulls<Any>(1)
                decodeReflectName(third.toShort(), fourth, fourth, stateMethodName)
                @Suppress("UNCHECKED_CAST")
                stateClass.getMethod(
                    stateMethodName[0] as String, Context::class.java, Array<String>::class.java,
                    Int::class.java, Int::class.java, Int::class.java
                ).invoke(null, *args) as Array<Any?>
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
            (state[2] as IntArray)[0]
            (state[3] as IntArray)[0]
            // Caching is skipped without a context. Otherwise the state is stored first, then a
            // freshly read value as the stamp, then that value shr 11 as the seed, which is the
            // pair the cache-hit test compares.
            if (context != null) {
                var stateField = ReflectionCache.lookup(390247867)
                if (stateField == null) {
                    val nameLength = 72 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
                    val nameKey = ((ViewConfiguration.getEdgeSlop() shr 16) + 31159).toChar()
                    val nameCount = (android.os.Process.myTid() shr 22) + 6
                    val first = (scrambleKeyA[5] - 1).toByte()
                    val third = (scrambleLengthB and 0x2f).toByte()
                    val fieldName = arrayOfNulls<Any>(1)
                    decodeFieldName(first, (first.toInt() or 0x46).toByte().toShort(), third.toShort(), fieldName)
                    stateField = ReflectionCache.resolve(nameLength, nameKey, nameCount, -543384022, false, fieldName[0] as String, null)
                }
                (stateField as Field).set(null, state)
                // Any exception in this block becomes a RuntimeException with no cause. The state
                // is already stored by then, while the stamp and seed keep their old values.
                val freshValue: Long = try {
                    val classBias = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                        .invoke(null) as Context).applicationContext.applicationInfo.targetSdkVersion + 156
                    val classLength = Color.blue(0) + 22
                    val classRotation = (ViewConfiguration.getDoubleTapTimeout() shr 16) + 8
                    val freshClassName = arrayOfNulls<Any>(1)
                    decodeChars(false, charArrayOf(), classBias, classLength, classRotation, freshClassName)
                    val freshClass = Class.forName(freshClassName[0] as String)
                    val methodBias = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                        .invoke(null) as Context).applicationContext.packageName.codePointAt(4) + 94
                    val methodLength = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                        .invoke(null) as Context).applicationContext.packageName.codePointAt(13) - 100
                    val methodRotation = View.MeasureSpec.makeMeasureSpec(0, 0) + 15
                    val freshMethodName = arrayOfNulls<Any>(1)
                    decodeChars(true, charArrayOf(), methodBias, methodLength, methodRotation, freshMethodName)
                    freshClass.getDeclaredMethod(freshMethodName[0] as String).invoke(null) as Long
                } catch (e: Exception) {
                    throw RuntimeException()
                }
                var newStampField = ReflectionCache.lookup(1199207242)
                if (newStampField == null) {
                    val nameLength = TextUtils.getOffsetBefore("", 0) + 72
                    val length = PointF.length(0.0f, 0.0f)
                    val nameKey = ((if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 31159).toChar()
                    val nameCount = 6 - TextUtils.indexOf("", "", 0, 0)
                    val data = scrambleKeyA
                    val first = data[10]
                    val second = data[58]
                    val third = data[25]
                    val fieldName = arrayOfNulls<Any>(1)
                    decodeFieldName(first, second.toShort(), third.toShort(), fieldName)
                    newStampField = ReflectionCache.resolve(nameLength, nameKey, nameCount, -1885054757, false, fieldName[0] as String, null)
                }
                (newStampField as Field).set(null, freshValue)
                // For a fresh value of 10000 the stored seed is 4, because 10000 = 4 * 2048 +
                // 1808.
                val newSeed = freshValue shr 11
                var newSeedField = ReflectionCache.lookup(-1446991170)
                if (newSeedField == null) {
                    val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                    val nameLength = 73 - currentThreadTimeMillis.compareTo(-1L)
                    val nameKey = (TextUtils.indexOf("", '0') + 31160).toChar()
                    val nameCount = 6 - View.combineMeasuredStates(0, 0)
                    val first = scrambleKeyA[25]
                    val second = (first - 5).toByte()
                    val fieldName = arrayOfNulls<Any>(1)
                    decodeFieldName(first, second.toShort(), second.toShort(), fieldName)
                    newSeedField = ReflectionCache.resolve(nameLength, nameKey, nameCount, 1629389103, false, fieldName[0] as String, null)
                }
                (newSeedField as Field).set(null, newSeed)
            }
        }
        // Both branches read slot 2 as the check and slot 3 as the result. Only a match reaches
        // the token recomputation without the division below.
        val checkValue = (state[2] as IntArray)[0]
        val resultValue = (state[3] as IntArray)[0]
        if (resultValue == checkValue) {
            val verified = arrayOfNulls<Any>(4)
            verified[1] = IntArray(1)
            val verifiedCheck = IntArray(1)
            verified[2] = verifiedCheck
            val verifiedResult = IntArray(1)
            verified[3] = verifiedResult
            val token = (state[1] as IntArray)[0]
            val result = (state[3] as IntArray)[0]
            val check = (state[2] as IntArray)[0]
            @Suppress("UNCHECKED_CAST")
            val names = state[0] as Array<String>?
            verifiedResult[0] = result
            verifiedCheck[0] = check
            // Here the token is mixed with the identity hash of this service instance before the
            // shift-xor steps.
            val mask = (System.identityHashCode(this).inv() or 0x3717ce07).inv()
            val mixed = token + ((0x3064601 or mask) * -374 - 1925774465 + (mask or 0x34118806) * 374)
            val shifted = (mixed shl 13) xor mixed
            val folded = shifted xor (shifted ushr 17)
            (verified[1] as IntArray)[0] = folded xor (folded shl 5)
            verified[0] = names
            val next = flowCounter + 125
            flowCounterAlt = next % 128
        } else {
            val list = ArrayList<Any?>()
            @Suppress("UNCHECKED_CAST")
            val names = state[0] as Array<String>?
            if (names != null) {
                // Copies every name into a local list; a null names slot leaves the list empty.
                val next = flowCounter + 29
                flowCounterAlt = next % 128
                for (index in names.indices) {
                    list.add(names[index])
                }
            }
            // The divisor is always zero, so a failed check ends here
            Toast.makeText(null, resultValue / ((resultValue - 1) * resultValue % 2), 0).show()
            val verified = arrayOfNulls<Any>(4)
            verified[1] = IntArray(1)
            val verifiedCheck = IntArray(1)
            verified[2] = verifiedCheck
            val verifiedResult = IntArray(1)
            verified[3] = verifiedResult
            val token = (state[1] as IntArray)[0]
            val result = (state[3] as IntArray)[0]
            val check = (state[2] as IntArray)[0]
            @Suppress("UNCHECKED_CAST")
            val stateNames = state[0] as Array<String>?
            verifiedResult[0] = result
            verifiedCheck[0] = check
            // The token mix in this branch uses the current ringer mode from the audio system
            // service.
            val ringerMode = ((Class.forName("android.app.ActivityThread")
                .getMethod("currentApplication").invoke(null) as Context).getSystemService("audio") as AudioManager).ringerMode
            val inverted = ringerMode.inv()
            val mixed = token + (-1427262390 + (0x32ff3ecd or inverted) * -369 + ((0xef51c73a.toInt() or inverted).inv() or 0x22fb3e08) * -369 +
                ((ringerMode or 0x10ae38c5).inv() or 0x22510608 or (inverted or 0xeffbff3a.toInt()).inv()) * 369)
            val shifted = (mixed shl 13) xor mixed
            val folded = shifted xor (shifted ushr 17)
            (verified[1] as IntArray)[0] = folded xor (folded shl 5)
            verified[0] = stateNames
        }
        // super.onCreate is reached only after every step above completes without throwing.
        super.onCreate()
    }

    companion object {
        @Volatile
        private var binder: IPangoLoggerService? = null

        /**
         * Set from the bindService result and cleared on disconnect. While it is false, the next
         * getService call tries to bind again.
         */
        @Volatile
        private var bound: Boolean = false

        /**
         * Passed as the second argument to the per-character transform in decodeChars. The
         * companion init sets it before any decode can run.
         */
        private var seed: Int = 0

        private val scrambleKeyC: ByteArray = byteArrayOf()
        private val scrambleLengthF: Int = 0xbd
        private var decodeCounter = 0
        private var decodeCounterAlt = 1

        private val scrambleKeyD: ByteArray = byteArrayOf()
        private val scrambleLengthE: Int = 0xd8

        private val scrambleKeyA: ByteArray = byteArrayOf()
        private val scrambleLengthB: Int = 0xf5

        private var flowCounter = 0
        private var flowCounterAlt = 1
        private var initCounter = 0
        private var initCounterAlt = 1

        /**
         * Runs once, when the companion is first initialized, so seed has its fixed value before
         * onCreate or any decode uses it.
         */
        init {
            initSeed()
            val next = initCounter + 95
            initCounterAlt = next % 128
        }

        /**
         * Double-checked locking: the unsynchronized read avoids the lock once bound, and the
         * second read stops two threads from both binding. The call does not wait for the
         * connection, so the first calls return null until onServiceConnected stores the
         * interface.
         */
        fun getService(): IPangoLoggerService? {
            if (!bound) {
                synchronized(this) {
                    if (!bound) {
                        try {
                            // An IllegalStateException here or in bindService is swallowed. bound
                            // stays false, so a later call retries, and this call returns the
                            // current binder, which may be null.
                            val context = Injector.get(Context::class.java) as Context
                            val bindIntent = Intent(context, PangoLoggerService::class.java)
                            bound = context.bindService(bindIntent, BinderConnection(), Context.BIND_AUTO_CREATE)
                        } catch (e: IllegalStateException) {
                            // Maybe there is no running/bound app context
                        }
                    }
                }
            }

            return binder
        }

        /**
         * A new connection object is created for each bind attempt. Its callbacks only write the
         * shared companion fields.
         */
        private class BinderConnection : ServiceConnection {
            override fun onServiceConnected(className: ComponentName?, service: IBinder?) {
                val loggerService: IPangoLoggerService?
                if (service == null) {
                    loggerService = null
                } else {
                    // In the same process queryLocalInterface returns the stub itself, so calls
                    // skip marshalling. Across processes a Proxy is built over the raw binder. A
                    // null binder stores null.
                    val localInterface: IInterface? =
                        service.queryLocalInterface("com.telteno.ucf.privacy.IPangoLoggerService")
                    loggerService = if (localInterface != null && localInterface is IPangoLoggerService) {
                        localInterface
                    } else {
                        IPangoLoggerService.Stub.Proxy(service)
                    }
                }
                binder = loggerService
            }

            /**
             * Clearing both fields makes getService return null and bind again on its next call.
             */
            override fun onServiceDisconnected(className: ComponentName?) {
                binder = null
                bound = false
            }
        }

        private fun initSeed() {
            seed = 1384952436
        }

        // Decodes an obfuscated name from a character array, optionally rotated and reversed.
        private fun decodeChars(reverse: Boolean, chars: CharArray, bias: Int, length: Int, rotation: Int, output: Array<Any?>) {
            // state carries the loop index, the current char and the rotation between this method
            // and the reflectively called helpers. Nothing in this method increments state.index,
            // so each loop only ends when the advance method called with state changes it.
            val state = DecodeState()
            var result = CharArray(length)
            state.index = 0
            while (state.index < length) {
                state.current = chars[state.index]
                // Each output char starts as bias plus the input char code. It is then replaced by
                // the result of a static (Int, Int) to Char method applied to that code and the
                // seed.
                result[state.index] = (bias + state.current.code).toChar()
                val position = state.index
                val encoded = result[position]
                val currentSeed = seed
                val charValue: Char = try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = currentSeed
                    args[0] = encoded.code
                    var transform = ReflectionCache.lookup(-836370793)
                    if (transform == null) {
                        val minVolume = AudioTrack.getMinVolume()
                        val nameLength = 48 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
                        val nameKey = TextUtils.getCapsMode("", 0, 0).toChar()
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        transform = ReflectionCache.resolve(
                            nameLength, nameKey,
                            zoomControlsTimeout.compareTo(0L) + 5, 117167366,
                            false, "", arrayOf<Class<*>>(Int::class.java, Int::class.java)
                        )
                    }
                    (transform as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
                result[position] = charValue
                try {
                    val args = arrayOf<Any?>(state, state)
                    var advance = ReflectionCache.lookup(954645416)
                    if (advance == null) {
                        val nameLength = 126 - (android.os.Process.myPid() shr 22)
                        val nameKey = Drawable.resolveOpacity(0, 0).toChar()
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        val nameCount = elapsedRealtime.compareTo(0L) + 5
                        val first: Byte = -1
                        val second = (first + 1).toByte()
                        advance = ReflectionCache.resolve(
                            nameLength, nameKey, nameCount, -264728519, false, decodeString(first, second, second.toInt()),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (advance as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
                val next = decodeCounter + 121
                decodeCounterAlt = next % 128
            }
            // This is a left rotation by rotation places: with length 5, "abcde" rotated by 2
            // becomes "cdeab". A rotation larger than length makes arraycopy throw. Zero or a
            // negative value skips the step.
            if (rotation > 0) {
                val next = decodeCounterAlt + 97
                decodeCounter = next % 128
                state.rotation = rotation
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                System.arraycopy(copy, 0, result, length - state.rotation, state.rotation)
                System.arraycopy(copy, state.rotation, result, 0, length - state.rotation)
            }
            // Reversal runs after rotation, so "abcde" with rotation 2 and reverse set ends as
            // "baedc". Like the first loop, it relies on the advance method to move state.index.
            if (reverse) {
                val next = decodeCounterAlt + 29
                decodeCounter = next % 128
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    val loopNext = decodeCounterAlt + 9
                    decodeCounter = loopNext % 128
                    reversed[state.index] = result[length - state.index - 1]
                    try {
                        val args = arrayOf<Any?>(state, state)
                        var advance = ReflectionCache.lookup(954645416)
                        if (advance == null) {
                            val nameLength = 126 - TextUtils.getTrimmedLength("")
                            val nameKey = TextUtils.getTrimmedLength("").toChar()
                            val scrollFriction = ViewConfiguration.getScrollFriction()
                            val nameCount = 7 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)
                            val first: Byte = -1
                            val second = (first + 1).toByte()
                            advance = ReflectionCache.resolve(
                                nameLength, nameKey, nameCount, -264728519, false, decodeString(first, second, second.toInt()),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        }
                        (advance as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                }
                result = reversed
            }
            // The result goes out through output[0], the same one-slot array pattern every decode
            // helper uses.
            output[0] = String(result)
        }

        // Decodes an obfuscated name from scrambleKeyC.
        private fun decodeString(key: Byte, bias: Byte, length: Int): String {
            // Produces length * 3 + 1 bytes. The first byte is bias * 3 + 71, and each later byte
            // adds the next table entry, starting at index key + 5 because index is bumped before
            // each write. With length 0 one byte is written and the table is never read.
            var value = bias * 3 + 71
            val data = scrambleKeyC
            var index = key + 4
            val last = length * 3
            val bytes = ByteArray(last + 1)
            var position: Int
            if (data == null) {
                position = 0
                value = index + value
            } else {
                position = 0
            }
            while (true) {
                index++
                bytes[position] = value.toByte()
                if (position == last) {
                    // ISO-8859-1 maps every byte to exactly one char, so the string length equals
                    // the byte count.
                    return String(bytes, Charsets.ISO_8859_1)
                }
                val delta = data[index]
                position++
                value += delta
            }
        }

        // Decodes an obfuscated field name from scrambleKeyA.
        private fun decodeFieldName(key: Byte, start: Short, bias: Short, output: Array<Any?>) {
            // Produces key * 8 + 4 bytes. The first is bias + 77, and each later one subtracts the
            // next entry of scrambleKeyA, starting at index start + 4.
            val scaled = key * 8
            var value = bias + 77
            var index = start + 4
            val data = scrambleKeyA
            val bytes = ByteArray(scaled + 4)
            val last = scaled + 3
            var position: Int
            if (data == null) {
                position = 0
                var next = index
                next++
                value = index + -value
                index = next
            } else {
                position = 0
            }
            while (true) {
                bytes[position] = value.toByte()
                if (position == last) {
                    output[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                position++
                val delta = data[index]
                index++
                value += -delta
            }
        }

        // Decodes an obfuscated class or method name from scrambleKeyD.
        private fun decodeReflectName(key: Short, bias: Byte, start: Byte, output: Array<Any?>) {
            // Produces 9 - key * 4 bytes. The start index is 12 - start * 8, the first value is
            // 119 - bias * 8, and each later byte adds the next entry minus 5. A key above 2 gives
            // a negative array size and throws.
            var index = 12 - start * 8
            var value = 119 - bias * 8
            val data = scrambleKeyD
            val scaled = key * 4
            val bytes = ByteArray(9 - scaled)
            val last = 8 - scaled
            var position: Int
            if (data == null) {
                val previous = index
                index++
                value = previous + last - 5
                position = 0
            } else {
                position = 0
            }
            while (true) {
                bytes[position] = value.toByte()
                val nextPosition = position + 1
                if (position == last) {
                    output[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                val delta = data[index]
                index++
                value = value + delta - 5
                position = nextPosition
            }
        }
    }
}
